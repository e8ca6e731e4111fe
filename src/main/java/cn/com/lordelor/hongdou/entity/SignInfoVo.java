/*
 * Mutable holder of sign-in figures: four int counters, an int flag and an update time kept as
 * text, each read and written only through a plain getter and setter with no checks.
 */
package cn.com.lordelor.hongdou.entity;

public class SignInfoVo {
	private int add_num;
	private int continue_num;
	private int total_num;
	private int total_ld;
	/**
	 * Kept as an int rather than a boolean, so any value can be stored; nothing here gives meaning
	 * to particular values.
	 */
	private int issignin;

	public int getAdd_num() {
		return add_num;
	}

	public void setAdd_num(int add_num) {
		this.add_num = add_num;
	}

	public int getContinue_num() {
		return continue_num;
	}

	public void setContinue_num(int continue_num) {
		this.continue_num = continue_num;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	/**
	 * Stored exactly as given; the class does no date parsing or formatting of this text.
	 */
	private String updatetime;

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getTotal_ld() {
		return total_ld;
	}

	public void setTotal_ld(int total_ld) {
		this.total_ld = total_ld;
	}

	public int getIssignin() {
		return issignin;
	}

	public void setIssignin(int issignin) {
		this.issignin = issignin;
	}

}
