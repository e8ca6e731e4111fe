/*
 * Blackboard page showing one wide banner and up to twelve tiles, each of which opens a thread.
 * newInstance packs the url and auto flag into arguments for the base class. The view is inflated
 * once, injected with FinalActivity, and sized in initView from the screen width. When a request
 * finishes, parse builds a BlackboardVo with fastjson. update then binds the first top thread to
 * the banner and threads[i] to tile i, hides unused tiles, and the loading cover is hidden. Taps
 * read the PostThread stored in the view tag, record statistics for non-activity threads, and open
 * the thread.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.entity.BlackboardVo;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.http.HttpRequest;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FrmBlack extends FrmBaseNet<BlackboardVo> implements
        View.OnClickListener {
    static final String TAG = FrmBlack.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and reassigned on each initView.
     */
    private static Bitmap defualtBitmap;

    @ViewInject(id = R.id.scroll)
    ScrollView scroll;

    @ViewInject(id = R.id.shadow)
    View shadow;

    /**
     * Must match the twelve tile ids looked up in initView; a larger value would leave null slots
     * that the sizing loop dereferences.
     */
    private static int BOX_COUNT = 12;

    /**
     * The tiles of this instance's layout, filled by initView.
     */
    private ImageView subjects[] = new ImageView[BOX_COUNT];

    @ViewInject(id = R.id.subject_main)
    ImageView topSubject;

    public static FrmBlack newInstance(String title, String url,
            boolean autoload) {
        FrmBlack blackFrm = new FrmBlack();
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putBoolean("auto", autoload);
        blackFrm.setArguments(b);
        blackFrm.setRetainInstance(false);
        blackFrm.setTitle(title);

        return blackFrm;
    }

    private void initView() {
        // Array index i is the slot that update fills from threads.get(i), so this order sets the
        // display order.
        subjects[0] = (ImageView) contentView.findViewById(R.id.subject0);
        subjects[1] = (ImageView) contentView.findViewById(R.id.subject1);
        subjects[2] = (ImageView) contentView.findViewById(R.id.subject2);
        subjects[3] = (ImageView) contentView.findViewById(R.id.subject3);
        subjects[4] = (ImageView) contentView.findViewById(R.id.subject4);
        subjects[5] = (ImageView) contentView.findViewById(R.id.subject5);
        subjects[6] = (ImageView) contentView.findViewById(R.id.subject6);
        subjects[7] = (ImageView) contentView.findViewById(R.id.subject7);
        subjects[8] = (ImageView) contentView.findViewById(R.id.subject8);
        subjects[9] = (ImageView) contentView.findViewById(R.id.subject9);
        subjects[10] = (ImageView) contentView.findViewById(R.id.subject10);
        subjects[11] = (ImageView) contentView.findViewById(R.id.subject11);

        ViewGroup.LayoutParams toplp = topSubject.getLayoutParams();
        toplp.width = HD.DM.widthPixels;
        // The banner height is 35% of the screen width; on a 1080-px-wide screen that is 378 px.
        toplp.height = (int) ((HD.DM.widthPixels) * 3.5 / 10);
        // scale, width/height

        topSubject.setTag(1);
        topSubject.setLayoutParams(toplp);
        topSubject.setOnClickListener(this);

        defualtBitmap = App.getDefBitmap(R.drawable.loading_r2_c2);

        // Two tiles fit per row after subtracting an 8 dp margin. If Utils.dip2px yields 24 on a
        // 1080-px screen, desLen is (1080-24)/2 = 528, and the tile height below is (int)(528*1.2)
        // = 633.
        int desLen = (HD.DM.widthPixels - Utils.dip2px(HD.DM.density, 8.0f)) / 2;

        for (int i = 0; i < subjects.length; i++) {
            ViewGroup.LayoutParams lp = subjects[i].getLayoutParams();
            lp.width = desLen;
            lp.height = (int) (desLen * 1.2);
            subjects[i].setLayoutParams(lp);
            subjects[i].setOnClickListener(this);
        }
    }

    private void update() {
        if (null != vo) {
            ArrayList<PostThread> topbeans = vo.getTop_threads();
            // A null or empty top list hides the banner rather than showing a stale thread.
            if (null != topbeans && topbeans.size() >= 1) {
                PostThread top = topbeans.get(0);
                topSubject.setVisibility(View.VISIBLE);
                topSubject.setTag(top);
                topSubject.setOnClickListener(this);
                HD.FB.display(topSubject, top.getPic(), defualtBitmap,
                        defualtBitmap);
            } else {
                topSubject.setVisibility(View.GONE);
            }

            for (int i = 0; i < subjects.length; i++) {
                // Tiles beyond the thread count are hidden: with 5 threads, tiles 0–4 show and
                // 5–11 are gone, and threads past the twelfth are ignored.
                if (i >= vo.getThreads().size()) {
                    subjects[i].setVisibility(View.GONE);
                } else {
                    PostThread bean = vo.getThreads().get(i);
                    subjects[i].setVisibility(View.VISIBLE);
                    subjects[i].setTag(bean);
                    subjects[i].setOnClickListener(this);
                    HD.FB.display(subjects[i], bean.getPic(), defualtBitmap,
                            defualtBitmap);
                }
            }

            // scroll to top
            scroll.scrollTo(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request.setUmevent("UM_Evnt_Blackboard");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (null != contentView) {
            View oldParent = (View) contentView.getParent();
            // The view is detached only when its old parent differs from the new container, which
            // avoids removing and re-adding it to the same parent.
            if (oldParent != null && oldParent != container) {
                ((ViewGroup) oldParent).removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_blackboard, null);

            // Injection must come before initView, which reads topSubject through the injected
            // field.
            FinalActivity.initInjectedView(this, contentView);

            initView();
        }

        addCoverPanel(R.id.cover_panel);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onModeChanged();

        // A vo kept from an earlier view is rebound right away without a new request.
        if (null != vo) {
            update();
        }
    }

    @Override
    public void onModeChanged() {
        shadow.setBackgroundColor(Mode.Color_Shadow);
        super.onModeChanged();
    }

    @Override
    public void onPicModeChanged() {
        // Rebinding reloads every image so the new picture mode takes effect.
        update();
    }

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        super.requestFinished(httpRequest);
        // vo is null when the reply arrived after view destruction, so nothing is bound and the
        // cover stays.
        if (null != vo) {
            update();
            hideCoverPanel();
        }

    }

    @Override
    public void parse(String json) {
        // vo is cleared first, so a null json leaves no stale board behind.
        vo = null;
        if (null != json) {
            vo = JSON.parseObject(json, BlackboardVo.class);
        }
    }

    @Override
    public void onClick(View v) {
        // Until the first response is bound, the top image holds no thread.
        final PostThread threaditem = v.getTag() instanceof PostThread ? (PostThread) v.getTag() : null;
        if (threaditem != null) {
            // Only threads with isactivity 0 need a thread id and are counted in statistics; other
            // values go straight to App.viewThread.
            if (threaditem.getIsactivity() == 0) {
                String thread = threaditem.getThreadid();
                if (TextUtils.isEmpty(thread)) {
                    TipUtils.ShowShort(R.string.error_notfound);
                    return;
                }

                Statistics.getInst().countBlackBoard(threaditem.getTitle(),
                        threaditem.getThreadid());
            }

            App.viewThread(acvitiy, threaditem);
        }
    }
}
