/*
 * One block of draft content: an int type and a content string whose meaning depends on that type.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：草稿内容块，type 为1是文字，否则为图片路径或地址
 */
public class RestoreContent {

	private int type;// 内容类型
	private String content;// 文字或图片

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
