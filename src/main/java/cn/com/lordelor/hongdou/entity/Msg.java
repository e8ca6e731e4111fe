/*
 * Immutable pair of a sender name and styled text, set once in the constructor and never changed,
 * since there are no setters.
 */
package cn.com.lordelor.hongdou.entity;

import android.text.SpannableString;

/**
 * 描述：私信中的一层内容（引用或正文），保留表情的 ImageSpan
 */
public class Msg {

	private String from;// 发送人
	private SpannableString msg;// 内容

	public Msg(String from, SpannableString msg) {
		this.from = from;
		this.msg = msg;
	}

	public String getFrom() {
		return from;
	}

	public SpannableString getMsg() {
		return msg;
	}
}
