/*
 * Shows one forum's thread list, built from the forum id given to newInstance. When the title
 * equals the literal checked in onCreate, the fragment runs in local mode: it adds a header with
 * weather and pictures, a footer whose link opens ActivityCell, and pull-to-refresh, and hides the
 * paging bar. Otherwise it pages with previous and next buttons, with next disabled once pageIndex
 * reaches the total page count. As in FrmListCenter, oldPageIndex lets load skip a request for the
 * same page while the data is fresh. Statistics count each request sent and each page shown.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.ForumAdapter;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.entity.ForumVo;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.ui.ActivityCell;
import cn.com.lordelor.hongdou.view.HeaderForum;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 论坛
 *
 */
public class FrmListForum extends FrmBaseList<ForumVo> {

    /**
     * Set through the setters in newInstance and kept only in fields, not in the arguments Bundle.
     */
    private String forumid;
    private String forumnm;

    /**
     * Decided in onCreate from the title; it controls the header, the footer, pull-to-refresh and
     * the paging bar.
     */
    private boolean isLocal;
    private View footView;
    private HeaderForum headerView;

    private int pageIndex = 1;
    /**
     * Starts at -1, so the first load always sends a request.
     */
    private int oldPageIndex = -1;

    @ViewInject(id = R.id.control)
    View control;

    @ViewInject(id = R.id.page)
    TextView page;

    @ViewInject(id = R.id.next_page, click = "btClick")
    Button next;

    @ViewInject(id = R.id.pre_page, click = "btClick")
    Button pre;

    @ViewInject(click = "btClick", id = R.id.more)
    TextView more;

    public void btClick(View v) {
        switch (v.getId()) {
        case R.id.more:
            jumpToBBs();
            break;
        case R.id.pre_page:
            loadPrev();
            break;
        case R.id.next_page:
            loadNext();
            break;
        default:
            break;
        }
    }

    private void loadPrev() {
        if (pageIndex != 1 && !isLoading()) {
            pageIndex--;
            load();
        }
    }

    private void loadNext() {
        if (!isLoading()) {
            pageIndex++;
            load();
        }
    }

    public static FrmListForum newInstance(String title, String id, boolean autoload) {
        // The forum id is written into the URL query.
        String url = String.format("http://api.forum.example/api/index.php?model=viewforum&forumid=%s", id);
        FrmListForum forumFrm = new FrmListForum();
        forumFrm.setForumid(id);
        // The display name is looked up from App by the same id.
        forumFrm.setForumnm(App.getForumNm(id));
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putBoolean("auto", autoload);
        forumFrm.setArguments(b);
        forumFrm.setRetainInstance(false);
        forumFrm.setTitle(title);
        return forumFrm;
    }

    public void setForumid(String fourmid) {
        this.forumid = fourmid;
    }

    public void setForumnm(String fourmnm) {
        this.forumnm = fourmnm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request.setUmevent("Event_Fourm");
        if ("本地".equals(this.getTitle()))
            this.isLocal = true;
        if (adapter == null) {
            adapter = new ForumAdapter(acvitiy);
        }
        // The header and footer are created only in local mode.
        if (this.isLocal && headerView == null) {
            headerView = new HeaderForum(acvitiy);
        }
        if (this.isLocal && footView == null) {
            footView = LayoutInflater.from(acvitiy)
                    .inflate(R.layout.footer_fragment_forum, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only local mode gets pull-to-refresh; load-more is not enabled here.
        if (this.isLocal) {
            listview.setPullRefreshEnable(true);
            listview.setXListViewListener(this);
            ViewGroup parent = (ViewGroup) headerView.getParent();
            // Same rule as the header in FrmListCustom: add it only when it is not attached and
            // before the list has an adapter.
            if (parent == null && listview.getAdapter() == null)
                listview.addHeaderView(headerView, null, true);
            ViewGroup footParent = (ViewGroup) footView.getParent();
            if (footParent == null && listview.getAdapter() == null)
                listview.addFooterView(footView, null, false);
        }
        FinalActivity.initInjectedView(this, contentView);
        // The paging bar is shown only outside local mode.
        control.setVisibility(isLocal ? View.GONE : View.VISIBLE);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (vo != null && !isDestroy) {
            reset();
        }
    }

    private void reset() {
        if (this.isLocal) {
            // Hidden again on each reset, because reset also runs when the view is rebuilt.
            control.setVisibility(View.GONE);
            this.headerView.enable();
            this.headerView.setWeather(App.getWeatherCityId());
            this.headerView.setPics(vo.getPics());
        }
        ((ForumAdapter) adapter).setList(vo.getThreads());
        // Counted each time a page is shown, including on view re-creation.
        Statistics.getInst().countForumViewOk(forumid, forumnm);
    }

    /**
     * Opens ActivityCell on its forum tab. The title and name come from the local city's forum,
     * while the id and urls carry this fragment's forumid.
     */
    private void jumpToBBs() {
        String cityid = App.getLocalCityId();
        String fourmNm = App.getForumNm(cityid);
        Intent showIntent = new Intent(acvitiy, ActivityCell.class);
        ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
        urls.add(forumid);
        showIntent.putExtra("type", ActivityCell.TAB_FORUM);
        showIntent.putExtra("title", fourmNm);
        showIntent.putExtra("fourmId", forumid);
        showIntent.putExtra("fourmNm", fourmNm);
        showIntent.putExtra("urls", urls);
        this.acvitiy.startActivity(showIntent);
    }

    @Override
    public void load() {
        // Fresh data for the same page makes no request; only the pull spinner is stopped.
        if ((vo == null) || (this.pageIndex != this.oldPageIndex)
                || isDataExpired()) {
            showCoverPanel();
            page.setText(String.valueOf(pageIndex));
            addrBuilder.append("&page=").append(pageIndex);
            // Counted for each request actually sent.
            Statistics.getInst().countForumView(forumid, forumnm);
            super.load();
        } else {
            this.listview.stopRefresh();
        }
    }

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        super.requestFinished(httpRequest);
        if (vo != null) {
            reset();
            listview.setSelection(0);
            hideCoverPanel();
            // For example, with totalpage 3, reaching page 3 disables next.
            if (pageIndex >= vo.getTotalpage()) {
                next.setEnabled(false);
            } else {
                next.setEnabled(true);
            }
        }
        // Recorded even without data, as in FrmListCenter.
        this.oldPageIndex = this.pageIndex;
        // Stops the pull spinner for every reply, with or without data.
        listview.stopRefresh();
    }

    @Override
    public void parse(String json) {
        vo = null;
        if (json != null) {
            vo = JSON.parseObject(json, ForumVo.class);
        }
    }

    @Override
    public void onModeChanged() {
        super.onModeChanged();
        // The header and footer exist only in local mode, so each is checked for null.
        if (headerView != null)
            this.headerView.setMode();
        if (footView != null)
            this.more.setTextColor(Mode.Color_Tx_Main);
    }

    @Override
    public void onRefresh() {
        listview.stopLoadMore();
        // The page is not changed, so a refresh reloads only when there is no data or the data has
        // expired; otherwise load just stops the spinner.
        if (!isLoading()) {
            load();
        }
    }
}
