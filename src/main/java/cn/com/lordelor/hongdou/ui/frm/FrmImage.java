/*
 * Shows forum threads as an image gallery in a pull-to-refresh list, and opens a photo viewer when
 * a thread is tapped. List loads always ask for a prefix of the list from start=0. The field
 * number holds how many items arrived, and nextNumber holds how many to ask for next. Refresh
 * resets nextNumber to 4, and load-more sets it to number plus 4. Tapping a row fetches that
 * thread's posts through a separate request tagged EVENT_TOPICE. requestFinished uses the event
 * tag to send each reply down the right path, so the image-list reply and the thread reply never
 * mix.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.TukuAdapter;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.business.TopicMgr;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.FloorVo;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.entity.TopicVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.ui.ActivityShow;
import cn.com.lordelor.hongdou.view.XListView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * 图库
 *
 */
public class FrmImage extends FrmBaseList<List<PostThread>> implements XListView.IXListViewListener {

    /**
     * Event tags that requestFinished compares to decide whether a reply is the image list or a
     * single thread.
     */
    private static final String EVENT_IMG = "img";
    private static final String EVENT_TOPICE = "topice";
    /* 加载偏移量 */
    private static final int Load_OFFSET = 4;
    /* 下一次请求的条数 */
    private int nextNumber = Load_OFFSET;
    /* 当前已加载的条数 */
    private int number;
    /**
     * Created once in onCreate and reused for every tap, so extras from an earlier tap stay on it
     * until the same keys are written again.
     */
    private Intent goImage;

    public static FrmImage newInstance(String title, String url, boolean autoload) {
        FrmImage imgFrm = new FrmImage();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putBoolean("auto", autoload);
        imgFrm.setArguments(b);
        imgFrm.setRetainInstance(false);
        imgFrm.setTitle(title);
        return imgFrm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a list is already held, its size becomes the target count, so load can treat that
        // count as already satisfied.
        if (vo != null) {
            nextNumber = vo.size();
        }
        // The adapter is created only once and survives view re-creation, so held data can be
        // rebound without a request.
        if (adapter == null) {
            adapter = new TukuAdapter(acvitiy);
        }
        goImage = new Intent(acvitiy, ActivityShow.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FinalActivity.initInjectedView(this, contentView);
        // Routes the list's pull gestures to onRefresh and onLoadMore.
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebinds data kept from before the view was rebuilt, without going to the network.
        if (vo != null && !isDestroy) {
            ((TukuAdapter) adapter).setList(vo);
        }
    }

    // 进入二级页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's position counts header rows, but the adapter index does not; for example,
        // with one header, tapping row 3 reads item 2.
        position -= listview.getHeaderViewsCount();

        PostThread threaditem = (PostThread) adapter.getItem(position);
        String author = threaditem.getPostuserid(); // 帖子主
        String thread = threaditem.getThreadid(); // 帖子id

        // Both ids are needed to build the thread URL; if either is empty, only a not-found tip is
        // shown.
        if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(thread)) { // 表示找到id
            // Thread id and title go on the shared intent now, before the async request;
            // goImageShow adds the photos when the reply arrives.
            goImage.putExtra("threadId", thread);
            goImage.putExtra("threadTitle", threaditem.getTitle());

            requestTopice(thread, author);
        } else {
            TipUtils.ShowShort(R.string.error_notfound);
        }
    }

    /*
     * 申请主题(二级页面)
     */
    private void requestTopice(String threadId, String userid) {
        // Hidden again in the EVENT_TOPICE branch of requestFinished, whatever the outcome.
        showCoverPanel();
        // Asks for page 0 of the thread and passes the post author's id as onlyuser.
        String url = String.format("http://api.forum.example/api/index.php?model=viewthread&ac=index&filter=yes&t=%s&page=%s&onlyuser=%s",
                threadId, "0", userid);
        // A request of its own, not the shared one, so a list request still in flight keeps its
        // tag and its reply is still handled as the image list.
        HttpRequest request = new HttpRequest();
        request.setDelegate(this);
        request.setType(0);
        request.setAddr(url);
        request.clearnParams();
        request.setEvent(EVENT_TOPICE);
        request.setUmevent("Event_Request_Threads");
        HttpAsyn.getInstance().doRequest(request);
    }

    @Override
    public void load() {
        // Skips the request when the held count already matches the requested count and the data
        // is fresh; it only stops both spinners. Expired data falls back to a first-page request
        // of 4.
        if ((vo != null) && (this.number == nextNumber)) { // 已加载所需条数时,未过期则不重新请求
            if (!isDataExpired()) {
                listview.stopRefresh();
                listview.stopLoadMore();
                return;
            } else {
                nextNumber = Load_OFFSET;
            }
        }
        request.clearnParams();
        request.setEvent(EVENT_IMG);
        request.setUmevent("Event_Custom_Tuku");
        // Always asks from start=0 for the whole prefix. For example, after the first load number
        // is 4; one load-more asks for number=8, and a second asks for number=12.
        addrBuilder.append("&start=0").append("&number=").append(nextNumber);
        super.load();
    }

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        // Replies that arrive after the fragment is destroyed are dropped, so they never touch
        // views.
        if (isDestroy)
            return;
        final String event = httpRequest.getEvent();
        if (EVENT_IMG.equals(event)) {
            super.requestFinished(httpRequest);
            if (vo != null) {
                ((TukuAdapter) adapter).setList(vo);
                // Recorded so that load can compare it with nextNumber, and onLoadMore can add the
                // next step to it.
                number = vo.size();
                hideCoverPanel();
            }
            // Scrolls to the top only when exactly one step (4 items) is held, which is the first
            // page; after a load-more, the scroll position is kept.
            if (number == Load_OFFSET)
                listview.setSelection(0);
            listview.stopLoadMore();
            listview.stopRefresh();
        } else if (EVENT_TOPICE.equals(event)) {
            hideCoverPanel();
            final HttpResp response = httpRequest.getResponse();
            // Falls through to the unknown-error tip on a failure code, or when the results cannot
            // be parsed into a TopicVo.
            String return_code = response.valueForKey("error_code");
            if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
                String res = response.valueForKey("results");
                TopicVo topvo = JSON.parseObject(res, TopicVo.class);
                if (topvo != null) {
                    new TopicMgr(acvitiy).buildTopic(topvo);
                    // 打开二级界面
                    goImageShow(topvo);
                    // Returning here skips the error tip below.
                    return;
                }
            }
            // 表示未找到
            TipUtils.ShowShort(R.string.error_unknown);
        }
    }

    /**
     * Flattens the photos of every floor, in post order, into one list. The first photo becomes
     * pic_url. With no photos at all, only the not-found tip is shown.
     */
    private void goImageShow(TopicVo data) {
        Statistics.getInst().countTopicViewOK(data);
        List<FloorVo> listBean = data.getPosts();
        List<CharSequence> images = new ArrayList<CharSequence>();
        for (FloorVo bean : listBean) {
            if (bean.getPhotos().size() > 0) {
                images.addAll(bean.getPhotos());
            }
        }
        if (images.size() < 1) {
            TipUtils.ShowShort(R.string.error_notfound);
        } else {
            goImage.putExtra("pic_url", images.get(0));
            // The cast holds because images was built as an ArrayList, which is the type putExtra
            // needs for a list of CharSequence.
            goImage.putExtra("photos", (ArrayList<CharSequence>) images);
            goImage.putExtra("fromtuku", true);
            acvitiy.startActivity(goImage);
        }
    }

    @Override
    public void parse(String json) {
        // Cleared first, so a null reply leaves vo null instead of keeping the previous list.
        vo = null;
        if (json != null) {
            vo = JSON.parseArray(json, PostThread.class);
        }
    }

    @Override
    public void onRefresh() {
        // Stops the other indicator so only one gesture shows progress; the gesture is ignored
        // while a request is running.
        listview.stopLoadMore();
        if (!isLoading()) {
            // A refresh starts over with a single step of 4 items.
            nextNumber = Load_OFFSET;
            load();
        }
    }

    @Override
    public void onLoadMore() {
        listview.stopRefresh();
        if (!isLoading()) {
            // For example, with 8 items held, load-more asks for 12.
            nextNumber = number + Load_OFFSET;
            load();
        }
    }
}
