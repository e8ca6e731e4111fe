/*
 * List adapter for private messages that shows one row per MsgVo with title, sender and date, and
 * lets one row at a time expand to show its reply floors. setExpand records the expanded position,
 * and buildView shows the floor container only on that row. buildFloor rebuilds the container on
 * each bind. It clears the old children and adds one view per floor, with margins that step
 * inward, up to Const.FLOOR_EXPAND steps.
 */
package cn.com.lordelor.hongdou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.Msg;
import cn.com.lordelor.hongdou.entity.MsgVo;

import java.util.List;

public class MsgAdapter extends ListBaseAdapter<MsgVo> {

	/**
	 * Position of the one expanded row, or -1 when no row is expanded.
	 */
	private int expandPos = -1;

	public MsgAdapter(Context con) {
		super(con);

	}

	@Override
	public void setList(List<MsgVo> data) {
		list = data;
		notifyDataSetChanged();
	}

	/**
	 * Passing the expanded position again collapses it, and any other position expands that row
	 * and collapses the previous one. The redraw is needed because visibility is set only in
	 * buildView.
	 */
	public void setExpand(int pos) {
		if (pos != expandPos) {
			expandPos = pos;
		} else {
			expandPos = -1;
		}
		notifyDataSetChanged();
	}

	@Override
	public View buildView(int position, View v) {

		final MsgVo item = list.get(position);
		ViewPostHolder holder;

		if (v == null) {
			holder = new ViewPostHolder();
			v = inflater.inflate(R.layout.item_msg_list, null);
			holder.date = (TextView) v.findViewById(R.id.msg_date);
			holder.from = (TextView) v.findViewById(R.id.msg_from);
			holder.title = (TextView) v.findViewById(R.id.msg_title);
			holder.cell = (LinearLayout) v.findViewById(R.id.msg_cell);
			holder.divider = (ImageView) v.findViewById(R.id.divider);
			v.setTag(holder);
		} else {
			holder = (ViewPostHolder) v.getTag();
		}

		holder.divider.setBackgroundResource(Mode.ID_List_Div);
		holder.date.setTextColor(Mode.Color_Tx_Sub);
		holder.from.setTextColor(Mode.Color_Tx_Sub);

		holder.title.setText("[主题] " + item.getTitle());
		holder.date.setText(item.getDateline());
		holder.from.setText(item.getFromusername());

		// A messageread of "0" marks the message unread and draws the title in fake bold. Because
		// equalsIgnoreCase is called on the literal, a null value counts as read.
		boolean isUnread = "0".equalsIgnoreCase(item.getMessageread());

		holder.title.getPaint().setFakeBoldText(isUnread);

		// A globalpm of "0" keeps the normal title colour. Any other value, including null, turns
		// the title red.
		holder.title
				.setTextColor("0".equalsIgnoreCase(item.getGlobalpm()) ? Mode.Color_Tx_Main
						: Color.RED);

		// Floors are built for every row, collapsed ones too, so the container is ready as soon as
		// the row expands.
		buildFloor(holder.cell, item);

		holder.cell.setVisibility(position == expandPos ? View.VISIBLE
				: View.GONE);

		return v;

	}

	private void buildFloor(LinearLayout cell, final MsgVo item) {
		// 设置偏移
		int count = cell.getChildCount();
		if (count > 0) {
			cell.removeAllViews();
		}
		if (item.getFloors() != null) {
			cell
					.setBackgroundResource(Mode.ID_Floor_Bg);

			// Pixels per indent step, from Const.FLOOR_MARGIN in dp and the screen density stored
			// in HD.DM.
			int pix = Utils.dip2px(HD.DM.density, Const.FLOOR_MARGIN);

			int margin = 0;
			int size = item.getFloors().size();
			for (int i = 1; i <= size; i++) {
				LinearLayout floor = (LinearLayout) inflater.inflate(
						R.layout.item_msg_floor, null);
				TextView sender = (TextView) floor.findViewById(R.id.sender);
				TextView floo = (TextView) floor.findViewById(R.id.floor);
				TextView content = (TextView) floor.findViewById(R.id.content);
				Msg msg = item.getFloors().get(i);
				sender.setText(msg.getFrom() + "：");
				content.setText(msg.getMsg());
				floo.setText(String.valueOf(i));
				content.setTextColor(Mode.Color_Tx_Main);
				floo.setTextColor(Mode.Color_Tx_Sub);
				// The loop counter i is the floor number shown on screen, starting at 1. The first
				// floor gets the head background and each later one the foot background.
				floor.setBackgroundResource(i == 1 ? Mode.ID_Floor_Head : Mode.ID_Floor_Foot);
				// The indent is pix times the number of floors after this one, capped at
				// FLOOR_EXPAND. For example, if size is 4 and the cap is 2, floors 1 and 2 get
				// 2*pix, floor 3 gets pix and floor 4 gets 0, so the last floor is flush.
				margin = pix * (size - i > Const.FLOOR_EXPAND ? Const.FLOOR_EXPAND : size - i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
					// Only the first floor gets a top margin, equal to its side margins. Later
					// floors stack directly below it.
					params.setMargins(margin, i == 1 ? margin : 0, margin, 0);
				cell.addView(floor, params);
			}

		}
	}

	private class ViewPostHolder {
		public TextView date;
		public TextView from;
		public TextView title;
		public LinearLayout cell;
		public ImageView divider;
	}

}
