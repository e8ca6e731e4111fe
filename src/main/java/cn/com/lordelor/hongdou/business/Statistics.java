/*
 * Reports app events to MobclickAgent. Most methods pack their arguments into a HashMap of string
 * attributes and send them under a fixed event id, while countReplyOK and countSubmitOK send bare
 * events. getInst creates one shared instance on first use and returns it afterwards.
 */
package cn.com.lordelor.hongdou.business;

import android.text.TextUtils;

import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.entity.TopicVo;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Statistics {
	private static Statistics instance = null;

	public static Statistics getInst() {
		if (null == instance) {
			instance = new Statistics();
		}
		return instance;
	}

	// 帖子浏览成功
	public void countTopicViewOK(TopicVo vo) {
		HashMap<String, String> threadInfo = new HashMap<String, String>();
		// The numeric thread id is turned into a string because every attribute value in the map
		// is a String.
		threadInfo.put("threadId", String.valueOf(vo.getThreadid()));
		threadInfo.put("threadTitle", vo.getThreadtitle());
		threadInfo.put("fourmId", vo.getForumid());
		threadInfo.put("fourmNm", vo.getForumtitle());
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_SucView", threadInfo);
	}

	// 统计黑板报
	public void countBlackBoard(String title, String id) {
		HashMap<String, String> bbInfo = new HashMap<String, String>();
		// Blackboard events reuse the threadTitle and threadId keys of topic views, under a
		// different event id.
		bbInfo.put("threadTitle", title);
		bbInfo.put("threadId", id);
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_Blackboard", bbInfo);
	}

	// 论坛列表查看
	public void countForumView(String forumid, String forumNm) {
		HashMap<String, String> forumInfo = new HashMap<String, String>();
		forumInfo.put("forumNm", forumNm);
		forumInfo.put("forumId", forumid);
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_TryInForum", forumInfo);
	}

	// 论坛列表查看成功
	public void countForumViewOk(String forumid, String forumNm) {
		HashMap<String, String> forumInfo = new HashMap<String, String>();
		forumInfo.put("forumNm", forumNm);
		forumInfo.put("forumId", forumid);
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_SucInForum", forumInfo);
	}

	// 统计图酷的不同类型
	public void countTukuType(String type) {
		HashMap<String, String> typeInfo = new HashMap<String, String>();
		typeInfo.put("type", type);
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_Tuku_Type", typeInfo);
	}

	// 统计回帖
	public void countReplyOK() {
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_Reply");
	}

	// 统计发帖
	public void countSubmitOK() {
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_Submit");
	}

	// 统计启动页展示
	public void countSplash(String comment) {
		HashMap<String, String> typeInfo = new HashMap<String, String>();
		typeInfo.put("comment", comment);
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_Splash", typeInfo);
		
	}

	//统计服务器请求
	public void countRequest(String event) {
		// A null or empty event name sends nothing.
		if(!TextUtils.isEmpty(event)){
			HashMap<String, String> typeInfo = new HashMap<String, String>();
			typeInfo.put("interface", event);
			MobclickAgent.onEvent(HD.Con, "UM_Evnt_Request", typeInfo);
		}
	}
	
	//统计上传图片
	public void countPicUpload() {
		HashMap<String, String> typeInfo = new HashMap<String, String>();
		// Uploads are counted under the same request event as countRequest, with "Event_Upload" as
		// the interface attribute, so they appear alongside server requests.
		typeInfo.put("interface", "Event_Upload");
		MobclickAgent.onEvent(HD.Con, "UM_Evnt_Request", typeInfo);
	}
}
