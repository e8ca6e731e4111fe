/*
 * Pages a list of photo addresses, giving each page a new full-size TouchImageView that is passed
 * with its address and defBitmap to HD.FB.display. setPrimaryItem records the shown position and
 * puts the shown page into the container's mCurrentView, so the container must be a
 * GalleryViewPager.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brisarex.utils.view.GalleryViewPager;
import cn.com.brisarex.utils.view.TouchImageView;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;

import java.util.ArrayList;

/**
 * 大图浏览的页面适配器，每页一个可缩放的TouchImageView，并告诉GalleryViewPager当前页的视图。
 */
public class VpShowAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> photos;
	private Bitmap defBitmap;
	// 当前显示的页
	private int currentPosition;

	public VpShowAdapter(Context context) {
		this.context = context;
		// Loaded once and reused for every page.
		defBitmap = App.getDefBitmap(R.drawable.loading_r2_c2);
	}

	public void setList(ArrayList<String> list) {
		photos = list;
		notifyDataSetChanged();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are never recycled; destroyItem drops the view, and returning to the page builds a
		// new one.
		TouchImageView image = new TouchImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(image);
		HD.FB.display(image, photos.get(position), defBitmap, defBitmap);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Updated on every setPrimaryItem call, so getCurrentPosition follows the page the pager
		// treats as current.
		currentPosition = position;
		// GalleryViewPager每次触摸都要用到当前页
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}
}
