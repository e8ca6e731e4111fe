/*
 * Holds one typed piece of a reply (video, image or text) and, for text, turns the HTML content
 * into a Spanned in which face images are drawn as stickers. setContentNew parses the HTML with
 * faceGetter, which loads each img src as a drawable resource id through the stored Context.
 * replaceSpaned then swaps each resulting ImageSpan for a StickerSpan over the face's tag text. tp
 * must be set before setContentNew, because only TEXT parts are parsed.
 */
package cn.com.lordelor.hongdou.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.constant.Face;

import java.util.LinkedHashMap;

/**
 * 描述：文本分类实体类
 * 
 */
public class PartVo {
	/**
	 * 文本类型
	 */
	private TypePart tp;
	/**
	 * 用于加载表情资源
	 */
	private Context context;

	/**
	 * A map of ReplaceVo entries in insertion order, set from outside and not read by this class.
	 */
	private LinkedHashMap<String, ReplaceVo> images;

	/**
	 * 用于扩展
	 */
	private Object ex;

	/**
	 * content为内容 type为类型,类型不同显示方式不同
	 */
	private String content;

	private SpannableString spanStr;
	
	private Spanned spanned;

	/**
	 * 文本类型
	 */
	public static enum TypePart {
		/**
		 * 视屏
		 */
		VIDEO,
		/**
		 * 图片
		 */
		IMAGE,
		/**
		 * 文字
		 */
		TEXT
	}

	/**
	 * faceGetter needs the Context to load drawables; with a null context each face lookup fails
	 * into its catch and yields null.
	 */
	public PartVo(Context con) {
		this.context = con;
	}

	public LinkedHashMap<String, ReplaceVo> getImages() {
		return images;
	}

	public void setImages(LinkedHashMap<String, ReplaceVo> images) {
		this.images = images;
	}

	public Object getEx() {
		return ex;
	}

	public void setEx(Object ex) {
		this.ex = ex;
	}

	public TypePart getTp() {
		return tp;
	}

	public void setTp(TypePart tp) {
		this.tp = tp;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The field keeps the trimmed text, but Html.fromHtml receives the parameter as given after
	 * Utils.ToDBC. Null content throws NullPointerException at trim, and for non-TEXT parts
	 * spanned is left as it was.
	 */
	public void setContentNew(String content) {
		this.content = content.trim();
		if (tp == TypePart.TEXT) {
			spanned = Html.fromHtml(Utils.ToDBC(content), faceGetter, null);
			// The 1.3 is the dip amount by which StickerSpan.draw lifts each face.
			replaceSpaned(spanned,1.3f);
		}
	}

	public SpannableString getSpan() {
		return spanStr;
	}
	
	public Spanned getSpanNew() {
		return spanned;
	}

	// img 标签的 src 为表情的资源ID
	final Html.ImageGetter faceGetter = new Html.ImageGetter() {

		// The img src must be a decimal resource id. A non-numeric src or a missing resource falls
		// into the empty catch, and null is returned. Found drawables are sized to a 24 dip
		// square.
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				int rId = Integer.parseInt(source);
				drawable = context.getResources().getDrawable(rId);
				drawable.setBounds(
						0,
						0,
						Utils.dip2px(HD.DM.density, 24),
						Utils.dip2px(HD.DM.density, 24));
			} catch (Exception e) {

			}
			return drawable;
		}
	};

	// 将表情图片替换为带标签文本的 StickerSpan
	private void replaceSpaned(Spanned spanned,float yoffset) {
		// Only a SpannableStringBuilder can be edited in place; any other Spanned is left as
		// parsed.
		if (spanned instanceof SpannableStringBuilder) {
			// The spans are collected before any edits. Start and end are read for each span as
			// the loop reaches it, because earlier replacements change the offsets that follow.
			ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
					ImageSpan.class);
			for (ImageSpan imageSpan : imageSpans) {
				int start = spanned.getSpanStart(imageSpan);
				int end = spanned.getSpanEnd(imageSpan);
				Drawable d = imageSpan.getDrawable();
				String newMark = null;
				try {
					// Maps the resource id back to its face tag. A non-numeric source or a missing
					// map entry leaves newMark null, and ":D" is used as the text instead.
					int rId = Integer.parseInt(imageSpan.getSource());
					newMark = Face.FaceId4Tag.get(rId);
				} catch (Exception e) {

				}
				SpannableString ss = new SpannableString(
						TextUtils.isEmpty(newMark) ? ":D" : newMark);
				StickerSpan newImageSpan = new StickerSpan(d, 
						ImageSpan.ALIGN_BASELINE, yoffset);
				// The sticker covers the whole tag text, so it draws as one image while the
				// characters underneath stay the tag.
				ss.setSpan(
						newImageSpan,
						0,
						ss.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				((SpannableStringBuilder) spanned).replace(start, end, ss);
			}
		}
	}
	
	/**
	 * Draws its drawable shifted up by a dip offset. It ignores the verticalAlignment argument and
	 * passes ALIGN_BASELINE to ImageSpan.
	 */
	private class StickerSpan extends ImageSpan {

		float mYoffset = 0;
		Drawable mDrawable;
		public StickerSpan(Drawable b, int verticalAlignment, float yoffset) {
			super(b, ALIGN_BASELINE);
			mDrawable = b;
			mYoffset = yoffset;
		}
		
		@Override
		public Drawable getDrawable() {
			return mDrawable;
		}
		
		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			Drawable b = mDrawable;
			// save and restore keep the translation from leaking into later drawing on the canvas.
			canvas.save();
			boolean isHasLetter = false;

			// Aligns the drawable's bottom with the line bottom, then lifts it by mYoffset
			// converted to px. If any letter or digit is present, it lifts further by the font
			// descent. E.g. bottom 60 and drawable bottom 48 give 12; a 4 px offset and a descent
			// of 5 leave 3.
			int transY = bottom - b.getBounds().bottom;
			transY -= Utils.dip2px(HD.DM.density, mYoffset);
			if (mVerticalAlignment == ALIGN_BASELINE) {
				int textLength = text.length();
				// The scan covers the whole text passed in, not only the start to end range.
				for (int i = 0; i < textLength; i++){
					if(Character.isLetterOrDigit(text.charAt(i))){
						isHasLetter = true;
						break;
					}
				}
				if (isHasLetter) {
					transY -= paint.getFontMetricsInt().descent;
				}
			}
			
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
		
	}
	
}
