/*
 * One saved draft: author, save time, content json, target thread and forum, title and quote. id
 * has only a getter here, so code can compare it with -1 to tell whether a draft has been saved
 * yet.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：草稿实体类，由 FinalDb 存于 draft.db
 */
public class DraftVo {

	/**
	 * 主键，自增。-1 表示尚未保存，保存后由 saveBindId 填入
	 */
	private int id = -1;
	private String userid;// 作者ID
	/**
	 * Kept as formatted text rather than a timestamp.
	 */
	private String date;// 保存时间 MM-dd HH:mm
	private String json;// 内容（RestorVo 的 json）
	private String threadid;// 回复的帖子ID，为空则是新帖
	private String forumid;// 版块ID
	private String forumnm;// 版块名称
	private String title;// 标题
	private String quote;// 引用内容

	public int getId() {
		return id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getThreadid() {
		return threadid;
	}

	public void setThreadid(String threadid) {
		this.threadid = threadid;
	}

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getForumnm() {
		return forumnm;
	}

	public void setForumnm(String forumnm) {
		this.forumnm = forumnm;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}
}
