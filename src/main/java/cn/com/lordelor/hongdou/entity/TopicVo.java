/*
 * Holds one thread's details: thread and forum ids and titles, the poster's id, the page, reply
 * and view counts, and the floors as a list of FloorVo. All counts are strings, and setPosts
 * stores the list by reference.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.List;

/**
 * 描述：帖子详情实体类（viewthread 的 results）
 */
public class TopicVo {

	private String threadid;// 帖子ID
	private String threadtitle;// 帖子标题
	private String forumid;// 版块ID
	private String forumtitle;// 版块名称
	private String postuserid;// 楼主ID
	/**
	 * Kept as text, so parse it before comparing; as strings "10" sorts before "9".
	 */
	private String pagecount;// 总页数
	private String replycount;// 回复数
	private String views;// 查看数
	private List<FloorVo> posts;// 楼层列表

	public String getThreadid() {
		return threadid;
	}

	public void setThreadid(String threadid) {
		this.threadid = threadid;
	}

	public String getThreadtitle() {
		return threadtitle;
	}

	public void setThreadtitle(String threadtitle) {
		this.threadtitle = threadtitle;
	}

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getForumtitle() {
		return forumtitle;
	}

	public void setForumtitle(String forumtitle) {
		this.forumtitle = forumtitle;
	}

	public String getPostuserid() {
		return postuserid;
	}

	public void setPostuserid(String postuserid) {
		this.postuserid = postuserid;
	}

	public String getPagecount() {
		return pagecount;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public List<FloorVo> getPosts() {
		return posts;
	}

	public void setPosts(List<FloorVo> posts) {
		this.posts = posts;
	}
}
