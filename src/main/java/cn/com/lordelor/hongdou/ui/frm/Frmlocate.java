/*
 * Lets the user pick a home city, either from a fixed list or from the device location, then saves
 * it and refreshes the parent's tabs. onCreate builds a LocationClient with its listener before
 * any view exists. location() starts it when the location label is tapped or the fragment is
 * shown. The listener stops it on a fix and matches the reported city name against the list by
 * substring. Both paths end in locateSucc, which sets the push tag, stores the city, city id and
 * weather id in App, and asks the parent FrmVpTap to rebuild its tabs.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.CityMap;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * <p>
 * Title: Frmlocate.java
 * </p>
 * <p>
 * Description: 本地Fragment
 * </p>
 */
public class Frmlocate extends FrmBase implements FrmVp.OnFragmentShow {

	/**
	 * citys and citysid are parallel arrays: one index gives a name and its id, for list positions
	 * and for location matches alike, so their lengths must stay equal.
	 */
	private static final String[] citys = { "南宁", "柳州", "桂林", "梧州", "北海",
			"防城港", "钦州", "贵港", "玉林", "贺州", "百色", "河池", "来宾", "崇左" };
	private static final String[] citysid = { "21", "22", "359", "25", "24",
			"32", "27", "28", "26", "29", "30", "31", "45", "57" };

	private LocationClient locationClient;
	private ArrayAdapter<String> adapter;

	@ViewInject(id = R.id.local)
	View localview;

	@ViewInject(id = R.id.local_titl1)
	TextView title;

	@ViewInject(id = R.id.location)
	TextView location;

	@ViewInject(id = R.id.listview)
	ListView listview;

	@ViewInject(id = R.id.progress)
	ProgressBar progress;

	private View contentView;

	public static Frmlocate newInstance(String title) {
		Frmlocate frmLocal = new Frmlocate();
		frmLocal.setTitle(title);
		frmLocal.setRetainInstance(false);
		return frmLocal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LocationClientOption option = new LocationClientOption();

		// Asking for the address is what lets getCity return a name in the listener.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);
		// Created in onCreate so the client exists before onShow or a tap can call location().
		locationClient = new LocationClient(HD.Con);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(localListener);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Same view reuse as a fresh inflate: the view is detached from its old parent before
		// being returned again.
		if (contentView != null) {
			View oldParent = (View) contentView.getParent();
			if (oldParent != null && oldParent != container) {
				((ViewGroup) oldParent).removeView(contentView);
			}
		} else {

			contentView = inflater.inflate(R.layout.fragment_locate, null);
			FinalActivity.initInjectedView(this, contentView);

			adapter = new ArrayAdapter<String>(acvitiy,
					android.R.layout.simple_expandable_list_item_1, citys);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(clickedListener);

			location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					location();
				}
			});

		}
		return contentView;
	}

	@Override
	public void onDestroy() {
		if (locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
		super.onDestroy();
	}

	private void location() {
		// A running client is not restarted, so repeated taps or onShow calls change the label and
		// spinner only when a locate actually begins.
		if (!locationClient.isStarted()) {
			locationClient.start();
			location.setText(R.string.local_ing);
			progress.setVisibility(View.VISIBLE);
		}
	}

	private void locateSucc(String id, String city) {
		ArrayList<String> addTags = new ArrayList<String>();
		addTags.add(city);
		PushManager.setTags(HD.Con, addTags);
		App.setLocalCity(city);
		App.setLocalCityId(id);
		// The weather id is looked up from the city id through CityMap.CMap.
		App.setWeatherCityId(CityMap.CMap.get(id));
		((FrmVpTap) getParentFragment()).updateTabs(false);
	}

	private AdapterView.OnItemClickListener clickedListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a city cancels any locate in progress, so its later result cannot overwrite
			// the choice.
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
			locateSucc(citysid[position], citys[position]);
		}
	};

	private BDLocationListener localListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation locations) {

			// Only these two location types count as a fix; every other type goes to the error
			// branch.
			if (locations.getLocType() == 61 || locations.getLocType() == 161) {
				// A fix ends this locate, so a later tap can start another.
				locationClient.stop();
				progress.setVisibility(View.GONE);
				String res = locations.getCity();
				if (!TextUtils.isEmpty(res)) {
					// The first list city contained in the reported name wins; "桂林市" matches "桂林"
					// at index 2, giving id "359". If nothing matches, nothing is saved.
					for (int i = 0; i < citys.length; i++) {
						if (res.contains(citys[i])) {
							locateSucc(citysid[i], citys[i]);
							break;
						}
					}
				}
			} else {

				// 离线和失败都有可能
				try {
					// The views are null-checked and any exception is swallowed, so a failed
					// locate only resets the label and the spinner.
					if (location != null) {
						location.setText(R.string.local_error);
					}
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

			}
		}
	};

	@Override
	public void load() {

	}

	@Override
	public void onShow() {
		location();
	}

}
