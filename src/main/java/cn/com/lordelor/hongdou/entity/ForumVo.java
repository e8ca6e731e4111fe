/*
 * Holds one page of a forum listing: title, id, total page count and the thread, focus picture and
 * highlighted thread lists. There is no logic beyond accessors.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.List;

/**
 * 描述：版块实体类
 */
public class ForumVo {

	/**
	 * Int fields default to 0 when never set, unlike the lists, which stay null.
	 */
	private int totalpage;// 总页码

	private String forumtitle;// 版块名称

	/**
	 * The forum id is an int here, while PostThread and BBSVo keep forum ids as Strings, so
	 * comparing them needs a conversion.
	 */
	private int forumid;// 版块ID

	private List<PostThread> threads;// 版块内容

	private List<PostThread> pics;// 焦点图

	private List<PostThread> bold_thread;// 版块精华

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public String getForumtitle() {
		return forumtitle;
	}

	public void setForumtitle(String forumtitle) {
		this.forumtitle = forumtitle;
	}

	public int getForumid() {
		return forumid;
	}

	public void setForumid(int forumid) {
		this.forumid = forumid;
	}

	public List<PostThread> getThreads() {
		return threads;
	}

	public void setThreads(List<PostThread> threads) {
		this.threads = threads;
	}

	public List<PostThread> getPics() {
		return pics;
	}

	public void setPics(List<PostThread> pics) {
		this.pics = pics;
	}

	public List<PostThread> getBold_thread() {
		return bold_thread;
	}

	public void setBold_thread(List<PostThread> bold_thread) {
		this.bold_thread = bold_thread;
	}
}
