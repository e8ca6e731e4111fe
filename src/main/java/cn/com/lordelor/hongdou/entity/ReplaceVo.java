/*
 * Describes one replaceable item in reply text, such as a face, image or video. setUrl sorts a
 * picture address into a face id or a plain address.
 */
package cn.com.lordelor.hongdou.entity;

import cn.com.lordelor.hongdou.constant.Face;

/**
 * 描述：url替换号实体类
 * 
 */
public class ReplaceVo {
	/**
	 * 表情资源ID
	 */
	private int faceId;

	private String picurl;
	private String photo;
	private String thumb;
	private String replace;

	public enum TypeURL {
		FACE,IMAGE,VIDEO;
	}

	/**
	 * Defaults to IMAGE, so an object never passed through setUrl or setTpye reports IMAGE.
	 */
	private TypeURL tu = TypeURL.IMAGE; 

	public TypeURL getTpye() {
		return tu;
	}

	public void setTpye(TypeURL tu) {
		this.tu = tu;
	}
	
	public int getFaceId() {
		return faceId;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public String getPicurl() {
		return picurl;
	}

	// 地址匹配到表情时记为表情，否则按给定类型保存
	public void setUrl(String pic,TypeURL type) {
		// The first key of Face.MapKey found in pic wins, and the method returns at once, leaving
		// photo unset for faces. Each MapKey key must exist in FaceUrl4Id, or unboxing the null
		// Integer throws NullPointerException. A null pic also throws.
		for (String key : Face.MapKey) {
			if (pic.contains(key)) {
				tu = TypeURL.FACE;
				picurl = key;
				faceId = Face.FaceUrl4Id.get(key);
				return;
			}
		}
		tu = type;
		picurl = pic;
		photo = pic;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String pic) {
		this.photo = pic;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
