/*
 * One picture-library category: grid slot, name, cover image and the address of its picture list.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：图库分类实体类
 */
public class TukuVo {

	/**
	 * 0 is also the default for an unset int, so a category with no position set lands in the
	 * first slot instead of being hidden.
	 */
	private int position;// 格子位置 0-11，-1为不显示
	private String typeNm;// 分类名称
	private String picUrl;// 分类图片
	private String url;// 分类图片列表地址

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTypeNm() {
		return typeNm;
	}

	public void setTypeNm(String typeNm) {
		this.typeNm = typeNm;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
