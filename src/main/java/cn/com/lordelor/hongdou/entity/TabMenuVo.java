/*
 * Describes one side-menu entry: id, a class name relative to the app package, title, url, flags
 * for auto-loading and for a hint dot, and detail text. isTip links the dot to stored settings, so
 * an entry whose id maps to "true" no longer shows it.
 */
package cn.com.lordelor.hongdou.entity;

import android.text.TextUtils;

import cn.com.lordelor.hongdou.HD;

/**
 * 描述：左侧菜单实体类（在线参数 Menu 或 menu.txt）
 */
public class TabMenuVo {

	private String id;// 菜单ID
	private String cls;// 对应的 Fragment 类，相对于应用包名
	private String title;// 标题
	private String url;// 地址
	private boolean append;// 是否自动加载
	private String detail;// 说明
	private boolean tip;// 是否显示提示点

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * 点开过的菜单会以其 id 记入设置，之后不再提示
	 */
	public boolean isTip() {
		// Falls back to the raw flag when tip is off, the id is empty or the settings are not
		// ready. Otherwise a stored value of exactly "true" hides the dot, and any other value,
		// including none, shows it.
		if (tip && !TextUtils.isEmpty(id) && HD.Setting != null) {
			return !"true".equals(HD.Setting.getString(id, null));
		}
		return tip;
	}

	public void setTip(boolean tip) {
		this.tip = tip;
	}
}
