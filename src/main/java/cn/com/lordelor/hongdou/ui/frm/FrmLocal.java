/*
 * Hosts the local section. Each time its view is created it checks the saved city id: with no id
 * it shows a location picker in R.id.root, and with an id it shows that city's forum list there.
 * The content view is kept and reused across view recreation.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.R;

import net.tsz.afinal.FinalActivity;

public class FrmLocal extends FrmBase implements FrmVp.OnFragmentShow {
	private View				contentView;

	public static FrmLocal newInstance(String title) {
		FrmLocal frmLocal = new FrmLocal();
		frmLocal.setTitle(title);
		frmLocal.setRetainInstance(false);
		return frmLocal;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (contentView != null) {
			View oldParent = (View) contentView.getParent();
			// The view is only detached when it sits in a different container from the one it is
			// returning to.
			if (oldParent != null && oldParent != container) {
				ViewGroup parent = (ViewGroup) oldParent;
				parent.removeView(contentView);
			}
		} else {
			contentView = inflater.inflate(R.layout.fragment_local, null);
			FinalActivity.initInjectedView(this, contentView);
		}
		String id = App.getLocalCityId();
		if (TextUtils.isEmpty(id)) {
			goLocal();
		}else {
			gotoCity();
		}
		return contentView;
	}
	public void gotoCity(){
		// The id is read again at call time, so it reflects whatever city is saved now.
		String id = App.getLocalCityId();
		if (!isDestroy) {
			FrmListForum frm = FrmListForum.newInstance("本地", id, true);
			// Skipped once the fragment is destroyed. commitAllowingStateLoss keeps the commit
			// from throwing if the state has already been saved.
			childFmgr.beginTransaction().replace(R.id.root, frm).commitAllowingStateLoss();
		}
	}
	private void goLocal() {
		if (!isDestroy) {
			childFmgr.beginTransaction().replace(R.id.root, new Frmlocate()).commitAllowingStateLoss();
		}
	}
	@Override
	public void onShow() {

	}

	@Override
	public void load() {

	}

}
