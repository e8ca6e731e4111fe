/*
 * A forum-picker fragment with two lists: the left list shows the plate groups from
 * App.getBBSPlate(), and the right list shows the forums of whichever group is selected. Clicking
 * a group marks it as selected and loads its forums into the right list. Clicking a forum hands it
 * to the OnForumPick listener when one is set; otherwise it opens ActivityCell for that forum. The
 * view is inflated and wired up only once, then reused on every later onCreateView.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.PlateAdapter;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.entity.PlateVo;
import cn.com.lordelor.hongdou.ui.ActivityCell;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 论坛首页Fragment, 栏目选择
 */
public class FrmNv extends FrmBase {

	static final String TAG = "TabNvFragment";
	private View view;
	@ViewInject(id = R.id.fourm_main)
	ListView mainList;
	@ViewInject(id = R.id.fourm_sub)
	ListView subList;
	/**
	 * Indexes match mainList row positions; the right list always shows
	 * plateVos.get(position).getForums() for the selected row.
	 */
	private List<PlateVo> plateVos;
	private PlateAdapter<BBSVo> subAdapter;
	private PlateAdapter<PlateVo> mainAdapter;

	public interface OnForumPick {
		void onForumPicked(BBSVo bbs);
	}

	/**
	 * When null, a picked forum opens ActivityCell instead of being passed back.
	 */
	private OnForumPick listener;

	public static FrmNv newInstance(String title) {
		FrmNv nvFrm = new FrmNv();
		nvFrm.setTitle(title);
		return nvFrm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		plateVos = App.getBBSPlate();
		mainAdapter = new PlateAdapter<PlateVo>(acvitiy);
		subAdapter = new PlateAdapter<BBSVo>(acvitiy);
		mainAdapter.setList(plateVos);// 设置大区列表
		// Requires at least one plate; an empty list makes get(0) throw IndexOutOfBoundsException.
		subAdapter.setList(plateVos.get(0).getForums());// 默认:列出第一个大区里面的forum列表
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 每次切换fragment时调用的是onCreateView
		if (view != null) {
			// The cached view may still be attached to a previous container; it is detached so
			// that returning it does not fail for already having a parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null && parent != container) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_nv, null);
			// Fills the @ViewInject fields mainList and subList, so it must come before
			// setAdapter.
			FinalActivity.initInjectedView(this, view);

			mainList.setAdapter(mainAdapter);
			subList.setAdapter(subAdapter);

			// Highlights row 0 to match the forum list that onCreate loaded by default.
			mainAdapter.setSelectItem(0);
			mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View itemView,
						int position, long id) {
					mainAdapter.setSelectItem(position);
					subAdapter.setList(plateVos.get(position).getForums());// 设置此大区的forum列表
				}

			});
			subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {
					// The forum comes from the clicked row's tag, not from the adapter by
					// position.
					BBSVo nv = (BBSVo) view.getTag();
					if (listener != null) {
						listener.onForumPicked(nv);
					} else {
						Intent showIntent = new Intent(acvitiy,
								ActivityCell.class);
						ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
						urls.add(nv.getId());
						showIntent.putExtra("type", ActivityCell.TAB_FORUM);
						showIntent.putExtra("title", nv.getForumnm());
						showIntent.putExtra("fourmId", nv.getId());
						showIntent.putExtra("fourmNm", nv.getForumnm());
						showIntent.putExtra("urls", urls);
						acvitiy.startActivity(showIntent);
					}
				}
			});
		}

		// Runs on every call, including when the view is reused.
		onModeChanged();
		return view;
	}

	public void setOnForumPickListener(OnForumPick l) {
		listener = l;
	}

	@Override
	public void load() {
	}
}
