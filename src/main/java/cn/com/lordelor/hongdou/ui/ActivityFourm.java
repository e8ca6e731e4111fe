/*
 * Hosts an FrmNv fragment for choosing a forum and hands the choice back to the caller as an
 * activity result. onCreate keeps the launching intent, injects the views and places FrmNv in
 * container_nv with this activity as its pick listener. A pick writes the forum name and id into
 * that same intent and finishes with RESULT_OK. A click on the container finishes with
 * RESULT_CANCELED and no data.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.ui.frm.FrmNv;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 版块选择 启动页
 * 
 */
public class ActivityFourm extends ActivityBase implements View.OnClickListener, FrmNv.OnForumPick {
	@ViewInject(id = R.id.container_nv, click = "onClick")
	View container;
	private Intent srcIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		srcIntent = getIntent();

		setContentView(R.layout.activity_forum_choose);
		// 注入依赖
		FinalActivity.initInjectedView(this);
		FrmNv nvFrm = FrmNv.newInstance("");
		nvFrm.setOnForumPickListener(this);
		frManager.beginTransaction().replace(R.id.container_nv, nvFrm).commit();

	}

	@Override
	public void onClick(View v) {
		// 关闭板块选择页面
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public void load() {
	}

	/**
	 * Writes the keys "fourmNm" and "fourmId", the same keys ActivityMain.postThread puts on its
	 * editor intent, then returns the launching intent as the result.
	 */
	@Override
	public void onForumPicked(BBSVo nv) {
		// 已经选择了板块
		srcIntent.putExtra("fourmNm", nv.getForumnm());
		srcIntent.putExtra("fourmId", nv.getId());
		setResult(RESULT_OK, srcIntent);
		finish();
	}
}
