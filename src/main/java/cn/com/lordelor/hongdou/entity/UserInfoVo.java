/*
 * User-centre profile: id and name, a gender code, two currency counts and experience as ints,
 * plus the nested SignInfoVo sign-in details.
 */
package cn.com.lordelor.hongdou.entity;

/**
 * 描述：用户中心信息实体类
 */
public class UserInfoVo {

	private String userid;// 用户ID
	private String username;// 用户名
	/**
	 * Any value other than 1, including the default 0, is not the male code.
	 */
	private int gender;// 性别，1为男
	private int money;// 绿豆
	private int goldenmoney;// 金豆
	private int expoint;// 经验
	private SignInfoVo signin_info;// 签到信息

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getGoldenmoney() {
		return goldenmoney;
	}

	public void setGoldenmoney(int goldenmoney) {
		this.goldenmoney = goldenmoney;
	}

	public int getExpoint() {
		return expoint;
	}

	public void setExpoint(int expoint) {
		this.expoint = expoint;
	}

	public SignInfoVo getSignin_info() {
		return signin_info;
	}

	public void setSignin_info(SignInfoVo signin_info) {
		this.signin_info = signin_info;
	}
}
