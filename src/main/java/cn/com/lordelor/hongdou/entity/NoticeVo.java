/*
 * Plain record for a notice: numeric id, title, HTML body, linked thread id and the limit text.
 * limit stays as one raw slash-separated string, and nothing here splits it or compares versions.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：运营通告实体类（在线参数 Notice）
 */
public class NoticeVo {

	private int id;// 通告ID
	private String title;// 标题
	private String content;// 内容，HTML
	private String threadid;// 关联帖子ID
	private String limit;// 不显示通告的版本，以/分隔

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThreadid() {
		return threadid;
	}

	public void setThreadid(String threadid) {
		this.threadid = threadid;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
