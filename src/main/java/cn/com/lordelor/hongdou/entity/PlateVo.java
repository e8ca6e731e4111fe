/*
 * Groups forums under one named area; PlateAdapter labels a PlateVo row by its platename.
 * setForums stores the given list by reference.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.List;

/**
 * 描述：版块分区实体类（forum.txt）
 */
public class PlateVo {

	private String platename;// 分区名称
	private List<BBSVo> forums;// 分区下的版块

	public String getPlatename() {
		return platename;
	}

	public void setPlatename(String platename) {
		this.platename = platename;
	}

	public List<BBSVo> getForums() {
		return forums;
	}

	public void setForums(List<BBSVo> forums) {
		this.forums = forums;
	}
}
