/*
 * Pairs a picture address with the string it replaces in a floor's reply text; accessors only,
 * both null until set.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 楼层回复图片参数实体类
 * 
 */
public class FloorImgVo {
	/**
	 * 替换字符串
	 */
	private String replace_str;
	/**
	 * 图片地址
	 */
	private String picurl;

	public String getReplace_str() {
		return replace_str;
	}

	public void setReplace_str(String replace_str) {
		this.replace_str = replace_str;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

}
