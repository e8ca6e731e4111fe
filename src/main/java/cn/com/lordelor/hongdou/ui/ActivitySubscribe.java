/*
 * Keeps a list of at most five subscribed forum names in the SharedPreferences file "subscribe",
 * under the keys "subscribe0", "subscribe1" and so on. The list is loaded and checked against
 * App's forum ids at creation. Picks from the FrmNv fragment add names, and taps on an editable
 * cell remove them, all in memory. The list is saved back only on the back key or the home item,
 * which also set RESULT_OK. The four fixed cells only show a tip.
 */
package cn.com.lordelor.hongdou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.brisarex.utils.LogcatUtils;
import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.ui.frm.FrmNv;

import com.actionbarsherlock.view.MenuItem;

import java.util.LinkedList;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivitySubscribe extends ActivityBase implements FrmNv.OnForumPick {

	final static String TAG = "ActivitySubscribe";
	/**
	 * Must match the length of editableTv and the five editable cells cell4 to cell8.
	 */
	private static int COUNT_EDITABLE = 5;// 最多可编辑版块数目（在布局里对应5个TextView）

	/**
	 * Used both as the preferences file name and as the prefix of each stored key.
	 */
	private static String Key = "subscribe";

	@ViewInject(id = R.id.container_nv, click = "onClick")
	View container;

	@ViewInject(id = R.id.cell0, click = "onClick")
	TextView cell0; // 第一个文本框只能是红豆热点
	@ViewInject(id = R.id.cell1, click = "onClick")
	TextView cell1; // 第二个文本框只能是本地
	@ViewInject(id = R.id.cell2, click = "onClick")
	TextView cell2; // 第三个文本框只能是首府看点
	@ViewInject(id = R.id.cell3, click = "onClick")
	TextView cell3; // 第四个文本框只能是社区推荐

	@ViewInject(id = R.id.cell4, click = "onClick")
	TextView cell4; // 最多可编辑5个版块，在布局中
	@ViewInject(id = R.id.cell5, click = "onClick")
	TextView cell5; // 最多可编辑5个版块，在布局中
	@ViewInject(id = R.id.cell6, click = "onClick")
	TextView cell6; // 最多可编辑5个版块，在布局中
	@ViewInject(id = R.id.cell7, click = "onClick")
	TextView cell7; // 最多可编辑5个版块，在布局中
	@ViewInject(id = R.id.cell8, click = "onClick")
	TextView cell8; // 最多可编辑5个版块，在布局中

	/**
	 * Slot i shows element i of subsedList; unused slots show "".
	 */
	private TextView[] editableTv = new TextView[COUNT_EDITABLE];// 上面5个最多可编辑版块文本TextView集合

	private SharedPreferences SP;

	private LinkedList<String> subsedList;// 当前页面已订阅版块list

	private SharedPreferences.Editor editor;

	/**
	 * An editable cell's text is the forum name it shows, so tapping it removes that name. A blank
	 * cell's "" is never in the list, so tapping it does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cell0:
		case R.id.cell1:
		case R.id.cell2:
		case R.id.cell3:
			TipUtils.ShowShort(R.string.subs_main);
			break;
		case R.id.cell4:
		case R.id.cell5:
		case R.id.cell6:
		case R.id.cell7:
		case R.id.cell8:
			String fourmNm = ((TextView) v).getText().toString();
			remove(fourmNm);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		FinalActivity.initInjectedView(this);
		initData();
		initView();
	}

	/**
	 * SP and editor must exist before getSubsFromSp runs, because it reads SP and writes through
	 * editor.
	 */
	private void initData() {
		SP = this.getSharedPreferences(Key, Context.MODE_PRIVATE);
		editor = SP.edit();
		subsedList = new LinkedList<String>();
		getSubsFromSp();

	}

	/**
	 * editableTv must be filled before updateUI, which writes through it.
	 */
	private void initView() {
		FrmNv nvFrm = FrmNv.newInstance("");
		nvFrm.setOnForumPickListener(this);
		frManager.beginTransaction().replace(R.id.container_nv, nvFrm)
				.commit();

		actionBar.setTitle(R.string.subs_title);
		actionBar.show();

		// 设置不可编辑的4个
		cell0.setText("红豆热点");
		cell2.setText("首府看点");
		cell1.setText("本地");
		cell3.setText("社区推荐");

		// 可编辑的5个设置对应子版块
		editableTv[0] = cell4;
		editableTv[1] = cell5;
		editableTv[2] = cell6;
		editableTv[3] = cell7;
		editableTv[4] = cell8;

		// 更新可编辑版块UI，填入已订阅的版块名
		updateUI();

	}

	private void getSubsFromSp() {
		// 清空list
		subsedList.clear();

		// 初始化时，从SP获取订阅版块信息，并清空list填充List
		Map<String, ?> subMap = SP.getAll();
		// The keys read are "subscribe0" up to one less than the stored entry count. For example,
		// {subscribe0: A, subscribe1: B} where B has no forum id gives [A], which is then stored
		// again as subscribe0: A only.
		for (int i = 0; i < subMap.size(); i++) {
			String fourmNm = (String) subMap.get(Key + String.valueOf(i));
			// 查找版块id，找不到的版块视为无效
			String fourmid = App.getForumId(fourmNm);
			if (!TextUtils.isEmpty(fourmid)) {
				subsedList.add(fourmNm);
			} else {
				// 同时清理本地存储
				editor.remove(Key + String.valueOf(i));
			}

		}
		// 更新本地存储. The list is written back with contiguous indexes, so no gap left by a
		// dropped name hides a later subscription.
		setSubsToSp();
	}

	private void setSubsToSp() {
		// 更新本地存储
		editor.clear();
		for (int i = 0; i < subsedList.size(); i++) {
			editor.putString(Key + String.valueOf(i), subsedList.get(i));
		}
		editor.commit();
	}

	private void remove(String fourmNm) {
		// 从已订阅列表中移除版块
		if (subsedList.contains(fourmNm)) {
			// Removes the first match; onForumPicked never adds duplicates.
			subsedList.remove(fourmNm);
			updateUI();
		}
	}

	private void updateUI() {
		// 刷新所有可编辑TextView
		if (subsedList.size() > COUNT_EDITABLE) {
			subsedList.clear();
			TipUtils.ShowShort(R.string.subs_error);
		} else {
			for (int i = 0; i < COUNT_EDITABLE; i++) {
				String fourmNm = null;
				if (i < subsedList.size()) {
					fourmNm = subsedList.get(i);
				}
				if (!TextUtils.isEmpty(fourmNm)) {
					editableTv[i].setText(fourmNm);
				} else {
					editableTv[i].setText("");
				}
			}
		}

	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning super's result afterwards still lets the back key finish the activity,
			// carrying this result.
			setSubsToSp();
			// 通知调用方订阅已更新
			setResult(Activity.RESULT_OK, null);
		}
		return super.onKeyDown(keyCode, event);
	};

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setSubsToSp();
			// 通知调用方订阅已更新
			setResult(Activity.RESULT_OK, null);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void load() {

	}

	@Override
	public void onForumPicked(BBSVo vo) {

		LogcatUtils.e("", "vo  " + vo.getForumnm());
		String fourmNm = vo.getForumnm();
		// A full list, an empty name and an already subscribed name are all rejected with the same
		// tip.
		if (subsedList.size() >= COUNT_EDITABLE || TextUtils.isEmpty(fourmNm)
				|| subsedList.contains(fourmNm)) {
			TipUtils.ShowShort(R.string.subs_exist);
		} else {
			subsedList.add(fourmNm);
			updateUI();
		}

	}

}
