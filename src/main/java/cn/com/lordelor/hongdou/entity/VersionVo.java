/*
 * Plain data holder for update information: two int flags, a version name and int code, an address
 * and a log text, each reached only through a getter and setter with no checks or defaults beyond
 * null and zero.
 */
package cn.com.lordelor.hongdou.entity;

public class VersionVo {
	/**
	 * Both flags are plain ints; this class treats no value specially and leaves their meaning to
	 * callers.
	 */
	private int isforce;
	private int alway;
	private String update_log;
	private String address;	
	private String version_name;
	private int version_code;
	public int getIsforce() {
		return isforce;
	}
	public void setIsforce(int isforce) {
		this.isforce = isforce;
	}
	public int getAlway() {
		return alway;
	}
	public void setAlway(int alway) {
		this.alway = alway;
	}
	public String getUpdate_log() {
		return update_log;
	}
	public void setUpdate_log(String update_log) {
		this.update_log = update_log;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getVersion_name() {
		return version_name;
	}
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
	public int getVersion_code() {
		return version_code;
	}
	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}
}
