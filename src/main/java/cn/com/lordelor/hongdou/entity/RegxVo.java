/*
 * Pairs a regular expression with an int threadindex; threadindex is 0 and regx null until set.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * URL_CONTENT 匹正则
 */
public class RegxVo {

	// 楼层数
	private int threadindex;
	// 正则 表达式
	private String regx;

	public String getRegx() {
		return regx;
	}

	public void setRegx(String regx) {
		this.regx = regx;
	}

	public int getThreadindex() {
		return threadindex;
	}

	public void setThreadindex(int threadindex) {
		this.threadindex = threadindex;
	}

}
