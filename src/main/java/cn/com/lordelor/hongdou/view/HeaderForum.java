/*
 * Builds a forum list header whose pager holds an optional weather page followed by image pages,
 * each image opening its thread when tapped. enable() prepares seven pooled image views,
 * setWeather() appends a WeatherView page, and setPics() appends image pages and reloads the
 * adapter. The weather page comes first only if setWeather() runs before setPics(), and
 * onPageSelected depends on that order. Selecting the weather page starts its load, and selecting
 * an image page loads that picture; disable() drops the pools and hides the root.
 */
package cn.com.lordelor.hongdou.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class HeaderForum extends LinearLayout implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Pool size; setPics() accepts at most this many pictures, since a longer list makes subList
	 * throw.
	 */
	private static final int DEFUALT_COUNT = 7;
	private TextView photoTitle;
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private HeadAdapter photoAdapter;
	private View photoV;
	private ViewGroup root;
	private Activity activity;
	private Bitmap defBitmap;

	private List<View> pages;
	private List<ImageView> imageViews;
	private List<PostThread> pics; // 图片数据
	private WeatherView weatherView;

	public HeaderForum(final Context context) {
		super(context);

		// header
		LayoutInflater.from(context).inflate(R.layout.header_fragment_forum,
				this, true);
		activity = (Activity) context;
		photoAdapter = new HeadAdapter();

		// photo
		photoTitle = (TextView) findViewById(R.id.photo_title);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		photoV = findViewById(R.id.photolayout);
		// Pager height is 10/16 of the screen width, e.g. 720 px gives 450 px; here the params go
		// on the pager itself.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				HD.DM.widthPixels, HD.DM.widthPixels * 10 / 16);
		viewPager.setLayoutParams(lp);
		viewPager.setAdapter(photoAdapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);

		root = (ViewGroup) getChildAt(0);

		defBitmap = App.getDefBitmap(R.drawable.loading_r2_c2);

	}

	/**
	 * 可用状态.
	 */
	public void enable() {
		pics = null;
		// Cleared so a weather page from an earlier cycle cannot shift the page indexes.
		weatherView = null;
		if (pages == null) {
			pages = new ArrayList<View>();
		}
		pages.clear();
		// page内容
		if (imageViews == null) {
			imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < DEFUALT_COUNT; i++) {
				final ImageView ima = new ImageView(activity);
				ima.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ima.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
		weatherView = null;
		pages = null;
		imageViews = null;
		hideView();
	}

	/**
	 * 加入图片.
	 * @param pic
	 */
	public void setPics(final List<PostThread> pic) {
		if (pic != null) {
			pics = pic;
			// Added after any weather page already in pages, keeping weather at index 0.
			pages.addAll(imageViews.subList(0, pics.size()));
		}

		// With a weather page but no pictures, pages holds one view, so the header still shows and
		// onPageSelected(0) starts the weather load.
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
	 * 设置天气.
	 * @param cityid
	 */
	public void setWeather(final String cityid) {
		// A null or empty id adds no page; the id itself is not passed on, since WeatherView
		// builds its request from App.
		if (!TextUtils.isEmpty(cityid)) {
			weatherView = new WeatherView(activity);
			pages.add(weatherView);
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
		// With a weather page, it is page 0 and image pages are shifted by one, e.g. page 2 shows
		// pics[1]; without one, page 0 shows pics[0].
		int pic = weatherView == null ? position : position - 1;
		// A negative index occurs only when weatherView is set, so weatherView is never null on
		// this branch.
		if (pic < 0) {
			weatherView.show();
		} else {
			photoTitle.setText(pics.get(pic).getTitle());
			HD.FB.display(
					imageViews.get(pic),
					pics.get(pic).getPic(), defBitmap, defBitmap);
		}
	}

	@Override
	public void onClick(final View v) {
		// Only pooled image views open threads here; the weather page handles its own taps.
		if (imageViews.contains(v)) {
			App.viewThread(activity,
					pics.get(imageViews.indexOf(v)));
		}
	}

	/**
	 * 移除图片视图，并隐藏头部.
	 */
	private void hideView() {
		if (photoV.getParent() != null) {
			root.removeView(photoV);
		}
		// Only the photo view is detached, because the weather page lives inside the pager.
		root.setVisibility(View.GONE);
	}

	private void showView() {
		root.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

}
