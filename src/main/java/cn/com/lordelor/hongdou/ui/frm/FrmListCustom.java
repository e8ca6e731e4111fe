/*
 * Shows a custom news list with a picture header above the threads. Like the image gallery, each
 * load asks for a prefix from start=0, growing in steps of 20. number holds how many threads
 * arrived, and nextNumber holds how many to ask for next. reset fills both the header and the
 * adapter from the same data. Theme and picture-mode changes redraw the rows and the header.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.adapter.CustomAdapter;
import cn.com.lordelor.hongdou.entity.CustomVo;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.view.HeaderCust;

import com.alibaba.fastjson.JSON;

/**
 * 自定义新闻列表
 *
 */
public class FrmListCustom extends FrmBaseList<CustomVo> {

    /* 下一次请求的条数 */
    private int nextNumber = Load_OFFSET;
    /* 当前已加载的条数 */
    private int number;
    /* 加载偏移量 */
    private static final int Load_OFFSET = 20;

    /**
     * Created once in onCreate and reused across view re-creation.
     */
    private HeaderCust headerView;

    public static FrmListCustom newInstance(String title, String url, boolean autoload) {
        FrmListCustom custFrm = new FrmListCustom();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putBoolean("auto", autoload);
        custFrm.setArguments(b);
        custFrm.setRetainInstance(false);
        custFrm.setTitle(title);
        return custFrm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request.setUmevent("Event_Custom");
        if (vo != null) {
            // When data is already held, its thread count becomes the target count, so load can
            // skip a request for data it already has.
            nextNumber = vo.getThreads().size();
        }
        if (adapter == null) {
            adapter = new CustomAdapter(acvitiy);
        }
        if (headerView == null) {
            headerView = new HeaderCust(acvitiy);
        }
        // Post numbers are turned on only for this one URL.
        if ("http://m.portal.example/api/index.php?model=home&ac=focus".equals(this.getUrl()))
            ((CustomAdapter) adapter).showPostNm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // The header is added only if it is not already attached and the list has no adapter yet,
        // since ListView on older Android versions accepts headers only before an adapter is set.
        ViewGroup parent = (ViewGroup) headerView.getParent();
        if (parent == null && listview.getAdapter() == null)
            listview.addHeaderView(headerView, null, true);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (vo != null && !isDestroy) {
            reset();
        }
    }

    @Override
    public void onModeChanged() {
        super.onModeChanged();
        // Redraws the rows in the new theme.
        this.adapter.notifyDataSetChanged();
        this.headerView.setMode();
    }

    @Override
    public void onPicModeChanged() {
        super.onPicModeChanged();
        this.adapter.notifyDataSetChanged();
        // A picture-mode change also scrolls back to the top.
        listview.setSelection(0);
        this.headerView.setPicMode();
    }

    @Override
    public void load() {

        // Fresh data whose count already matches the target only stops the spinners. Expired data
        // falls back to a first-page request of 20.
        if ((vo != null) && (this.number == nextNumber)) { // 已加载所需条数时,未过期则不重新请求
            if (!isDataExpired()) {
                listview.stopRefresh();
                listview.stopLoadMore();
                return;
            } else {
                nextNumber = Load_OFFSET;
            }
        }
        // For example, the first load asks for number=20, and one load-more asks for number=40.
        addrBuilder.append("&start=0").append("&number=").append(nextNumber);
        super.load();
    }

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        super.requestFinished(httpRequest);
        // Views are touched only while the fragment lives, but the spinners below are stopped
        // either way.
        if (vo != null && !isDestroy) {
            reset();
            number = vo.getThreads().size();
            hideCoverPanel();
        }
        // Scrolls to the top only when exactly one step of 20 is held.
        if (number == Load_OFFSET)
            listview.setSelection(0);
        listview.stopLoadMore();
        listview.stopRefresh();
    }

    private void reset() {
        // With no header pictures, the header is disabled; otherwise it gets the pictures and the
        // bold thread.
        if (vo.getPics() == null || vo.getPics().size() == 0) {
            this.headerView.disable();
        } else {
            this.headerView.enable();
            this.headerView.setPics(vo.getPics());
            this.headerView.setBlod(vo.getBold_thread());
        }
        ((CustomAdapter) adapter).setList(vo.getThreads());
    }

    @Override
    public void onRefresh() {
        listview.stopLoadMore();
        if (!isLoading()) {
            // A refresh starts over with a single step of 20.
            nextNumber = Load_OFFSET;
            load();
        }

    }

    @Override
    public void onLoadMore() {
        listview.stopRefresh();
        if (!isLoading()) {
            // For example, with 20 threads held, load-more asks for 40.
            nextNumber = number + Load_OFFSET;
            load();
        }

    }

    @Override
    public void parse(String json) {
        // Cleared first, so a null reply leaves vo null.
        vo = null;
        if (json != null) {
            vo = JSON.parseObject(json, CustomVo.class);
        }

    }
}
