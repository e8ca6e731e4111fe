/*
 * Shows the private-message inbox or outbox as a paged list that supports pull-to-refresh and
 * load-more. Each page request goes through the base class. The base class passes the response to
 * parse, which fills vo, and buildListData then appends vo to dataList and hands the list to the
 * adapter. curPage and nextPage track paging, and load() only sends a request while they differ.
 * Tapping an unread message sends a request that marks it read. A long press opens a popup with
 * reply, new and delete buttons, and a finished delete refreshes the list from page 1.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.MsgAdapter;
import cn.com.lordelor.hongdou.business.MsgMgr;
import cn.com.lordelor.hongdou.entity.MsgVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpEntity;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.ui.ActivityPM;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信列表
 */
public class FrmListMsg extends FrmBaseList<List<MsgVo>> implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	private final String EVENT_REQUEST = "request";
	private final String EVENT_DELETE = "delpm";
	private final String EVENT_SHOW = "showpm";

	public static FrmListMsg newInstance(String title, String url, boolean autoload) {
		FrmListMsg msgFrm = new FrmListMsg();
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putBoolean("auto", autoload);
		msgFrm.setArguments(b);
		msgFrm.setRetainInstance(false);
		msgFrm.setTitle(title);
		return msgFrm;
	}

	private int curPage;
	private int nextPage;
	/**
	 * 消息管理
	 */
	private MsgMgr msgMgr;
	/**
	 * 合并的消息数据列表
	 */
	private List<MsgVo> dataList;
	/**
	 * 操作菜单
	 */
	private PopupWindow popView;
	private Button reply;
	private Button newmsg;
	private Button del;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true:收件箱 false:发件箱
		if (getUrl().equalsIgnoreCase("http://forum.example/api/index.php?model=postmsg&do=box&folderid=0")) {
			isInbox = true;
		} else
			isInbox = false;

		// Both values start as 0 and 1, which means nothing has been loaded yet.
		curPage = 0;
		nextPage = 1;
		dataList = new ArrayList<MsgVo>();
		msgMgr = new MsgMgr(acvitiy);
		request.setUmevent(isInbox ? "Event_Msg_Inbox" : "Event_Msg_Outbox");// 友盟统计
		request.setCookie(App.getCookies());
		request.setEvent(EVENT_REQUEST);

		if (adapter == null) {
			adapter = new MsgAdapter(acvitiy);
		}

		// 判断当前url在缓存中是否存在
		result = HttpEntity.getInstance().getResult(getUrl());
		// An unexpired cached response is parsed into vo here, so onViewCreated can show it
		// without waiting for the network.
		if (result != null && !result.isExpired()) {
			parse(result.result);
		}

		View v = LayoutInflater.from(acvitiy).inflate(R.layout.item_msg_menu, null);
		reply = (Button) v.findViewById(R.id.reply);
		newmsg = (Button) v.findViewById(R.id.newmsg);
		del = (Button) v.findViewById(R.id.del);
		reply.setOnClickListener(this);
		newmsg.setOnClickListener(this);
		del.setOnClickListener(this);
		reply.setVisibility(isInbox ? View.VISIBLE : View.GONE);

		// The popup is 400 px wide. It is focusable so it takes key and touch input, and it is
		// dismissed when the user touches outside it.
		popView = new PopupWindow(v, 400, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(R.color.gray));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This routes pull-down gestures to onRefresh and pull-up gestures to onLoadMore.
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnItemLongClickListener(this);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 只刷新本地缓存
		if (vo != null) {
			// Cached data counts as page 1, so the next load-more asks for page 2.
			curPage = 1;
			buildListData();
			hideCoverPanel();
			if (curPage == 1 && isInbox)
				TipUtils.ShowShort(R.string.msg_tip);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 消息项点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 展开消息，未读消息标为已读
		int listpos = position - listview.getHeaderViewsCount();
		((MsgAdapter) adapter).setExpand(listpos);

		MsgVo mvo = dataList.get(listpos);
		listview.setSelection(listpos);
		// A messageread value of "0" marks an unread message. The shared request object is
		// retargeted here, and when the reply arrives its event matches neither branch in
		// requestFinished.
		if (mvo != null && mvo.getMessageread().equalsIgnoreCase("0")) {
			request.setUmevent("Event_Msg_Change");// 友盟统计
			request.setAddr(String.format("http://forum.example/api/index.php?model=postmsg&do=showpm&pmid=%s", mvo.getPmid()));
			request.setEvent(EVENT_SHOW);
			HttpAsyn.getInstance().doRequest(request);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift positions. For example, with one header, position 3 maps to index 2 in
		// dataList.
		int listpos = position - listview.getHeaderViewsCount();
		listview.setSelection(listpos);
		MsgVo mvo = dataList.get(listpos);
		if (mvo != null) {
			// The tags carry the message to onClick, which reads it back with getTag.
			del.setTag(mvo);
			reply.setTag(mvo);
			// The x offset centres the popup on the row: a row 600 px wide gives 300 - 200 = 100.
			// The y offset lifts the popup back up over the row.
			popView.showAsDropDown(view, view.getWidth() / 2 - popView.getWidth() / 2, -view.getHeight() + 40);
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void load() {
		// After a page succeeds, curPage equals nextPage. A further load() sends nothing until
		// onLoadMore or onRefresh moves nextPage.
		if (curPage == nextPage) {
			// 已经全部加载
		} else {
			addrBuilder.append("&page=").append(nextPage);
			// The event is reset because onItemClick may have left EVENT_SHOW on the shared
			// request.
			request.setEvent(EVENT_REQUEST);
			super.load();
		}
	}

	@Override
	public void requestFinished(HttpRequest httpRequest) {
		super.requestFinished(httpRequest);
		String event = httpRequest.getEvent();
		if (event.equalsIgnoreCase(EVENT_REQUEST)) {
			if (vo != null) {
				// The page only advances when parsing produced data. An empty result leaves
				// curPage unchanged, so load-more asks for the same page again.
				curPage = nextPage;
				if (curPage == 1 && isInbox)
					TipUtils.ShowShort(R.string.msg_tip);
			}
			hideCoverPanel();
			buildListData();
			listview.stopLoadMore();
			listview.stopRefresh();
		} else if (event.equalsIgnoreCase(EVENT_DELETE)) {
			// A delete is reflected by reloading from page 1 rather than removing the row locally.
			onRefresh();
		}
	}

	/**
	 * 合并消息用于显示
	 */
	private void buildListData() {
		msgMgr.buileFloor(vo);
		((MsgAdapter) adapter).setExpand(-1);
		// Each page is appended, so the pages accumulate. onRefresh clears dataList first.
		if (vo != null) 
			dataList.addAll(vo);	
		((MsgAdapter) adapter).setList(dataList);
		// vo is cleared so that the same page is never appended twice.
		vo = null;
		
		if (adapter.getCount() == 0) {
			// This step can run after the fragment is detached, so starting the compose screen for
			// an empty list is guarded by isAdded.
			if (isAdded()) {
				acvitiy.startActivity(new Intent(acvitiy, ActivityPM.class));
			}
		} 
	}

	@Override
	public void parse(String json) {
		vo = null;
		if (json != null) {
			vo = JSON.parseArray(json, MsgVo.class);
		}
	}

	@Override
	public void onRefresh() {
		listview.stopLoadMore();
		// stopLoadMore runs first so the footer stops spinning even when this refresh is ignored
		// because a request is still running.
		if (isLoading()) {
			return;
		}
		vo = null;
		curPage = 0;
		nextPage = 1;
		dataList.clear();
		adapter.notifyDataSetChanged();
		load();
	}

	@Override
	public void onLoadMore() {
		listview.stopRefresh();
		if (isLoading()) {
			return;
		}
		vo = null;
		// This asks for the page after the last one that completed.
		nextPage = curPage + 1;
		load();
	}

	@Override
	public void onClick(View v) {
		Intent topmIntent = new Intent(acvitiy, ActivityPM.class);
		// The reply and delete buttons carry the MsgVo set at long-press. The new-message button
		// does not need it.
		MsgVo mvo = (MsgVo) v.getTag();
		if (v.equals(reply)) {
			topmIntent.putExtra("pmreceiver", mvo.getFromusername());
			topmIntent.putExtra("pmreceiverid", mvo.getFromuserid());
			topmIntent.putExtra("pmquote", mvo.getQuote());
			topmIntent.putExtra("replytitle", mvo.getReplytitle());
			startActivity(topmIntent);
		} else if (v.equals(newmsg)) {
			startActivity(topmIntent);
		} else if (v.equals(del)) {
			// A separate request is used so the shared list request keeps its address and event.
			HttpRequest delrequest = new HttpRequest();
			String delurl = String.format("http://forum.example/api/index.php?model=postmsg&do=deletepm&pmid=%s", mvo.getPmid());
			delrequest.setAddr(delurl);
			delrequest.setCookie(App.getCookies());
			delrequest.setDelegate(this);
			delrequest.setEvent(EVENT_DELETE);
			HttpAsyn.getInstance().doRequest(delrequest);

			// The cover stays up until the refresh after the delete reaches the EVENT_REQUEST
			// branch, which hides it.
			showCoverPanel();
		}
		popView.dismiss();
	}

	/**
	 * true:收件箱 false:发件箱
	 */
	boolean isInbox = true;
}
