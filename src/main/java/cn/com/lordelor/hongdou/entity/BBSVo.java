/*
 * Pairs a forum name with its string id, with no logic beyond accessors.
 */
package cn.com.lordelor.hongdou.entity;

public class BBSVo {

	private String forumnm;

	private String id;

	public String getForumnm() {
		return forumnm;
	}

	public void setForumnm(String forumnm) {
		this.forumnm = forumnm;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
