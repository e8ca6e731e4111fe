/*
 * Wraps a single quote string with a getter and setter.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：引用内容实体类，格式为 [QUOTE=用户名]内容[/QUOTE]
 */
public class QuoteTmpVo {

	private String quote_text;// 引用文本

	public String getQuote_text() {
		return quote_text;
	}

	public void setQuote_text(String quote_text) {
		this.quote_text = quote_text;
	}
}
