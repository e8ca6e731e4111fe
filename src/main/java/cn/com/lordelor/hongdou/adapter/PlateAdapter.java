/*
 * Lists either BBSVo forums or PlateVo areas as plain one-line rows, labeling each row by forum
 * name, by area name, or otherwise by toString. The item is stored as the row's tag, and the row
 * at selectItem is painted in the main color with white text.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.entity.PlateVo;

import java.util.List;

/**
 * 大区或版块列表。每行的tag就是该行的数据项（FrmNv从tag取BBSVo），选中的大区高亮显示。
 */
public class PlateAdapter<T> extends ListBaseAdapter<T> {

	// 选中的行，-1表示无
	private int selectItem = -1;

	public PlateAdapter(Context context) {
		super(context);
	}

	@Override
	public void setList(List<T> data) {
		// Keeps the caller's list reference, so later changes to that list appear on the next
		// notify.
		list = data;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中（高亮）的行
	 */
	public void setSelectItem(int position) {
		// Pass -1 to clear the highlight; a position beyond the list highlights nothing.
		selectItem = position;
		notifyDataSetChanged();
	}

	@Override
	public View buildView(int position, View v) {
		TextView tv;
		if (v == null) {
			tv = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
		} else {
			tv = (TextView) v;
		}
		T item = list.get(position);
		String label;
		if (item instanceof BBSVo) {
			label = ((BBSVo) item).getForumnm();
		} else if (item instanceof PlateVo) {
			label = ((PlateVo) item).getPlatename();
		} else {
			label = String.valueOf(item);
		}
		tv.setText(label);
		// 行的tag保存数据项本身
		tv.setTag(item);
		// 选中行用主色底白字，其余跟随主题
		if (position == selectItem) {
			tv.setBackgroundColor(HD.Con.getResources().getColor(R.color.color_main));
			tv.setTextColor(Color.WHITE);
		} else {
			// Reused rows must be reset here, or a row that was once selected would keep its
			// highlight.
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Mode.Color_Tx_Main);
		}
		return tv;
	}
}
