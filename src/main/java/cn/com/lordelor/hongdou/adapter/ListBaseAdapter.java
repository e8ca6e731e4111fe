/*
 * Base for list adapters that hold a nullable list and an inflater. getView hands off to the
 * subclass's buildView, getItemId is the row position, and a null list shows zero rows.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类。子类在setList中保存数据，在buildView中构建每一行。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected LayoutInflater inflater;

	public ListBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数据
	 */
	public abstract void setList(List<T> data);

	/**
	 * 构建第position行的视图
	 */
	public abstract View buildView(int position, View convertView);

	@Override
	public int getCount() {
		// 数据未到时列表为空
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Only valid for positions below getCount, which is 0 while list is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent ViewGroup is not passed on to buildView.
		return buildView(position, convertView);
	}
}
