/*
 * Holds two groupings of thread types: a base list of untyped rows, and a list of SubOtherForumVo
 * entries that each pair a forumid text with its own list of untyped rows. Nothing checks the
 * shape or content of the rows.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.ArrayList;

public class SubForumVo {
	/**
	 * Inner lists hold plain Objects, so callers must check and cast each element themselves.
	 */
	private ArrayList<ArrayList<Object>> base_threadtype;
	private ArrayList<SubOtherForumVo> othre_threadtype;

	public ArrayList<ArrayList<Object>> getBase_threadtype() {
		return base_threadtype;
	}

	public void setBase_threadtype(ArrayList<ArrayList<Object>> base_threadtype) {
		this.base_threadtype = base_threadtype;
	}

	public ArrayList<SubOtherForumVo> getOthre_threadtype() {
		return othre_threadtype;
	}

	public void setOthre_threadtype(ArrayList<SubOtherForumVo> othre_threadtype) {
		this.othre_threadtype = othre_threadtype;
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing SubForumVo instance (outer.new
	 * SubOtherForumVo()).
	 */
	public class SubOtherForumVo {
		private String forumid;
		private ArrayList<ArrayList<Object>> threadtype;

		public String getForumid() {
			return forumid;
		}

		public void setForumid(String forumid) {
			this.forumid = forumid;
		}

		public ArrayList<ArrayList<Object>> getThreadtype() {
			return threadtype;
		}

		public void setThreadtype(ArrayList<ArrayList<Object>> threadtype) {
			this.threadtype = threadtype;
		}
	}
}
