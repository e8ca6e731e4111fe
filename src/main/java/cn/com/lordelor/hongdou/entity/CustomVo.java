/*
 * Groups three PostThread lists from one response: focus pictures, highlighted threads and the
 * plain list. There is no logic beyond accessors, and each list stays null until it is set.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.List;

public class CustomVo {

	/**
	 *  焦点图
	 */
	private List<PostThread> pics;

	/**
	 * 热门
	 */
	private List<PostThread> bold_thread;
	
	/**
	 * 列表
	 */
	private List<PostThread> threads;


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

	public List<PostThread> getThreads() {
		return threads;
	}

	public void setThreads(List<PostThread> threads) {
		this.threads = threads;
	}
}
