/*
 * Holds a weather reply: the current temperature, an advice text and a forecast list whose first
 * entry is today. Each entry is a nested WeathDetailVo with date, high, low, type and wind fields,
 * all kept as strings.
 */
package cn.com.lordelor.hongdou.entity;

import java.util.List;

/**
 * 描述：天气实体类（天气接口返回的 data）
 */
public class WeatherVo {

	private String wendu;// 当前温度
	private String ganmao;// 温馨提示
	/**
	 * Check that the list is non-null and not empty before reading get(0) for today.
	 */
	private List<WeathDetailVo> forecast;// 预报，第一项为当天

	public String getWendu() {
		return wendu;
	}

	public void setWendu(String wendu) {
		this.wendu = wendu;
	}

	public String getGanmao() {
		return ganmao;
	}

	public void setGanmao(String ganmao) {
		this.ganmao = ganmao;
	}

	public List<WeathDetailVo> getForecast() {
		return forecast;
	}

	public void setForecast(List<WeathDetailVo> forecast) {
		this.forecast = forecast;
	}

	/**
	 * 单日天气预报
	 */
	public static class WeathDetailVo {

		private String date;// 日期
		private String high;// 最高温
		private String low;// 最低温
		private String type;// 天气类型，如 晴、多云
		private String fengxiang;// 风向
		private String fengli;// 风力

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getHigh() {
			return high;
		}

		public void setHigh(String high) {
			this.high = high;
		}

		public String getLow() {
			return low;
		}

		public void setLow(String low) {
			this.low = low;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getFengxiang() {
			return fengxiang;
		}

		public void setFengxiang(String fengxiang) {
			this.fengxiang = fengxiang;
		}

		public String getFengli() {
			return fengli;
		}

		public void setFengli(String fengli) {
			this.fengli = fengli;
		}
	}
}
