/*
 * Turns a list of FloorVo replies into list rows. Each row has a header (avatar, name, date, floor
 * label), an optional quote block, and a body that organize rebuilds on every bind from the
 * floor's parts as image, video and text views. The image quality mode and the font size are read
 * from HD.Setting once, in the constructor, so later changes to those settings only take effect in
 * a new adapter. Taps go outward: the avatar starts a private message, the quote button reports
 * the post id to the registered listener, images open the viewer, videos go to an external player,
 * and links go to App.openUrl.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.brisarex.utils.view.TextViewExt;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.FloorVo;
import cn.com.lordelor.hongdou.entity.PartVo;
import cn.com.lordelor.hongdou.entity.QuoteVo;
import cn.com.lordelor.hongdou.ui.ActivityPM;
import cn.com.lordelor.hongdou.ui.ActivityShow;

import java.util.List;

public class TopicAdapter extends BaseAdapter implements TextViewExt.UrlClickListener {
    static final String TAG = "PostAdapter";

    /**
     * Caches the row's child views on the row's tag so that a recycled row skips findViewById;
     * only the fields filled in getView are set.
     */
    static class ViewPostHolder {
        public LinearLayout contentLayout;
        public TextView floor;
        public TextView mark;
        public LinearLayout contain;
        public TextView name;
        public TextView quoteNm;
        public TextView quoteMsg;
        public ImageView avatar;
        public ImageView dividerSub;
        public TextView date;
        public ImageButton quote;
        public LinearLayout quoteLayout;
        public ImageView divider;
    }  

    private LayoutInflater mInflater;
    private List<FloorVo> mList;
    private Context con;
    /**
     * Font sizes selectable from settings, indexed 0 to 3; the default index 2 picks FS_MIDDLE.
     */
    private static float[] FontSize = new float[]{Const.FS_SUPERSM, Const.FS_SM, Const.FS_MIDDLE, Const.FS_BIG};
    private float currentSize = FontSize[2];

    private boolean isHD = false;
    private Drawable d;
    private Bitmap defAvater;
    private Bitmap defBitmap;
    
    /**
     * URL of the first image met while binding any row; it is only written while empty, so later
     * images never replace it and setList does not clear it.
     */
    private String firstImageUrl = "";

    private QuoteClickListner listner;
    
    /**
     * Sizes for image and video views, derived from screen width; on a 1080px-wide screen this is
     * 360x270 for normal images and 864x540 for HD images and video thumbnails.
     */
    private LinearLayout.LayoutParams lp_normal = new LinearLayout.LayoutParams(
    		HD.DM.widthPixels / 3, HD.DM.widthPixels / 4);
    private LinearLayout.LayoutParams lp_hd = new LinearLayout.LayoutParams(
    		HD.DM.widthPixels - HD.DM.widthPixels / 5,
    		HD.DM.widthPixels / 2);
    private LinearLayout.LayoutParams lp_video = new LinearLayout.LayoutParams(
    		HD.DM.widthPixels - HD.DM.widthPixels / 5,
    		HD.DM.widthPixels / 2);
    /**
     * A single LayoutParams object shared by every text part; organize overwrites its width before
     * each use.
     */
    private ViewGroup.LayoutParams txlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public TopicAdapter(Context context) {
        con = context;
        
        isHD = HD.Setting.getBoolean("hd", true);
        // The stored setting is reduced modulo the table length, so a stored 5 selects index 1
        // (FS_SM).
        currentSize = FontSize[HD.Setting.getInt("fontsize", 2) % FontSize.length];
        
        mInflater = LayoutInflater.from(context);
     
        defAvater = App.getDefBitmap(R.drawable.avatar_defualt);
        defBitmap = App.getDefBitmap(R.drawable.loading_r2_c2);

        d = context.getResources().getDrawable(R.drawable.lv);
        // Sets explicit bounds, which a Drawable needs before it can be drawn inline, for example
        // inside text.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
    }

    public interface QuoteClickListner {
        void onQuoteClicked(String quote);
    }

    public void setOnQuoteClickListener(QuoteClickListner l) {
        listner = l;
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws; a null list makes getCount
     * return 0.
     */
    public void setList(List<FloorVo> list) {
        mList = list;
        notifyDataSetChanged();

    }
    
    public String getFirstImage(){
    	return firstImageUrl;
    }

    public int getCount() {
        return (mList == null ? 0 : mList.size());
    }

    public Object getItem(int position) {
        return (mList == null ? null : mList.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {
        // Assumes mList is non-null here, since getCount returns 0 and no rows are requested while
        // it is null.
        final FloorVo item = mList.get(position);

        ViewPostHolder holder;

        if (v == null) {
            holder = new ViewPostHolder();
            v = mInflater.inflate(R.layout.item_topice_layout, parent, false);
            holder.avatar = (ImageView) v.findViewById(R.id.post_avatar);
            holder.name = (TextView) v.findViewById(R.id.post_name);
            holder.floor = (TextView) v.findViewById(R.id.post_floor);
            holder.date = (TextView) v.findViewById(R.id.post_date);
            holder.quote = (ImageButton) v.findViewById(R.id.post_quote);
            holder.quoteNm = (TextView) v.findViewById(R.id.quote_name);
            holder.quoteMsg = (TextView) v.findViewById(R.id.quote_msg);

            holder.quoteLayout = (LinearLayout) v.findViewById(R.id.plan_quote);
            holder.divider = (ImageView) v.findViewById(R.id.divider);
            holder.dividerSub = (ImageView) v.findViewById(R.id.divider_sub);
            holder.contain = (LinearLayout) v.findViewById(R.id.container);
            v.setTag(holder);
        } else {

            holder = (ViewPostHolder) v.getTag();
        }
        holder.name.setText(item.getUsername());
        holder.date.setText(item.getDatetime());
        // Stores the row position on the button so that the shared-style click handler below looks
        // up the floor at click time, not at bind time.
        holder.quote.setTag(position);
        holder.dividerSub.setBackgroundResource(Mode.ID_List_Div);
        holder.divider.setBackgroundResource(Mode.ID_List_Div);

        holder.date.setTextColor(Mode.Color_Tx_Sub);
        holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.contain.setBackgroundColor(Mode.Color_Post_Bg);
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Private messaging needs a logged-in account; otherwise only a short tip is
            	// shown.
            	if (null != App.getAccount()) {
                    Intent topmIntent = new Intent(con, ActivityPM.class);
                    topmIntent.putExtra("pmreceiver", item.getUsername());
                    topmIntent.putExtra("pmreceiverid", item.getUserid());
                    con.startActivity(topmIntent);
                } else {
                	TipUtils.ShowShort(R.string.user_tip_unlogin);
                }
            }
        });

        final boolean isAuthor = item.isAuthor();
        
        // avatars with this file md5 are shown with the local default image
        if(Const.DEF_MD5.equalsIgnoreCase(item.getAuthor_pic_filemd5())){
			holder.avatar.setImageResource(R.drawable.avatar_defualt);
		}else{
			HD.FB.display(holder.avatar, item.getAuthor_pic(), defAvater, defAvater);
		}
		
		floorTag(holder.floor, item);
		
        holder.quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                FloorVo item = mList.get(pos);
                if (listner != null) {
                    listner.onQuoteClicked(item.getPostid());
                }
            }
        });

        QuoteVo quote = item.getQuote();

        if (quote != null) {
            holder.quoteLayout.setVisibility(View.VISIBLE);
            holder.quoteNm.setText(quote.getUsername() + ":");
            holder.quoteMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize);
            holder.quoteMsg.setText(quote.getSpanStr());
        } else {
            // GONE rather than INVISIBLE, so a row without a quote does not reserve its space.
            holder.quoteLayout.setVisibility(View.GONE);
        }

        int count = holder.contain.getChildCount();

        // A recycled row still holds the previous floor's part views; they must be removed before
        // organize appends this floor's parts.
        if (count > 0) {
            holder.contain.removeAllViews();
        }
        
        organize(item, holder.contain, isAuthor);
        
        return v;
    }

	/**
	 * Sets the floor label. Floors 1 to 4 get fixed labels on the main colour, with the author's
	 * label taking priority from floor 2 on. Higher floors show "N#", for example floor 7 gives
	 * "7#", on a transparent background, unless the poster is the author. Integer.valueOf throws
	 * NumberFormatException if getFloor is not numeric.
	 */
	private void floorTag(TextView floorTv, FloorVo item) {
		int color_main = R.color.color_main;
		int color_light = Color.WHITE;
		
		int floor = Integer.valueOf(item.getFloor());
		boolean isAuthor = item.isAuthor();
		floorTv.setBackgroundResource(R.color.color_main);
		switch (floor) {
		case 1:
			// Floor 1 always uses light text, whether or not the poster is the author.
			floorTv.setTextColor(color_light);
			floorTv.setText(isAuthor ? "楼主" : "主帖被删");
			break;
		case 2:
			floorTv.setTextColor(isAuthor ? color_light : Mode.Color_Tx_Main);
			floorTv.setText(isAuthor ? "楼主" : "沙发");
			break;
		case 3:
			floorTv.setTextColor(isAuthor ? color_light :  Mode.Color_Tx_Main);
			floorTv.setText(isAuthor ? "楼主" : "板凳");
			break;
		case 4:
			floorTv.setTextColor(isAuthor ? color_light :  Mode.Color_Tx_Main);
			floorTv.setText(isAuthor ? "楼主" : "地板");
			break;
		default:
			floorTv.setBackgroundResource(isAuthor ? color_main : R.color.tran);
			floorTv.setTextColor(isAuthor ? color_light : Mode.Color_Tx_Main);
			floorTv.setText(isAuthor ? "楼主" : (floor + "#"));
			break;
		}
	}
	
    /**
     * Appends one view per part to the container, in ascending key order of the SparseArray.
     * lastImagePart records whether the previous part was an image or a video, so that text which
     * follows media wraps its content while other text fills the width.
     */
    private void organize(FloorVo item, LinearLayout view, boolean isAuthor) {
        SparseArray<PartVo> parts = item.getParts();
        if (parts.size() == 0)
            return;
        boolean lastImagePart = false;
        // The margins are set on the shared params on every call, so all image views carry 10px
        // top and bottom margins.
        lp_normal.setMargins(0, 10, 0, 10);
        lp_hd.setMargins(0, 10, 0, 10);
        
        int lp_padding = Utils.dip2px(HD.DM.density, 4);
        for (int i = 0; i < parts.size(); i++) {
            int key = parts.keyAt(i);
            final PartVo part = parts.get(key);
            switch (part.getTp()) {
                case VIDEO:
                    View videoV = mInflater.inflate(R.layout.item_video, null);
                    videoV.setLayoutParams(lp_video);
                    ImageView video = (ImageView) videoV.findViewById(R.id.thumb);
                    video.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.addView(videoV, view.getChildCount());

                    video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = part.getContent();
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            // The MIME type is fixed to video/mp4; if no app can handle the
                            // intent, a tip is shown instead of starting an activity that would
                            // fail.
                            it.setDataAndType(Uri.parse(url), "video/mp4");
                            if (!Utils.isHandleIntent(con, it)) {
                                TipUtils.ShowShort(R.string.content_video_error);
                            } else {
                                con.startActivity(it);
                            }
                        }
                    });
                    // The optional extra holds the thumbnail URL; without it the thumbnail stays
                    // empty and no placeholder is loaded.
                    Object ex =part.getEx();
                    if (ex != null && !TextUtils.isEmpty(ex.toString())) {
                        HD.FB.display(video, ex.toString(), null, null);
                    }
                    lastImagePart = true;
                    break;
                case IMAGE:
                	if(TextUtils.isEmpty(firstImageUrl)){
                		firstImageUrl = part.getContent();
                	}
                    ImageView image = new ImageView(con);
                    String url = part.getContent();
                    if (isHD) {
                        image.setLayoutParams(lp_hd);
                        // In HD mode the URL's "small" segment becomes "middle", for example
                        // ".../small/a.jpg" becomes ".../middle/a.jpg"; the click handler still
                        // passes the unmodified content URL.
                        url = url.replace("small", "middle");
                    } else {
                        image.setLayoutParams(lp_normal);
                    }
                    // The tag holds a target width in px: on a 1080px screen at density 2 the
                    // padding is 8, so HD gives 1080 - 216 - 8 = 856 and normal gives 360 - 8 =
                    // 352.
                    image.setTag(isHD ? HD.DM.widthPixels - HD.DM.widthPixels / 5 - lp_padding : HD.DM.widthPixels / 3
                            - lp_padding);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    HD.FB.display(image, url, defBitmap, defBitmap);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent showIntent = new Intent(con, ActivityShow.class);
                            showIntent.putExtra("pic_url", part.getContent());
                            showIntent.putExtra("photos", item.getPhotos());
                            con.startActivity(showIntent);
                        }
                    });
                    view.addView(image, view.getChildCount());
                    lastImagePart = true;
                    break;
                case TEXT:
                    // Empty text parts add no view and leave lastImagePart unchanged.
                    if (!TextUtils.isEmpty(part.getContent())) {
                        TextViewExt tv = new TextViewExt(con);
                        tv.setTextColor(Mode.Color_Tx_Main);
                        txlp.width = lastImagePart ? ViewGroup.LayoutParams.WRAP_CONTENT
                                : ViewGroup.LayoutParams.FILL_PARENT;
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize);
                        tv.setLineSpacing(0, Const.LineSpace);
                        tv.setLayoutParams(txlp);
                        Spanned spanned = part.getSpanNew();
                        tv.setText(spanned, TextView.BufferType.SPANNABLE);
                        tv.setURLListener(this);
                        view.addView(tv, view.getChildCount());
                        lastImagePart = false;
                    }
                    break;
            }
        }
    }
    
    @Override
    public void onUrlClicked(String url) {
        App.openUrl(con, url);
    }
}
