/*
 * Builds a list header with an image slideshow and a rotating headline, each attached to or
 * detached from the inflated root as data arrives. enable() prepares a pool of seven image views
 * and shows the root, so it must run before setPics(); setPics() turns a prefix of that pool into
 * ViewPager pages. setBlod() starts a self-renewing Handler loop that fades the headline to the
 * next thread every ten seconds. Selecting a page loads its image and title, and tapping the
 * headline or an image opens the matching thread; disable() drops the pools and hides everything.
 */
package cn.com.lordelor.hongdou.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.HeadAdapter;
import cn.com.lordelor.hongdou.entity.PostThread;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView头部.
 */
public class HeaderCust extends LinearLayout implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Size of the image-view pool; setPics() can take at most this many pictures, since a longer
     * list makes subList throw.
     */
    private static final int DEFUALT_COUNT = 7;
    private static final long TIME_PHOTO_SWITCH = 8000;// 幻灯片自动切换时间
    private static final long TIME_VP_SWITCH = 10000; // 头别滚动自动切换时间
    private static final long TIME_VP_ANIM = 500; // 头别滚动动画时间
    private TextView photoTitle;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private HeadAdapter photoAdapter;
    private View photoV;
    private ViewGroup root;
    private Activity activity;
    private Bitmap defBitmap;
    // 头别
    private TextView blodTitle;
    private View blodView;
    private List<PostThread> vps; // 头别数据
    /**
     * Kept within range by wrapping modulo vps.size() in the handler, and reset to 0 by setBlod().
     */
    private int curVpIndex = 0; // 当前头别索引
    private List<View> pages;
    /**
     * Pool reused across setPics() calls; view i shows pics[i], and onPageSelected and onClick
     * both rely on that shared index.
     */
    private List<ImageView> imageViews;
    private List<PostThread> pics; // 图片数据
    // 消息
    private Handler handler;

    public HeaderCust(Context context) {
        super(context);

        // header
        LayoutInflater.from(context).inflate(R.layout.header_fragment_home,
                this, true);
        // The context must be an Activity or this cast throws; the activity creates the image
        // views and opens threads.
        activity = (Activity) context;
        this.photoAdapter = new HeadAdapter();

        // photo
        photoTitle = (TextView) findViewById(R.id.photo_title);
        // 标题
        blodTitle = (TextView) findViewById(R.id.title_main);
        blodView = findViewById(R.id.blod_view);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        photoV = findViewById(R.id.photolayout);
        // Slideshow height is 10/16 of the screen width, e.g. 1080 px wide gives 675 px tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                HD.DM.widthPixels, HD.DM.widthPixels * 10 / 16);
        photoV.setLayoutParams(lp);
        viewPager.setAdapter(photoAdapter);
        indicator.setViewPager(viewPager);
        // The listener is registered on the indicator, which forwards page changes from the pager
        // it wraps.
        indicator.setOnPageChangeListener(this);

        blodTitle.setOnClickListener(this);

        // The inflated root; photoV and blodView are added to or removed from it instead of being
        // hidden.
        root = (ViewGroup) getChildAt(0);

        defBitmap = App.getDefBitmap(R.drawable.loading_r2_c2);

        // Only message 2 is handled: each one advances the headline, and the fade-out's end
        // handler queues the next, so one delayed message keeps the cycle going.
        handler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 2:
                        if (vps != null && vps.size() != 0) {
                            // Wraps around, e.g. with three headlines index 2 becomes 3 % 3 = 0.
                            curVpIndex++;
                            curVpIndex %= vps.size();
                            final AlphaAnimation animStart = new AlphaAnimation(
                                    1.0f, 0.0f);
                            final AlphaAnimation animEnd = new AlphaAnimation(
                                    0.0f, 1.0f);
                            animStart.setDuration(TIME_VP_ANIM);
                            // FillAfter keeps the title transparent between the fade-out ending
                            // and the fade-in starting.
                            animStart.setFillAfter(true);
                            animEnd.setDuration(TIME_VP_ANIM);
                            animEnd.setFillAfter(true);

                            // 标题透明
                            animStart
                                    .setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(
                                                final Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(
                                                final Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(
                                                final Animation animation) {
                                            // The text is swapped only after the fade-out
                                            // finishes, so the change happens while the title is
                                            // invisible.
                                            blodTitle
                                                    .setText(vps
                                                            .get(curVpIndex)
                                                            .getTitle());
                                            blodTitle.startAnimation(animEnd);
                                            handler.sendEmptyMessageDelayed(2,
                                                    TIME_VP_SWITCH);
                                        }
                                    });
                            // 开始改变透明度
                            blodTitle.startAnimation(animStart);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 可用状态.
     */
    public void enable() {
        // Drops old picture data until setPics() supplies new data.
        pics = null;
        if (pages == null) {
            pages = new ArrayList<View>();
        }
        pages.clear();
        // page内容
        if (imageViews == null) {
            imageViews = new ArrayList<ImageView>();
            // The pool is built once per enable/disable cycle; disable() nulls it, so the next
            // enable() creates fresh views.
            for (int i = 0; i < DEFUALT_COUNT; i++) {
                final ImageView ima = new ImageView(activity);
                ima.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ima.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The tag carries the screen width in pixels as an Integer.
                ima.setTag(Integer.valueOf(HD.DM.widthPixels));
                ima.setOnClickListener(this);
                imageViews.add(ima);
            }
        }
        showView();
    }

    /**
     * 禁用状态.
     */
    public void disable() {
        pages = null;
        imageViews = null;
        hideView();
    }

    /**
     * 加入图片.
     * 
     * @param pic
     */
    public void setPics(final List<PostThread> pic) {
        if (pic != null) {
            pics = pic;
            // Appends the first pics.size() pooled views; pages is cleared only by enable(), not
            // here.
            pages.addAll(imageViews.subList(0, pics.size()));
        }

        // With pages, the adapter is reloaded, the pager reset to 0 and page 0's content loaded by
        // calling onPageSelected directly; with none, the slideshow is detached.
        if (pages.size() != 0) {
            photoAdapter.setList(pages);
            indicator.setCurrentItem(0);
            photoAdapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
            onPageSelected(0);
            if (photoV.getParent() == null) {
                root.addView(photoV);
            }
        } else {
            if (photoV.getParent() != null) {
                root.removeView(photoV);
            }
        }
    }

    /**
     * 设置头别.
     * 
     * @param blod
     */
    public void setBlod(final List<PostThread> blod) {
        // A non-null list must be non-empty, because index 0 is read at once; null detaches the
        // headline view.
        if (blod != null) {
            curVpIndex = 0;
            vps = blod;
            blodTitle.setText(vps.get(curVpIndex).getTitle());
            // Removes any pending tick before queueing a new one, so repeated setBlod() calls
            // leave a single cycle.
            handler.removeMessages(2, null);
            handler.sendEmptyMessageDelayed(2, TIME_VP_SWITCH);

            if (blodView.getParent() == null) {
                root.addView(blodView);
            }
        } else {
            if (blodView.getParent() != null) {
                root.removeView(blodView);
            }
            vps = null;
        }
    }

    public void setMode() {
        photoTitle.setTextColor(Mode.Color_Bright_White);
        indicator.setStrokeColor(Mode.Color_Bright_White);

    }

    /**
     * 刷新图片显示，回到第一页.
     */
    public void setPicMode() {
        // Redraws and jumps to page 0 only when the adapter already holds pages.
        if (photoAdapter.getCount() != 0) {
            photoAdapter.notifyDataSetChanged();
            indicator.setCurrentItem(0);
            photoAdapter.getItem(0);
            onPageSelected(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {

    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Requires pics from setPics(); the image is loaded only when its page is selected, with
        // defBitmap passed for both placeholder arguments.
        photoTitle.setText(pics.get(position).getTitle());
        HD.FB.display(imageViews.get(position),
                pics.get(position).getPic(), defBitmap, defBitmap);
    }

    @Override
    public void onClick(final View v) {
        // The headline opens the thread at curVpIndex; an image opens the thread at its view's
        // position in the pool.
        if (v.getId() == R.id.title_main) {
            App.viewThread(activity, vps.get(curVpIndex));
        } else if (imageViews.contains(v)) {
            App.viewThread(activity,
                    pics.get(imageViews.indexOf(v)));
        }
    }

    /**
     * 移除图片和头别视图，并隐藏头部.
     */
    private void hideView() {
        if (photoV.getParent() != null) {
            root.removeView(photoV);
        }
        if (blodView.getParent() != null) {
            root.removeView(blodView);
        }
        // Both views are detached first, so a later setPics() or setBlod() adds them back.
        root.setVisibility(View.GONE);
    }

    private void showView() {
        root.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the headline cycle once the view leaves the window.
        if (handler != null) {
            handler.removeMessages(1, null);
            handler.removeMessages(2, null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
