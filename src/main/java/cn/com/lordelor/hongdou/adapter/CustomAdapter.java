/*
 * List adapter that binds PostThread items to rows with a title, a formatted subtitle, an optional
 * title picture and a divider. The subtitle's first value is the forum title by default, or the
 * poster's name once showPostNm() has been called; the second is replies/views. Colours and the
 * divider come from Mode on every bind, so a theme change shows as rows are bound again.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.PostThread;

import java.util.List;

public class CustomAdapter extends ListBaseAdapter<PostThread> {

    private String formateSub;
    /**
     * Placeholder used both while the picture loads and if loading fails. It is taken once per
     * adapter.
     */
    private Bitmap defSmBitmap = App.getDefBitmap(R.drawable.loading_small);
    /**
     * The constructor sets this to false and only showPostNm sets it to true. Nothing here clears
     * it, and the change shows only on rows bound after it, for example after
     * notifyDataSetChanged.
     */
    private boolean isShowPoster;

    public CustomAdapter(Context context) {
        super(context);
        formateSub = context.getString(R.string.custom_sub);
        isShowPoster = false;
    }

    @Override
    public void setList(List<PostThread> data) {
        // The list is kept by reference, so later changes to it show after the next
        // notifyDataSetChanged.
        list = data;
        notifyDataSetChanged();
    }

    public void showPostNm() {
        isShowPoster = true;
    }

    @Override
    public View buildView(int position, View v) {

        PostThread item = list.get(position);
        ViewPostHolder holder;

        // A recycled row carries its views in the holder tag, so findViewById runs only when a row
        // is first inflated.
        if (v == null) {
            holder = new ViewPostHolder();
            v = inflater.inflate(R.layout.item_thread_custom_layout, null);
            holder.pic = (ImageView) v.findViewById(R.id.pic);
            holder.title = (TextView) v.findViewById(R.id.txt_title);
            holder.sub = (TextView) v.findViewById(R.id.txt_sub);
            holder.divider = (ImageView) v.findViewById(R.id.divider);
            v.setTag(holder);
        } else {
            holder = (ViewPostHolder) v.getTag();
        }

        holder.title.setTextColor(Mode.Color_Tx_Main);
        holder.sub.setTextColor(Mode.Color_Tx_Sub);
        holder.divider.setBackgroundResource(Mode.ID_List_Div);

        holder.title.setText(item.getTitle());

        if (isShowPoster) {
            // The second argument joins replies and views. For example, 12 replies and 340 views
            // give "12/340".
            holder.sub.setText(String
                    .format(formateSub,
                            item.getPostusername(),
                            item.getReplycount() + "/" + item.getViews()));
        } else {
            holder.sub.setText(String
                    .format(formateSub,
                            item.getForumtitle(),
                            item.getReplycount() + "/" + item.getViews()));
        }

        boolean isempty = TextUtils.isEmpty(item.getTitlepicurl());

        // Visibility is set on every bind because a recycled row may come from an item whose
        // picture state differs.
        holder.pic.setVisibility(isempty ? View.GONE : View.VISIBLE);

        HD.FB.display(holder.pic, item.getTitlepicurl(), defSmBitmap,
                defSmBitmap);
        return v;

    }

    static class ViewPostHolder {
        public ImageView pic;
        public TextView sub;
        public TextView title;
        public ImageView divider;
    }

}
