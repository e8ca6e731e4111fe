package cn.com.brisarex.utils.view;

import android.widget.BaseAdapter;

/**
 * HorizontalVariableListView的适配器基类。
 * 不声明T getItem(int)，子类可返回任意条目类型。
 */
public abstract class HorizontalBaseAdapter<T> extends BaseAdapter {
}
