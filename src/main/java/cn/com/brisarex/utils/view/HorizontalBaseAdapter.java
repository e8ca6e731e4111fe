package cn.com.brisarex.utils.view;

import android.widget.BaseAdapter;

/**
 * HorizontalVariableListView的适配器基类。子类的id由条目内容算出，所以id是稳定的。
 * 不声明T getItem(int)，子类可返回任意条目类型。
 */
public abstract class HorizontalBaseAdapter<T> extends BaseAdapter {

	public HorizontalBaseAdapter() {
		super();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
