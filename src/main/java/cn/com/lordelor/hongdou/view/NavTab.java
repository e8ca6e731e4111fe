/*
 * Renders a menu tab with a title that can carry a left icon, a detail line and a tip icon hidden
 * by default. The XML constructor reads icon and title resources from NavTab attributes. Setters
 * return this, so calls can be chained, and a Fragment can be stored for the caller to read back
 * later. Selecting the tab swaps its background between black and transparent.
 */
package cn.com.lordelor.hongdou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lordelor.hongdou.R;

/**
 * Menu item.
 */
public class NavTab extends RelativeLayout {
	private TextView title;
	private TextView detail;
	private ImageView tip;
	private int iconresid, titleresid;
	private Fragment bindfrm;

	public NavTab(final Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.item_menu_tab_src,
				this);
		title = (TextView) findViewById(R.id.nv_title);
		detail = (TextView) findViewById(R.id.nv_detail);
		tip = (ImageView) findViewById(R.id.nv_tip_icon);

		tip(false);

	}

	public NavTab(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(R.layout.item_menu_tab_src,
				this);

		// get attrs
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NavTab);

		// A value of 0 means the attribute was not set.
		iconresid = typedArray.getResourceId(R.styleable.NavTab_navIcon, 0);
		titleresid = typedArray.getResourceId(R.styleable.NavTab_navTitle, 0);

		// Recycled once both ids are read; the typed array must not be used after this.
		typedArray.recycle();

		title = (TextView) findViewById(R.id.nv_title);
		detail = (TextView) findViewById(R.id.nv_detail);
		tip = (ImageView) findViewById(R.id.nv_tip_icon);

		tip(false);

		if (iconresid != 0) {
			// The icon goes on the title's left side, sized to its intrinsic bounds.
			final Drawable drawable = getResources().getDrawable(iconresid);
			title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
		}
		if (titleresid != 0) {
			title.setText(titleresid);
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * show tip img.
	 * 
	 * @param show
	 */
	public void tip(final boolean show) {
		tip.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public NavTab setIcon(final int resid) {
		// Zero counts as no icon and leaves the current one in place.
		if (resid != 0) {
			final Drawable drawable = getResources().getDrawable(resid);
			title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
		}
		return this;
	}

	@Override
	public void setSelected(final boolean selected) {
		// The background changes before the superclass records the new selected state.
		if (selected) {
			setBackgroundResource(R.color.black);
		} else {
			setBackgroundResource(R.color.tran);
		}
		super.setSelected(selected);
	}

	public NavTab setTitle(final String tt) {
		title.setText(tt);
		return this;
	}

	public NavTab setTitle(final int resid) {
		// Zero leaves the current title unchanged, whereas setTitle(String) sets whatever it is
		// given.
		if (resid != 0) {
			title.setText(resid);
		}
		return this;
	}

	public NavTab setDetail(final String de) {
		// Null or empty text clears the detail; non-empty text is set and the detail view requests
		// focus.
		if (!TextUtils.isEmpty(de)) {
			detail.setText(de);
			detail.requestFocus();
		} else {
			detail.setText(null);
		}
		return this;
	}

	public NavTab setBindFragment(final Fragment fragment) {
		// Only stored; the tab itself never uses it.
		bindfrm = fragment;
		return this;
	}

	public Fragment getBindFragment() {
		return bindfrm;
	}

}
