/*
 * List adapter for a forum's thread list. Each PostThread becomes a row with a title, the poster's
 * avatar, a subtitle of poster name and replies/views, and a divider. An avatar whose file MD5
 * matches Const.DEF_MD5 is set from the bundled default drawable without a fetch; any other avatar
 * loads through HD.FB with the default as placeholder. Colours come from Mode on every bind.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.PostThread;

import java.util.List;

public class ForumAdapter extends ListBaseAdapter<PostThread> {

    private String subfromate;
    /**
     * Placeholder for avatars that are loading or failed to load. It is taken once per adapter.
     */
    private Bitmap defavaterBitmap = App.getDefBitmap(R.drawable.avatar_defualt);

    public ForumAdapter(Context context) {
        super(context);
        subfromate = context.getString(R.string.forum_sub);
    }

    @Override
    public void setList(List<PostThread> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public View buildView(int position, View v) {

        PostThread item = list.get(position);
        ViewPostHolder holder;

        if (v == null) {
            holder = new ViewPostHolder();
            v = inflater.inflate(R.layout.item_thread_forum_layout, null);
            holder.avarter = (ImageView) v.findViewById(R.id.avatar);
            holder.sub = (TextView) v.findViewById(R.id.txt_sub);
            holder.title = (TextView) v.findViewById(R.id.txt_title);
            holder.divider = (ImageView) v.findViewById(R.id.divider);
            v.setTag(holder);
        } else {
            holder = (ViewPostHolder) v.getTag();
        }

        holder.title.setTextColor(Mode.Color_Tx_Main);
        holder.sub.setTextColor(Mode.Color_Tx_Sub);
        holder.divider.setBackgroundResource(Mode.ID_List_Div);

        holder.title.setText(item.getTitle());
        // The format takes the poster name, then replies and views joined by a slash. For example,
        // 5 replies and 80 views give "5/80".
        holder.sub.setText(String
                .format(subfromate,
                        item.getPostusername(),
                        item.getReplycount() + "/" + item.getViews()));
        // The scale type is set on every bind so each avatar fills its view, cropped when its
        // shape differs.
        holder.avarter.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // default avatar, identified by its file md5
        if (Const.DEF_MD5.equalsIgnoreCase(item.getPostuserpic_filemd5())) {
            // equalsIgnoreCase is called on the constant, so a null MD5 goes to the loader branch
            // rather than throwing.
            holder.avarter.setImageResource(R.drawable.avatar_defualt);
        } else {
            HD.FB.display(holder.avarter, item.getPostuserpic(),
                    defavaterBitmap, defavaterBitmap);
        }

        return v;
    }

    static class ViewPostHolder {
        public ImageView avarter;
        public TextView sub;
        public TextView title;
        public ImageView divider;
    }
}
