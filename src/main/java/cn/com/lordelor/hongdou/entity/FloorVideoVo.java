/*
 * Describes one video in a floor reply: the string it replaces in the text, the video address and
 * a thumbnail address.
 */
package cn.com.lordelor.hongdou.entity;

public class FloorVideoVo {

	/**
	 * Plays the same role as FloorImgVo's replace_str.
	 */
	private String replace_str;
	/**
	 * 视频地址
	 */
	private String vurl;
	/**
	 * 缩略图地址
	 */
	private String thumbnail;

	public String getReplace_str() {
		return replace_str;
	}

	public void setReplace_str(String replace_str) {
		this.replace_str = replace_str;
	}

	public String getVurl() {
		return vurl;
	}

	public void setVurl(String vurl) {
		this.vurl = vurl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

}
