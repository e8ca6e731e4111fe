/*
 * Abstract list fragment built on the network-loading base. It inflates the shared xlist layout
 * once and reuses it when the view is recreated, turns off both pull gestures, and wires scroll
 * and item-click handling. A subclass must assign `adapter` before onViewCreated runs, because
 * that is where it is set on the list and then notified on each mode change. Being shown in the
 * pager triggers load(), and a tap maps the list row to a PostThread from the adapter and opens it
 * through App.viewThread.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.ListBaseAdapter;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.view.XListView;

public abstract class FrmBaseList<T> extends FrmBaseNet<T> implements
        FrmVp.OnFragmentShow, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    protected XListView listview;
    protected ListBaseAdapter<?> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The super call returns null and is made only for its side effect of clearing isDestroy;
        // the view returned here is built below.
        super.onCreateView(inflater, container, savedInstanceState);
        // contentView outlives onDestroyView, so a recreated view reuses it. It must first be
        // removed from its previous parent, because Android refuses to add a view that already has
        // a parent.
        if (null != contentView) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (null != parent) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.xlist, null);
        }

        listview = (XListView) contentView.findViewById(R.id.list_view);

        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        listview.setOnScrollListener(scrollListener);
        listview.setOnItemClickListener(this);

        // The loading cover goes into cover_panel, a container inside this layout, so this can
        // only run after contentView exists.
        addCoverPanel(R.id.cover_panel);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isDestroy) {
            listview.setAdapter(adapter);
            onModeChanged();
        }
    }

    @Override
    public void onModeChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPicModeChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onShow() {
        load();

    }

    // Pause image loading while the user is dragging the list
    final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Only touch-scroll pauses and only idle resumes, so during a fling the pause set by the
        // drag stays in effect until the list settles.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                HD.FB.pauseWork(true);
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                HD.FB.pauseWork(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // XListView may add header rows, so the raw position is shifted to an adapter index; with
        // one header, tapping position 1 selects adapter item 0.
        position = position - listview.getHeaderViewsCount();
        // The cast requires the subclass adapter to hold PostThread items.
        PostThread threaditem = (PostThread) adapter.getItem(position);
        App.viewThread(acvitiy, threaditem);
    }
}
