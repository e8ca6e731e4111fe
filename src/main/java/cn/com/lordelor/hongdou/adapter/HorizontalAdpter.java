/*
 * Adapter for a horizontal strip of photos given as URL strings. Each cell inflates
 * item_photo_layout and loads its URL through HD.FB, with a small loading bitmap as both
 * placeholder and failure image.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.brisarex.utils.view.HorizontalBaseAdapter;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;

import java.util.ArrayList;

public class HorizontalAdpter extends HorizontalBaseAdapter<String> {

	private LayoutInflater mInflater;
	private ArrayList<String> mData;
	private Bitmap defBitmap;

	public HorizontalAdpter(Context context, ArrayList<String> photos) {
		mInflater = LayoutInflater.from(context);
		mData = photos;
		defBitmap = App.getDefBitmap(R.drawable.loading_small);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position).toString();
	}

	@Override
	public long getItemId(int position) {
		// Positions outside 0..count-1 give -1. Otherwise the id is the string's hashCode, so
		// equal URLs share an id.
		long ret = -1;
		if (position >= 0 && position < getCount()) {
			String key = mData.get(position).toString();

			if (key != null) {
				ret = key.hashCode();
			}
		}
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled cell is reused as it is, and only the image is loaded again for the new
		// position.
		View ret = convertView;
		if (ret == null) {
			ret = mInflater.inflate(R.layout.item_photo_layout, parent, false);
		}

		ImageView photo = (ImageView) ret.findViewById(R.id.photo);
		HD.FB.display(photo, getItem(position), defBitmap, defBitmap);
		return ret;
	}

}
