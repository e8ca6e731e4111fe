/*
 * Builds the app's navigation menu: two fixed tabs plus sub-menu tabs created by reflection from
 * the app's menu list. Clicking a tab clears its tip marker and saves the seen state. It then
 * reports the tab's bound fragment to the host ActivityMain, which also receives onTip when
 * checkTip finds news on the blackboard or in a web tab. As an Observer, update moves the
 * selection back to the first tab when told that fragment is showing.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.BlackboardVo;
import cn.com.lordelor.hongdou.entity.TabMenuVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.view.NavTab;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FrmMenu extends Fragment implements Observer, View.OnClickListener {
	public interface OnMenuStateChange {

		void onMenuChange(Fragment curFragment);

		void onTip();
	}

	private OnMenuStateChange menuChangeListener;
	private ActivityMain activity;
	private boolean isDestroy;
	@ViewInject(id = R.id.menu_jingxuan)
	NavTab jxMenu;
	@ViewInject(id = R.id.menu_nv)
	NavTab daohangMenu;
	/** 当前标签 **/
	private NavTab curNavTab;
	/** 话题标签 **/
	@ViewInject(id = R.id.sub_menu)
	LinearLayout subMenuContain;
	/** 子菜单数据 **/
	private List<TabMenuVo> menuVos;
	
	private NavTab blackTab;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be ActivityMain; it also acts as the menu listener.
		activity = (ActivityMain) getActivity();
		menuChangeListener = activity;
		menuVos = App.getMenuVos();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		FinalActivity.initInjectedView(this, view);
		buildSubMenu();
		FrmVpTap homevp = FrmVpTap.newInstance(getString(R.string.menu_jingxuan), null, true);
		homevp.setFrmList(App.getSubscribeFourm());
		jxMenu.setBindFragment(homevp);
		jxMenu.setOnClickListener(this);

		daohangMenu.setBindFragment(FrmNv.newInstance(getString(R.string.menu_daohang)));
		daohangMenu.setOnClickListener(this);

		// Selecting this tab first also notifies the activity, and it guarantees curNavTab is
		// non-null for update.
		navigation(jxMenu);
		// Runs after buildSubMenu so that blackTab and isTip are already set when the reply
		// arrives.
		checkTip();
		isDestroy = false;
		return view;
	}
	private boolean isTip;
	private void checkTip() {
		HttpRequest request = new HttpRequest();
		request.setAddr("http://forum.example/api/index.php?model=home&ac=blackboard");
		request.setDelegate(new HttpDelegate() {

			@Override
			public void requestFinished(HttpRequest httpRequest) {
				boolean isBlackTip = false;
				// The reply can arrive after the view is gone, so it is ignored once onDestroyView
				// has run.
				if (!isDestroy) {
					HttpResp response = httpRequest.getResponse();
					String return_code = response.valueForKey("error_code");
					if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
						String res = response.valueForKey("results");
						BlackboardVo vo = JSON.parseObject(res, BlackboardVo.class);

						// The stored value is in seconds and defaults to 0. For example, a stored
						// 100 against a server updateline of 150 shows the tip, and on first run
						// any positive updateline shows it.
						int local = HD.Setting.getInt("bb_updateline", 0);
						if (local < vo.getUpdateline()) {
							isBlackTip = true;
						}
						if (blackTab != null) {
							blackTab.tip(isBlackTip);
						}
						if (isBlackTip || isTip) {
							menuChangeListener.onTip();
						}
					}
				}
			}
		});
		HttpAsyn.getInstance().doRequest(request);
	}

	@Override
	public void onDestroyView() {
		isDestroy = true;
		super.onDestroyView();
	}

	private void navigation(NavTab tab) {
		// Clicking the tab that is already selected sends no second onMenuChange.
		if (tab != curNavTab) {
			if (curNavTab != null) {
				curNavTab.setSelected(false);
			}
			curNavTab = tab;
			curNavTab.setSelected(true);
			menuChangeListener.onMenuChange(curNavTab.getBindFragment());
		}
	}

	// ============================ 监听 ============================
	@Override
	public void update(Observable observable, Object data) {
		if (isDestroy) {
			return;
		}
		if (!isAdded()) {
			return;
		}
		// The selection is only moved when the title matches the first tab's string, and
		// onMenuChange is not called.
		FrmBase f = (FrmBase) data;
		if (f.getTitle().equals(getString(R.string.menu_jingxuan))) {
			curNavTab.setSelected(false);
			curNavTab = jxMenu;
			curNavTab.setSelected(true);
		}

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void buildSubMenu() {
		if (menuVos == null || menuVos.size() == 0) {
			return;
		}

		Class cls;
		for (TabMenuVo menu : menuVos) {
			try {
				NavTab tab;
				// The class must have a static newInstance(String, String, boolean), which is why
				// invoke gets a null target. Any failure is printed and that entry is skipped.
				cls = Class.forName("cn.com.lordelor.hongdou." + menu.getCls());
				Method newInstance = cls.getMethod("newInstance", new Class[] { String.class, String.class, Boolean.TYPE });
				Object instance = newInstance.invoke(null, new Object[] { menu.getTitle(), menu.getUrl(), menu.isAppend() });
				tab = bindFragment(instance, menu);
				if (tab != null) {
					subMenuContain.addView(tab);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private NavTab bindFragment(Object instance, TabMenuVo menu) {
		// Every instance gets a tab, but only the four listed types get a bound fragment and an
		// icon.
		NavTab tab = (NavTab) LayoutInflater.from(activity).inflate(R.layout.item_menu_tab, null);
		tab.setTitle(menu.getTitle());
		if (instance instanceof FrmVpTap) {
			tab.setBindFragment((FrmVpTap) instance);
			((FrmVpTap) instance).addItem(FrmListCustom.newInstance("热帖", "http://forum.example/api/index.php?model=viewthreadlist&ac=hot", true));
			((FrmVpTap) instance).addItem(FrmListCustom.newInstance("精华", "http://forum.example/api/index.php?model=viewthreadlist&ac=good", false));
			((FrmVpTap) instance).addItem(FrmListCustom.newInstance("最新", "http://forum.example/api/index.php?model=viewthreadlist&ac=newest", false));
			tab.setIcon(R.drawable.navigation_tab_rt);
		} else if (instance instanceof FrmTuku) {
			tab.setBindFragment((FrmTuku) instance);
			tab.setIcon(R.drawable.navigation_tab_tk);
		} else if (instance instanceof FrmBlack) {
			tab.setBindFragment((FrmBlack) instance);
			tab.setIcon(R.drawable.navigation_tab_bb);
			// The tab is kept so checkTip can mark it later.
			blackTab = tab;

		} else if (instance instanceof FrmWeb) {
			tab.setBindFragment((FrmWeb) instance);
			tab.setIcon(R.drawable.navigation_tab_hd);
			tab.setTag(menu);
			tab.tip(menu.isTip());
			// isTip holds the value from the last web entry processed.
			isTip = menu.isTip();
		}
		tab.setDetail(menu.getDetail());
		tab.setOnClickListener(this);
		return tab;
	}

	private void updateTipState(NavTab clicked){
		Fragment frm = clicked.getBindFragment();
		if (frm instanceof FrmBlack) {
			// The current time in seconds becomes the stored baseline, so only a later updateline
			// shows the tip again.
			int now = (int) (System.currentTimeMillis() / 1000);
			HD.Setting.edit().putInt("bb_updateline", now).commit();
		}else if(frm instanceof FrmWeb){
			TabMenuVo vo = (TabMenuVo) clicked.getTag();
			if (vo != null && !TextUtils.isEmpty(vo.getId())) {
				// Storing "true" under the entry's id records that this web tab has been seen.
				HD.Setting.edit().putString(vo.getId(), "true").commit();
			}
		}
		clicked.tip(false);
	}
	@Override
	public void onClick(View v) {
		NavTab clickTab = (NavTab) v;
		// The tip state is cleared before navigation so the tab loses its marker even when it is
		// already selected.
		updateTipState(clickTab);
		navigation(clickTab);
	}

}
