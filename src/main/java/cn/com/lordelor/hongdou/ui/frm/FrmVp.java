/*
 * Abstract base for fragments that page through FrmBase children with a ViewPager. The page list
 * is shared by reference with a BaseFragmentAdapter built in onCreate. Each page selection records
 * the current page and computes a slide-limit state from its position and the page count, passing
 * it to the host activity when that activity implements OnSlideLimit. When scrolling settles, the
 * current page's onShow runs, and the container view is cached and reused across onCreateView
 * calls.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.BaseFragmentAdapter;
import cn.com.lordelor.hongdou.constant.SlideLimit;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * 标题：FrmVp.java
 * </p>
 * <p>
 * 描述：Fragment+Viewpager的基类
 * </p>
 * 
 */
public abstract class FrmVp extends FrmBase implements ViewPager.OnPageChangeListener {

    protected BaseFragmentAdapter adapter;
    /**
     * Same list object the adapter holds; addItem appends without notifying the adapter, while
     * setFrmList notifies.
     */
    protected List<FrmBase> listFrm = new ArrayList<FrmBase>();

    // 当前选中的Fragment
    protected FrmBase curFragment;
    // 当前的项目索引
    protected int curPageIndex;
    // 本容器的视图
    protected View view;
    // 判断侧滑的限制
    private OnSlideLimit limitListener;

    public interface OnFragmentShow {
        public void onShow();
    }

    // 侧滑接口
    public interface OnSlideLimit {
        public void onChangeSlideLimit(int slideState);
    }

    // 保留当前状态
    private int currentSlideState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so setFrmList before that only fills listFrm, which the adapter then
        // receives here.
        adapter = new BaseFragmentAdapter(this);
        adapter.setList(listFrm);
        curFragment = null;
        curPageIndex = 0;
        // The host activity gets slide-limit updates only if it implements OnSlideLimit; otherwise
        // the state is just stored.
        if (acvitiy instanceof OnSlideLimit) {
            limitListener = (OnSlideLimit) acvitiy;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuses the cached view after detaching it from its previous parent, since a view can
        // have only one parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_viewpager, null);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unless FrmBase marks it destroyed, reselects the stored page so the host receives a
        // fresh slide limit after the view is rebuilt.
        if (!isDestroy) {
            curFragment = adapter.getItem(curPageIndex);
            onPageSelected(curPageIndex);
        }
    }

    /**
     * 设置Fragment列表
     * 
     * @param fragments
     */
    public void setFrmList(List<FrmBase> fragments) {
        // Refills the same list object so the adapter's reference stays valid; before onCreate the
        // adapter is null and only the list changes.
        listFrm.clear();
        listFrm.addAll(fragments);
        if (adapter != null) {
            adapter.clear();
            adapter.setList(listFrm);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加一个Fragment
     * 
     * @param f
     */
    public void addItem(FrmBase f) {
        listFrm.add(f);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Fires only once the pager is idle and the page is attached; every page must implement
        // OnFragmentShow for this cast.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE && curFragment != null
                && curFragment.isAdded()) {
            ((OnFragmentShow) curFragment).onShow();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 选中页面，更新侧滑限制
     */
    @Override
    public void onPageSelected(int index) {
        curPageIndex = index;
        curFragment = adapter.getItem(curPageIndex);
        int size = adapter.getCount();

        // With three pages, index 0 gives LIMIT_LEFT, 2 gives LIMIT_RIGHT and 1 gives LIMIT_ALL; a
        // single page gives LIMIT_NONE.
        if (index == 0 && size != 1) {
            currentSlideState = SlideLimit.LIMIT_LEFT;
        } else if (index == size - 1 && size != 1) {
            currentSlideState = SlideLimit.LIMIT_RIGHT;
        } else if (size == 1) {
            currentSlideState = SlideLimit.LIMIT_NONE;
        } else {
            currentSlideState = SlideLimit.LIMIT_ALL;
        }
        if (limitListener != null) {
            limitListener.onChangeSlideLimit(getCurSlideState());
        }
    }

    public int getCurSlideState() {
        return currentSlideState;
    }
}
