/*
 * Adapter for a horizontal strip of face icons held as FaceVo items. Each cell inflates
 * item_hface_layout and sets the item's drawable resource id directly, without the image loader.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.brisarex.utils.view.HorizontalBaseAdapter;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.FaceVo;

import java.util.ArrayList;

public class HorizontalFaceAdpter extends HorizontalBaseAdapter<String> {

    private LayoutInflater mInflater;
    private ArrayList<FaceVo> mData;

    public HorizontalFaceAdpter(Context context, ArrayList<FaceVo> items) {
        mInflater = LayoutInflater.from(context);
        mData = items;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public FaceVo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions outside 0..count-1 give -1. Otherwise the id is the hash of the item's
        // toString(), so items whose strings match share an id.
        long ret = -1;
        if (position >= 0 && position < getCount()) {
            String key = getItem(position).toString();

            if (key != null) {
                ret = key.hashCode();
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) {
            ret = mInflater.inflate(R.layout.item_hface_layout, parent, false);
        }

        ImageView faceView = (ImageView) ret.findViewById(R.id.photo);
        // The image is set at once from the resource on each bind, so a recycled cell never shows
        // the previous face.
        faceView.setImageResource(getItem(position).getResId());

        return ret;
    }

}
