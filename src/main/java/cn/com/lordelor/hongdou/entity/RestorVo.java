/*
 * Holds a restructured content response: a title, a QuoteRestorVo quote and an ordered list of
 * RestoreContent entries. Accessors only; all null until set.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.ArrayList;

/**
 * URL_CONTENT 重构 json 实体类
 * 
 */
public class RestorVo {

	private String title;
	
	private QuoteRestorVo quote;

	private ArrayList<RestoreContent> content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public QuoteRestorVo getQuote() {
		return quote;
	}

	public void setQuote(QuoteRestorVo quote) {
		this.quote = quote;
	}

	public ArrayList<RestoreContent> getContent() {
		return content;
	}

	public void setContent(ArrayList<RestoreContent> content) {
		this.content = content;
	}

}
