/*
 * Holds the pinned and regular thread lists of the blackboard response and derives the newest
 * updateline across both lists.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.ArrayList;

/**
 * 描述：URL_BLACKBOARD json 实体类
 */
public class BlackboardVo {

	private ArrayList<PostThread> top_threads;

	private ArrayList<PostThread> threads;

	public ArrayList<PostThread> getTop_threads() {
		return top_threads;
	}

	public void setTop_threads(ArrayList<PostThread> top_threads) {
		this.top_threads = top_threads;
	}

	public ArrayList<PostThread> getThreads() {
		return threads;
	}

	public void setThreads(ArrayList<PostThread> threads) {
		this.threads = threads;
	}

	/**
	 * 返回所有帖子中最大的 updateline
	 */
	public int getUpdateline() {
		// Starting at 0 means empty lists, or only non-positive values, return 0; e.g. top_threads
		// values 5 and 9 plus threads value 7 give 9. Both lists must be set, or the loops throw
		// NullPointerException.
		int updateline = 0;
		// 遍历比较取得最大值
		for (PostThread post : top_threads)
			if (updateline < post.getUpdateline())
				updateline = post.getUpdateline();

		for (PostThread post : threads)
			if (updateline < post.getUpdateline())
				updateline = post.getUpdateline();
		return updateline;
	}

}
