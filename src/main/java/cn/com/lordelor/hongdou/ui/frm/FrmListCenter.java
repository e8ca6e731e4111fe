/*
 * Shows a forum thread list one page at a time, moved by previous and next buttons. pageIndex is
 * the page wanted, and oldPageIndex is the page the last reply arrived for; load requests again
 * only when there is no data, the page changed, or the data expired. Replies refill the adapter,
 * scroll to the top, and enable the next button only when the page came back full. The shared
 * request carries the app cookies.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.ForumAdapter;
import cn.com.lordelor.hongdou.entity.ForumVo;
import cn.com.lordelor.hongdou.http.HttpRequest;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FrmListCenter extends FrmBaseList<ForumVo> {

    /**
     * Pages start at 1. oldPageIndex starts at -1, so the first load always sends a request.
     */
    private int pageIndex = 1;
    private int oldPageIndex = -1;

    @ViewInject(id = R.id.control)
    View control;

    @ViewInject(id = R.id.page)
    TextView page;

    /**
     * afinal injection calls btClick by name for both buttons.
     */
    @ViewInject(id = R.id.next_page, click = "btClick")
    Button next;

    @ViewInject(id = R.id.pre_page, click = "btClick")
    Button pre;

    public void btClick(View v) {
        switch (v.getId()) {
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
        // Page 1 is the lower bound. Clicks are ignored while a request runs, so two fast taps
        // cannot skip a page.
        if (pageIndex != 1 && !isLoading()) {
            pageIndex--;
            load();
        }
    }

    private void loadNext() {
        // There is no upper bound here; the next button, disabled in requestFinished, stops paging
        // past the last page.
        if (!isLoading()) {
            pageIndex++;
            load();
        }
    }

    public static FrmListCenter newInstance(String title, String url, boolean autoload) {
        FrmListCenter centerFrm = new FrmListCenter();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putBoolean("auto", autoload);
        centerFrm.setArguments(b);
        centerFrm.setRetainInstance(false);
        centerFrm.setTitle(title);
        return centerFrm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request.setUmevent("Event_Center");
        // Cookies are attached once, when the fragment is created, to the shared request.
        request.setCookie(App.getCookies());
        if (adapter == null) {
            adapter = new ForumAdapter(acvitiy);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Binds control, page, next and pre, which load and requestFinished use.
        FinalActivity.initInjectedView(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (vo != null && !isDestroy) {
            ((ForumAdapter) adapter).setList(vo.getThreads());
        }
    }

    @Override
    public void load() {
        // When none of the three conditions holds, nothing happens at all.
        if ((vo == null) || (this.pageIndex != this.oldPageIndex) || isDataExpired()) {
            showCoverPanel();
            // The page label changes before the reply arrives.
            page.setText(String.valueOf(pageIndex));
            addrBuilder.append("&page=").append(pageIndex);
            super.load();
        }
    }

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        super.requestFinished(httpRequest);
        if (vo != null) {
            ((ForumAdapter) adapter).setList(vo.getThreads());
            listview.setSelection(0);
            hideCoverPanel();

            // Fewer than 20 threads is taken as the last page: 13 threads disables next, while
            // exactly 20 leaves it enabled.
            if (vo.getThreads().size() < 20) {
                next.setEnabled(false);
            } else {
                next.setEnabled(true);
            }
            // The paging bar appears only once a reply has produced data.
            control.setVisibility(View.VISIBLE);
        }
        // Recorded even when the reply produced no data, so the same page is not requested again
        // until it expires.
        this.oldPageIndex = this.pageIndex;
    }

    @Override
    public void parse(String json) {
        // Cleared first, so a null reply leaves no stale page.
        vo = null;
        if (json != null) {
            vo = JSON.parseObject(json, ForumVo.class);
        }
    }
}
