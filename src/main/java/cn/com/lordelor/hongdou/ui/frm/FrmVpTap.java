/*
 * A tabbed pager fragment that binds FrmVp's adapter to an injected ViewPager and
 * TabPageIndicator. An optional add button opens the subscribe screen. On an OK result the pages
 * are replaced with App.getSubscribeFourm and the first tab is selected. Tab colours and text
 * style follow Mode, and load does nothing.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.ui.ActivitySubscribe;

import com.viewpagerindicator.TabPageIndicator;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <p>
 * 标题：FrmVpTap.java
 * </p>
 * <p>
 * 描述：顶部滚动Indicator的Fragment
 * </p>
 */
public class FrmVpTap extends FrmVp {
    @ViewInject(id = R.id.pager)
    ViewPager pager;
    @ViewInject(id = R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(id = R.id.add_like, click = "btClick")
    View addItem;

    private boolean isAddEnable; // 是否可以使用按钮添加
    private boolean isHideIndicator; // 隐藏焦点区

    public void btClick(View v) {
        switch (v.getId()) {
        case R.id.add_like:
            // Code 101 makes onActivityResult rebuild the tabs from the subscription list.
            startActivityForResult(new Intent(acvitiy, ActivitySubscribe.class),
                    101);
            break;
        default:
            break;
        }
    }

    /**
     * Retains the instance so its fields and page list survive activity recreation; setAdd must
     * run before the view is created to take effect.
     */
    public static FrmVpTap newInstance(String title, String url, boolean addEnable) {
        FrmVpTap homeFrm = new FrmVpTap();
        homeFrm.setRetainInstance(true);
        homeFrm.setTitle(title);
        homeFrm.setAdd(addEnable);
        return homeFrm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Injects into the view FrmVp created or reused, then reapplies adapter, indicator and
        // flags on every view creation.
        FinalActivity.initInjectedView(this, view);
        // isAddEnable and isHideIndicator are read only here, so their setters count only when
        // called before onCreateView.
        addItem.setVisibility(isAddEnable ? View.VISIBLE : View.GONE);
        pager.setOffscreenPageLimit(1); // 加载相邻一个Fragment
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setVisibility(isHideIndicator ? View.GONE : View.VISIBLE);
        onModeChanged();
        return view;
    }

    @Override
    public void onResume() {
        // The indicator owns the pager's page listener and forwards page events, so FrmVp's
        // selection and onShow handling are hooked through it.
        indicator.setOnPageChangeListener(this);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Only an OK result rebuilds the tabs and jumps to the first, where new subscriptions
            // appear.
            updateTabs(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the pages, then has the indicator rebuild its tabs from the adapter; toFirst also
     * selects tab 0.
     */
    public void updateTabs(boolean toFirst) {
        setFrmList(App.getSubscribeFourm());
        indicator.notifyDataSetChanged();
        if (toFirst) { // 新加入的模块需要选中
            indicator.setCurrentItem(0);
        }
    }

    @Override
    public void load() {
        // 此处不使用Fragment的load()
    }

    public void setAdd(boolean canAdd) {
        this.isAddEnable = canAdd;
    }

    public void hideIndicator(boolean hide) {
        this.isHideIndicator = hide;
    }

    @Override
    public void onModeChanged() {
        // Reads the current colours and tab text style from Mode's static fields; called at view
        // creation and on mode change.
        addItem.setBackgroundColor(Mode.Color_Tab_Bg);
        indicator.setBackgroundColor(Mode.Color_Tab_Bg);
        indicator.setTabAppearance(Mode.Style_Tab_Tx);        
    }
}
