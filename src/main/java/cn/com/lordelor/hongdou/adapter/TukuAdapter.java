/*
 * Shows one row per PostThread, with a picture and a title, through the buildView hook of
 * ListBaseAdapter. It fills that base class's inflater and list fields, reuses rows through a
 * holder stored in the view tag, and loads each picture via HD.FB with a bundled loading bitmap as
 * the placeholder.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.PostThread;

import java.util.List;

public class TukuAdapter extends ListBaseAdapter<PostThread> {

    static class ImageHolder {
        public ImageView content;
        public TextView  title;
    }

    private Bitmap defBitmap;

    public TukuAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        defBitmap = App.getDefBitmap(R.drawable.loading_r2_c2);

    }

    /**
     * Replaces the list reference rather than copying it, then redraws.
     */
    @Override
    public void setList(List<PostThread> data) {
        list = data;

        notifyDataSetChanged();
    }

    @Override
    public View buildView(int position, View v) {
        ImageHolder holder;
        if (v == null) {
            holder = new ImageHolder();
            v = inflater.inflate(R.layout.item_image_layout, null);
            holder.content = (ImageView) v.findViewById(R.id.image_content);
            holder.title = (TextView) v.findViewById(R.id.image_title);
            v.setTag(holder);
        } else {
            holder = (ImageHolder) v.getTag();
        }

        
        holder.content.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The width tag is the screen width minus 20dp rounded to the nearest px: at 1080px and
        // density 3 that is 1080 - 60 = 1020.
        Integer width = HD.DM.widthPixels - (int) (HD.DM.density * 20 + 0.5f);
        holder.content.setTag(width);
        HD.FB.display(holder.content, list.get(position).getPic(), defBitmap, defBitmap);

        holder.title.setText(list.get(position).getTitle());
        return v;
    }

}
