/*
 * Holds one thread summary from the list responses: id, title, url, forum, counts, poster,
 * pictures, an activity flag and an updateline number. Ids and counts are kept as Strings, while
 * isactivity and updateline are ints that default to 0 when unset. The only logic shown that uses
 * it is BlackboardVo.getUpdateline, which takes the largest updateline across its lists. There is
 * no logic beyond accessors.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * json 实体类
 * 
 */
public class PostThread {

	private String threadid;// 内容ID

	private String title;// 内容标题

	private String thread_url;

	private String forumtitle;// 内容所在版块

	private String titlepicurl;// 内容图片

	/**
	 * As an int, this reads 0 when never set.
	 */
	private int isactivity;// 活动贴标识

	/**
	 * Reply and view counts are Strings, so sorting or adding them needs parsing first.
	 */
	private String replycount;// 回复数

	private String views;// 浏览数

	/**
	 * Forum id as a String here, while ForumVo holds its forumid as an int.
	 */
	private String forumid;// 内容所在版块 ID

	private String postusername;// 发帖人姓名

	/**
	 * Comes paired with postuserpic, in the same way as author_pic and author_pic_filemd5 in
	 * FloorVo.
	 */
	private String postuserpic_filemd5;
	
	private String postuserpic;

	private String postuserid;

	/**
	 * A separate field from titlepicurl; setting one leaves the other unchanged.
	 */
	private String pic;// 首页 图片
	
	// 或参考 发时间/操作成功 时间
	private int updateline;

	/**
	 * BlackboardVo compares these values with less-than and returns the largest one.
	 */
	public int getUpdateline() {
		return updateline;
	}

	public void setUpdateline(int updateline) {
		this.updateline = updateline;
	}

	public String getThreadid() {
		return threadid;
	}

	public void setThreadid(String threadid) {
		this.threadid = threadid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThread_url() {
		return thread_url;
	}

	public void setThread_url(String thread_url) {
		this.thread_url = thread_url;
	}

	public String getForumtitle() {
		return forumtitle;
	}

	public void setForumtitle(String forumtitle) {
		this.forumtitle = forumtitle;
	}

	public String getTitlepicurl() {
		return titlepicurl;
	}

	public void setTitlepicurl(String titlepicurl) {
		this.titlepicurl = titlepicurl;
	}

	public int getIsactivity() {
		return isactivity;
	}

	public void setIsactivity(int isactivity) {
		this.isactivity = isactivity;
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

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getPostusername() {
		return postusername;
	}

	public void setPostusername(String postusername) {
		this.postusername = postusername;
	}

	public String getPostuserpic_filemd5() {
		return postuserpic_filemd5;
	}

	public void setPostuserpic_filemd5(String postuserpic_filemd5) {
		this.postuserpic_filemd5 = postuserpic_filemd5;
	}

	public String getPostuserpic() {
		return postuserpic;
	}

	public void setPostuserpic(String postuserpic) {
		this.postuserpic = postuserpic;
	}

	public String getPostuserid() {
		return postuserid;
	}

	public void setPostuserid(String postuserid) {
		this.postuserid = postuserid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}


}
