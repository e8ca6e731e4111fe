/*
 * Holds one private message: its ids, the sending user, title, reply title, body, time line and
 * quote. Every scalar value, including ids, the read flag and the time, is kept as a String with
 * no conversion, so numeric checks need parsing. floors carries the message split into Msg entries
 * under int keys. There is no logic beyond accessors, so each field is null until its setter runs.
 */
package cn.com.lordelor.hongdou.entity;

import android.util.SparseArray;

/**
 * 私信页实体类
 */
public class MsgVo {

	/**
	 * 私信ID
	 */
	private String pmid;
	
	/**
	 * 发件箱ID
	 */
	private String pmtextid;
	
	/**
	 * 用户ID 
	 */
	private String userid;
	
	/**
	 * 信箱ID
	 */
	private String folderid;
	
	/**
	 * 已查看
	 */
	private String messageread;
	
	/**
	 * 来自用户ID
	 */
	private String fromuserid;
	
	/**
	 * 来自用户名
	 */
	private String fromusername;
	
	/**
	 * 私信标题
	 */
	private String title;
	
	/**
	 * 回复标题
	 */
	private String replytitle;

	
	/**
	 * 私信内容
	 */
	private String message;
	
	/**
	 * Like every other scalar here it is stored as a String, and nothing in this class reads it.
	 */
	private String globalpm;
	
	/**
	 * 最后回复时间
	 */
	private String dateline;
	
	/**
	 * 引用信息
	 */
	private String quote;
	
	/**
	 * 私信内容
	 */
	private SparseArray<Msg> floors;

	/**
	 * pmid is the value that identifies one message, and it is held as a String.
	 */
	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public String getPmtextid() {
		return pmtextid;
	}

	public void setPmtextid(String pmtextid) {
		this.pmtextid = pmtextid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFolderid() {
		return folderid;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	/**
	 * The read flag is a String, not a boolean, so its meaning depends on the text the server
	 * sends.
	 */
	public String getMessageread() {
		return messageread;
	}

	public void setMessageread(String messageread) {
		this.messageread = messageread;
	}

	public String getFromuserid() {
		return fromuserid;
	}

	public void setFromuserid(String fromuserid) {
		this.fromuserid = fromuserid;
	}

	public String getFromusername() {
		return fromusername;
	}

	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGlobalpm() {
		return globalpm;
	}

	public void setGlobalpm(String globalpm) {
		this.globalpm = globalpm;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	/**
	 * SparseArray keys need not be contiguous, so walk the floors with size() and valueAt(i). The
	 * setter comes before the getter here, but they form an ordinary pair.
	 */
	public void setFloors(SparseArray<Msg> floors) {
		this.floors = floors;
	}

	public SparseArray<Msg> getFloors() {
		return floors;
	}

	/**
	 * Unlike FloorVo, which holds QuoteVo objects, the quote here is a plain String.
	 */
	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getReplytitle() {
		return replytitle;
	}

	public void setReplytitle(String replytitle) {
		this.replytitle = replytitle;
	}
}
