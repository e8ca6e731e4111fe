/*
 * Pairs an emoticon image resource with its text tag; toString is the only way to read the tag.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：表情实体类，表情图片资源ID与其文字标签
 */
public class FaceVo {

	private int resId;// 表情图片资源ID
	private String tag;// 表情标签，如 :D

	public FaceVo(int resId, String tag) {
		this.resId = resId;
		this.tag = tag;
	}

	public int getResId() {
		return resId;
	}

	/**
	 * 以标签作为表情的标识（适配器据此生成 itemId）
	 */
	@Override
	public String toString() {
		return tag;
	}
}
