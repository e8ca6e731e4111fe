/*
 * Prepares messages for display by running three steps on each MsgVo in order. dateFormat rewrites
 * its dateline, extract splits the body into numbered floors of quoted and reply text with face
 * images as spans, and buildQuote gives it a quote string and a reply title. extract and
 * buildQuote both read the raw message, so the changed dateline does not affect them. The tags
 * buildQuote writes use the same [QUOTE=name]...[/QUOTE] form that extract parses.
 */
package cn.com.lordelor.hongdou.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import cn.com.brisarex.utils.LogcatUtils;
import cn.com.lordelor.hongdou.constant.Face;
import cn.com.lordelor.hongdou.entity.Msg;
import cn.com.lordelor.hongdou.entity.MsgVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明：消息对象的管理
 */
public class MsgMgr {
	private final String startTag = "[QUOTE=";
	private final String endTag = "[/QUOTE]";
	private Context context;

	public MsgMgr(Context con) {
		context = con;
	}

	public void buileFloor(List<MsgVo> vos) {
		if (null == vos) {
			return;
		}
		for (MsgVo msgVo : vos) {
			dateFormat(msgVo);// 格式化时间
			extract(msgVo, msgVo.getMessage());// 解析消息内容
			buildQuote(msgVo);// 生成引用对象
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void dateFormat(MsgVo msgVo) {
		try {
			String date = msgVo.getDateline();
			// dateline为时间秒
			long datelon = Long.valueOf(date);

			// 仅显示年月日
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Dateline is in seconds, so it is scaled to milliseconds: "86400" becomes 86400000
			// ms, which is 1970-01-02 in UTC. A non-numeric dateline throws NumberFormatException
			// and is left unchanged.
			String dateStr = formatter.format(new Date(datelon * 1000));
			msgVo.setDateline(dateStr);
		} catch (NumberFormatException e) {
		}
	}

	// 解析“回复”和“引用”内容
	private void extract(MsgVo vo, String msg) {
		// Any exception while parsing is swallowed, and the vo's floors stay as they were.
		try {
			if (!TextUtils.isEmpty(msg)) {
				// 将HTML转为纯文本
				String s = Html.fromHtml(msg).toString();

				SparseArray<Msg> floors = new SparseArray<Msg>();

				// 有引用
				if (s.indexOf(endTag) != -1) {
					// Floors are numbered from 1, innermost quote first. For
					// "[QUOTE=a]x[QUOTE=b]y[/QUOTE][/QUOTE]z", floor 1 is (b, y), floor 2 is (a,
					// x) once that quote is cut out, and floor 3 is (sender, z).
					int index = 1;
					// 只要存在引用，就进行循环
					while (s.indexOf(endTag) != -1) {
						// 直到引用的结束的位置
						int end = s.indexOf(endTag);
						// 找到该引用开始的位置
						int start = s.lastIndexOf(startTag, end);
						// A closing tag with no opening tag before it ends parsing, and the rest
						// of the text, tags included, becomes the reply floor.
						if (start == -1)
							break;

						// 截取从[QUOTE=到[/QUOTE]的完整引用
						String quote = s.substring(start, end + endTag.length());
						// 取回复人
						String quoteFrom = quote.substring(quote.indexOf("=") + 1,
								quote.indexOf("]"));
						// 取回复内容
						String quoteMsg = quote.substring(quote.indexOf("]") + 1,
								quote.lastIndexOf("["));

						// 换表情
						floors.put(index, new Msg(quoteFrom, replaceFace(quoteMsg.trim())));

						// 去掉引用
						s = s.replace(quote, "");

						index++;
					}
					// 剩下的就是回复
					if (!TextUtils.isEmpty(s)) {
						// Only a fully empty remainder is skipped; whitespace alone still yields a
						// floor with empty text.
						floors.put(index, new Msg(vo.getFromusername(), replaceFace(s.trim())));
					}
					vo.setFloors(floors);
				} 
				// 仅有回复
				else {
					floors.put(1, new Msg(vo.getFromusername(), replaceFace(s.trim())));
					vo.setFloors(floors);
				}
			}
		} catch (Exception e) {
		}
	}

	// 创建消息的引用
	private void buildQuote(MsgVo mvo) {
		StringBuilder sb = new StringBuilder();
		// 为防止引用中已含有引用，故需解析
		// A message without a body, which extract allows, quotes as empty text.
		String messageEscape = TextUtils.isEmpty(mvo.getMessage()) ? ""
				: Html.fromHtml(mvo.getMessage()).toString();
		LogcatUtils.e("", messageEscape);
		// The quote wraps the whole message as plain text, including any quotes it already holds,
		// so a reply that quotes it nests them one level deeper.
		sb.append(startTag).append(mvo.getFromusername()).append("]")
				.append(messageEscape).append(endTag);

		mvo.setQuote(sb.toString());

		// The "回复: " prefix is added once; a title that already starts with it is reused as is.
		if (!mvo.getTitle().startsWith("回复: ")) {
			mvo.setReplytitle("回复: " + mvo.getTitle());
		} else {
			mvo.setReplytitle(mvo.getTitle());
		}
	}

	// 将内容中的表情转化为对应的表情图片
	private SpannableString replaceFace(String msg) {
		// Each [img]...[/img] match sets msg to its inner text, so after the loop msg holds the
		// inner text of the last match: "a [img]x[/img] [img]y[/img]" becomes "y". The matcher
		// keeps scanning the original string.
		Pattern p = Pattern.compile("(\\[img\\])(.*?)(\\[/img\\])");
		Matcher m = p.matcher(msg);
		while (m.find()){
			msg = m.group(2);
		}
		SpannableString spanStr = new SpannableString(msg);
		// The face table is scanned only when the text contains ':' or ';'.
		if (!TextUtils.isEmpty(msg) && (msg.contains(":") || msg.contains(";"))) {
			// 在字串中查找是否存在表情字串
			Iterator<Map.Entry<String, Integer>> iter = Face.FaceTag4Id.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();

				int start = 0;
				while (start != -1) {
					// The search resumes one character past each hit rather than past the key.
					// Overlapping occurrences therefore each get their own ImageSpan, sized to the
					// drawable's intrinsic size.
					start = msg.indexOf(key, start);
					if (start != -1) {// 存在
						// 获得key对应的表情id
						Integer id = entry.getValue();
						// 获取表情图片
						Drawable d = context.getResources().getDrawable(id);
						d.setBounds(0, 0, d.getIntrinsicWidth(),
								d.getIntrinsicHeight());
						// Span图片
						ImageSpan span = new ImageSpan(d,
								ImageSpan.ALIGN_BASELINE);
						// 替换原字符串
						spanStr.setSpan(span, start, start + key.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// 继续向后查找
						start = start + 1;
					}
				}
			}
		}
		return spanStr;
	}
}
