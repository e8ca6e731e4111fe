/*
 * Plain data holder for an image reference, two text fields, a long and an int, set and read
 * through accessors with no validation and only Java's null and zero as defaults.
 */
package cn.com.lordelor.hongdou.entity;

public class SplashVo {
	private String img;
	private String defualt;
	private String comment;
	/**
	 * Stored as given; unlike Result.isExpired, nothing here compares it with the current time.
	 */
	private long expired;
	private int showtime;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDefualt() {
		return defualt;
	}

	public void setDefualt(String defualt) {
		this.defualt = defualt;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public int getShowtime() {
		return showtime;
	}

	public void setShowtime(int showtime) {
		this.showtime = showtime;
	}

}
