/*
 * Holds one stored login: user id, name, encrypted password, login time and the two sso cookie
 * values. ActivityLogin fills it and updates the first stored record rather than adding another.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：登录账号实体类，由 FinalDb 存于 account.db
 * 两个 SSO 值都不为空时视为已登录，注销时置空而不删除记录
 */
public class AccountVo {

	/**
	 * Left at 0 on new objects; ActivityLogin stores those with saveBindId.
	 */
	private int id;// 主键，自增
	private String uid;// 用户ID
	private String username;// 用户名
	private String psw;// 加密后的密码
	private long date;// 登录时间（毫秒）
	private String sso_auth;// 登录凭证 sso_auth 的 Set-Cookie 值
	private String sso_client;// 登录凭证 sso_client 的 Set-Cookie 值

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSso_auth() {
		return sso_auth;
	}

	public void setSso_auth(String sso_auth) {
		this.sso_auth = sso_auth;
	}

	public String getSso_client() {
		return sso_client;
	}

	public void setSso_client(String sso_client) {
		this.sso_client = sso_client;
	}
}
