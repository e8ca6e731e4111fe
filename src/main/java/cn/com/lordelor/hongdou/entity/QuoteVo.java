/*
 * Quoted floor data: the original poster's name and raw message, plus spanStr. spanStr starts as
 * null and stays null until set, because nothing here derives it from message.
 */
package cn.com.lordelor.hongdou.entity;

import android.text.SpannableString;

/**
 * 描述：楼层引用实体类（楼层的 quote_array）
 */
public class QuoteVo {

	private String username;// 原楼用户名
	private String message;// 原楼内容

	/**
	 * 由 message 转换出的显示内容（含表情），不是接口数据
	 */
	private SpannableString spanStr;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public SpannableString getSpanStr() {
		return spanStr;
	}

	public void setSpanStr(SpannableString spanStr) {
		this.spanStr = spanStr;
	}
}
