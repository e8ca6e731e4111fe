/*
 * An EditText that shows text marks as images by laying ImageSpans over them, so the text still
 * holds the marks, which EditBox reads back into post text. updateBitmap() scans for ^digits^
 * marks and uses the digits as a drawable resource id. The other methods insert a given Drawable
 * or Bitmap at the cursor, or lay it over every match of a pattern. All of them edit the box's
 * Editable in place except insertIcon, which sets new text.
 */
package cn.com.lordelor.hongdou.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.brisarex.utils.LogcatUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.HD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextExt extends EditText {
	/**
	 * Kept for building the bitmap ImageSpans.
	 */
	private Context mContext;
	
	public EditTextExt(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public EditTextExt(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Appends the word [smile] and spans the resource drawable, at its own size, over it. Spans
	 * already in the text are not carried over, because the new SpannableString starts from a
	 * plain String.
	 */
	public void insertIcon(int id){
	    SpannableString ss = new SpannableString(getText().toString() + "[smile]");
	    Drawable d = getResources().getDrawable(id);      
	    d.setBounds( 0 , 0 , d.getIntrinsicWidth(), d.getIntrinsicHeight());      
	    ImageSpan span = new ImageSpan(d , ImageSpan.ALIGN_BASELINE);      
	    ss.setSpan(span , getText().length() , getText().length() + "[smile]".length() , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);      
	    setText(ss);
	}
	
	/**
	 * The span covers the whole mark, so the mark stays in the text behind the picture. A negative
	 * selection start, meaning no cursor, appends instead.
	 */
	public void insertDrawable(Drawable d, String mark){
	    ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
	    SpannableString ss = new SpannableString(mark);      
	    ss.setSpan(imageSpan, 0, mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    Editable editable = this.getEditableText();
	    int selectedIndex = this.getSelectionStart();
	    LogcatUtils.e("", String.valueOf(selectedIndex));
	    ss.getSpans(0, ss.length(), ImageSpan.class);
	    if(selectedIndex < 0)
	    	editable.append(ss);
	    else
	    	editable.insert(selectedIndex, ss);

	}
	
	/**
	 * mark is compiled as a regular expression. Each match is replaced by the literal mark under
	 * the span, using offsets from a snapshot of the text.
	 */
	public void updateBitmap(Drawable replaceDrawable, String mark){
	    Editable text = this.getText();
	    Pattern pattern = Pattern.compile(mark);
	    Matcher matcher = pattern.matcher(text.toString());

        while (matcher.find()) {
            SpannableString ss = new SpannableString(mark);
            ss.setSpan(new ImageSpan(replaceDrawable , ImageSpan.ALIGN_BOTTOM), 0,
                    mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.replace(matcher.start(), matcher.end(), ss, 0, ss.length());
        }
	}
	
	/**
	 * Digits that are not an int or not a drawable id are left as plain text, and each icon is
	 * drawn 24 dp square. The replacement is the same mark text, so lengths do not change and the
	 * positions from the snapshot stay valid.
	 */
	public void updateBitmap(){
	    Editable text = this.getText();
	    Pattern p = Pattern.compile("(\\^)(\\d+)(\\^)");
	    final Matcher matcher = p.matcher(text.toString());
	    while (matcher.find()) {
	    	String mark = matcher.group();
	    	int resId = 0;
	    	Drawable d=null;
	    	String idStr = mark.replace("^", "");
	    	try{
	    		resId = Integer.parseInt(idStr);
	    		d = getResources().getDrawable(resId);
	    		d.setBounds( 0 , 0 ,Utils.dip2px(HD.DM.density, 24), Utils.dip2px(HD.DM.density, 24));
	    	}catch(NumberFormatException | Resources.NotFoundException e){
	    		continue;
	    	}
            SpannableString ss = new SpannableString(mark);
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0,
                    mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.replace(matcher.start(), matcher.end(), ss, 0, ss.length());
        }
	}
	
	public void updateBitmap(Bitmap replaceBitmap, String mark, String newMark){
	    Editable text = this.getText();
	    Pattern pattern = Pattern.compile(mark);
	    final Matcher matcher = pattern.matcher(text.toString());
	    // Each replacement moves the later matches by the change in length.
	    int shift = 0;

        while (matcher.find()) {
            SpannableString ss = new SpannableString(newMark);
            ss.setSpan(new ImageSpan(mContext, replaceBitmap , ImageSpan.ALIGN_BOTTOM), 0,
            		newMark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.replace(matcher.start() + shift, matcher.end() + shift, ss, 0, ss.length());
            // Example: a 5-character match replaced by a 3-character newMark adds -2, so the next
            // match is replaced 2 characters earlier than where it was found in the snapshot.
            shift += newMark.length() - (matcher.end() - matcher.start());
        }
	}
	
	/**
	 * Works like insertDrawable but wraps a Bitmap with the stored context.
	 */
	public void insertBitmap(Bitmap bitmap, String mark){
	    ImageSpan imageSpan = new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BOTTOM);
	    SpannableString ss = new SpannableString(mark);      
	    ss.setSpan(imageSpan, 0, mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    Editable editable = this.getEditableText();
	    int selectedIndex = this.getSelectionStart();
	    LogcatUtils.e("", String.valueOf(selectedIndex));
	    ss.getSpans(0, ss.length(), ImageSpan.class);
	    if(selectedIndex < 0)
	    	editable.append(ss);
	    else
	    	editable.insert(selectedIndex, ss);
	}
}
