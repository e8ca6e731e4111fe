/*
 * Shows one day's weather fetched over HTTP as JSON. show() starts a request unless one is
 * pending, requestFinished() parses the response's data field into a WeatherVo, and updateView()
 * fills the texts from the first forecast entry and loads an icon and a background. The request
 * address is fixed at construction from App's weather city id, and tapping the view reloads it.
 * The date stays hidden from the start of each load until parsed data arrives.
 */
package cn.com.lordelor.hongdou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.ClimateMap;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.WeatherVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpRequest;

import com.alibaba.fastjson.JSON;

/**
 * 天气.
 */
public class WeatherView extends RelativeLayout implements HttpDelegate,
		View.OnClickListener {
	private TextView date;
	private TextView climate;
	private TextView wind;
	private TextView tip;
	private TextView temperature;
	private TextView tempdetail;
	private TextView city;
	private ImageView bg;
	private ImageView img;

	private Bitmap defBitmap;

	/**
	 * 请求数据，服务器返回的数据.
	 */
	private WeatherVo vo;
	/**
	 * 请求代理.
	 */
	private HttpRequest request;

	/** 是否正在加载. */
	private boolean isLoadding;

	public WeatherView(final Context context) {
		super(context);

		// weather
		LayoutInflater.from(context).inflate(R.layout.weather, this, true);
		bg = (ImageView) findViewById(R.id.weatherbg);
		img = (ImageView) findViewById(R.id.weather_img);
		date = (TextView) findViewById(R.id.date);
		climate = (TextView) findViewById(R.id.climate);
		wind = (TextView) findViewById(R.id.wind);
		tip = (TextView) findViewById(R.id.tip);
		temperature = (TextView) findViewById(R.id.temperature);
		tempdetail = (TextView) findViewById(R.id.temp_detail);
		city = (TextView) findViewById(R.id.city);
		tip.requestFocus();
		date.setVisibility(View.INVISIBLE);
		city.setText(App.getLocalCity());
		setOnClickListener(this);
		
		defBitmap = App.getDefBitmap(R.drawable.weather_normal);
		
		request = new HttpRequest();
		request.setAddr(String.format(
				"http://wthrcdn.etouch.cn/weather_mini?citykey=%s", App.getWeatherCityId()));
		request.setDelegate(this);
	}

	@Override
	public void requestFinished(final HttpRequest httpRequest) {
		// The flag is cleared first, so a tap can start a new load after this response.
		isLoadding = false;
		final String data = httpRequest.getResponse().valueForKey("data");
		pares(data);
		updateView();
	}

	public void show() {
		// Calls made while a request is pending are ignored, so repeated taps or page selections
		// send only one request.
		if (!isLoadding) {
			date.setVisibility(View.INVISIBLE);
			isLoadding = true;
			HttpAsyn.getInstance().doRequest(request);
		}
	}

	@Override
	public void onClick(final View v) {
		show();
	}

	private void pares(final String json) {
		// Empty data leaves vo null, and updateView() then changes nothing on screen.
		vo = null;
		if (!TextUtils.isEmpty(json)) {
			vo = JSON.parseObject(json, WeatherVo.class);
		}
	}

	private void updateView() {
		if (vo != null) {
			// Only the first forecast entry is shown, so the forecast list must not be empty.
			final WeatherVo.WeathDetailVo detail = vo.getForecast().get(0);
			date.setVisibility(View.VISIBLE);
			temperature.setText(vo.getWendu() + "℃");
			tempdetail.setText(detail.getLow() + "/" + detail.getHigh());
			date.setText(detail.getDate());
			climate.setText(detail.getType());
			wind.setText(detail.getFengxiang() + "·" + detail.getFengli());
			tip.setText("温馨小提示："
					+ vo.getGanmao());
			// An unknown weather type gives no icon code, which leads to the "undefined" file name
			// below.
			final String climateIcon = ClimateMap.WMap
					.get(detail.getType());

			// Builds a path such as assets/night/7.png for code 7 at night.
			final StringBuilder sb = new StringBuilder();
			sb.append("assets/");
			sb.append(Utils.isNight() ? "night/" : "day/");
			sb.append(TextUtils.isEmpty(climateIcon) ? "undefined" : climateIcon);
			sb.append(".png");

			HD.FB.display(bg, getBg(climateIcon), defBitmap, defBitmap);
			HD.FB.display(img, sb.toString(), null, null);
		}
	}

	private String getBg(String type) {

		try {
			// Null or non-numeric codes throw NumberFormatException and fall through to null; e.g.
			// "10" returns W_RAINY1, while "15" matches no case and returns null.
			int t = Integer.parseInt(type);
			switch (t) {
			case 0:
				return Const.W_SUNY;
			case 1:
				return Const.W_CLOUDY;
			case 2:
				return Const.W_WINDY;
			case 18:
				return Const.W_FOG;
			}

			if (t >= 3 && t <= 8) {
				return Const.W_RAINY0;
			} else if (t >= 9 && t <= 12) {
				return Const.W_RAINY1;
			} else if (t >= 21 && t <= 24) {
				return Const.W_RAINY2;
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}
}
