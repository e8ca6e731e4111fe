/*
 * Holds the three quote strings of a restructured reply: quotefrom, quotemsg and quotesend. It
 * serves as RestorVo's quote, with accessors only.
 */
package cn.com.lordelor.hongdou.entity;

public class QuoteRestorVo {
	private String quotefrom;
	private String quotemsg;
	private String quotesend;
	public String getQuotefrom() {
		return quotefrom;
	}
	public void setQuotefrom(String quotefrom) {
		this.quotefrom = quotefrom;
	}
	public String getQuotemsg() {
		return quotemsg;
	}
	public void setQuotemsg(String quotemsg) {
		this.quotemsg = quotemsg;
	}
	public String getQuotesend() {
		return quotesend;
	}
	public void setQuotesend(String quotesend) {
		this.quotesend = quotesend;
	}
	
}
