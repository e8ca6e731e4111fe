/*
 * A grid of twelve picture-category cells spread across four containers. Network loading comes
 * from FrmBaseNet: parse turns the JSON into a list of TukuVo, and requestFinished then calls
 * update. update fills each cell whose index equals an entry's position, giving it a label and an
 * image and storing the entry as the cell's tag. Clicking a tagged cell records the category in
 * Statistics and opens ActivityTuku with that entry's title and url. initView must run before
 * update, because update reads the cells array that initView fills.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.entity.TukuVo;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.ui.ActivityTuku;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FrmTuku extends FrmBaseNet<List<TukuVo>> implements
		View.OnClickListener {
	static final String TAG = "FrmBlack";

	/**
	 * Sets both the size of the cells array and the exclusive upper bound that update accepts for
	 * positions.
	 */
	private static int CELL_COUNT = 12;
	/**
	 * The cells of this instance's layout, filled by initView.
	 */
	private View[] cells = new View[CELL_COUNT];

	public static FrmTuku newInstance(String title, String url, boolean autoload) {
		FrmTuku tukuFrm = new FrmTuku();
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putBoolean("auto", autoload);
		tukuFrm.setArguments(b);
		tukuFrm.setRetainInstance(false);
		tukuFrm.setTitle(title);

		return tukuFrm;
	}

	@ViewInject(id = R.id.tuku_container0)
	LinearLayout contain0;

	@ViewInject(id = R.id.tuku_container1)
	LinearLayout contain1;

	@ViewInject(id = R.id.tuku_container2)
	LinearLayout contain2;

	@ViewInject(id = R.id.tuku_container3)
	LinearLayout contain3;

	@ViewInject(id = R.id.scroll)
	ScrollView scroll;
	@ViewInject(id = R.id.shadow)
	View shadow;

	private void initView() {
		int sch = HD.DM.heightPixels;
		int scw = HD.DM.widthPixels;
		// The cast truncates before the multiply. For example, with a height of 1920 and an action
		// bar of 168: 1752/10f = 175.2, which becomes 175, times 5 gives 875.
		int bigH = (int) ((sch - Utils.getActionBarH(acvitiy)) / 10f) * 5;
		LinearLayout.LayoutParams bigLp = new LinearLayout.LayoutParams(scw, bigH);
		contain0.setLayoutParams(bigLp);

		// The three small rows are 80% of one third of the screen width; for example, a width of
		// 1080 gives 360 × 0.8 = 288.
		int smallH = (int) (scw / 3f * 0.8);
		LinearLayout.LayoutParams smallLp = new LinearLayout.LayoutParams(scw, smallH);
		contain0.setLayoutParams(bigLp);
		contain1.setLayoutParams(smallLp);
		contain2.setLayoutParams(smallLp);
		contain3.setLayoutParams(smallLp);

		// Array index equals cell id suffix, which update treats as the TukuVo position.
		cells[0] = contentView.findViewById(R.id.cell0);
		cells[1] = contentView.findViewById(R.id.cell1);
		cells[2] = contentView.findViewById(R.id.cell2);
		cells[3] = contentView.findViewById(R.id.cell3);
		cells[4] = contentView.findViewById(R.id.cell4);
		cells[5] = contentView.findViewById(R.id.cell5);
		cells[6] = contentView.findViewById(R.id.cell6);
		cells[7] = contentView.findViewById(R.id.cell7);
		cells[8] = contentView.findViewById(R.id.cell8);
		cells[9] = contentView.findViewById(R.id.cell9);
		cells[10] = contentView.findViewById(R.id.cell10);
		cells[11] = contentView.findViewById(R.id.cell11);

		// Cells that never receive a tag ignore clicks in onClick.
		for (View v : cells) {
			v.setOnClickListener(this);
		}
	}

	private void update() {
		// With null or empty data, the cells keep whatever they showed before.
		if (vo == null || vo.size() == 0) {
			return;
		}

		TextView type;
		ImageView pic;

		for (TukuVo tuku : vo) {
			int pos = tuku.getPosition();
			// Positions of -1, or of 12 and above, are skipped, so their entries are never shown.
			if (CELL_COUNT > pos && pos != -1) {
				type = (TextView) cells[pos].findViewById(R.id.type_name);
				pic = (ImageView) cells[pos].findViewById(R.id.first_pic);

				// onClick reads this tag to find the clicked category.
				cells[pos].setTag(tuku);

				type.setText(tuku.getTypeNm());
				pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

				HD.FB.display(pic, tuku.getPicUrl(), null, null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is given the event name "Event_Tuku".
		request.setUmevent("Event_Tuku");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 每次切换fragment时调用的是onCreateView
		if (contentView != null) {
			// The reused view is detached from any previous parent before being returned, as in
			// FrmNv.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null && parent != container) {
				parent.removeView(contentView);
			}
		} else {
			contentView = inflater.inflate(R.layout.fragment_tuk, null);
			FinalActivity.initInjectedView(this, contentView);
			// Runs only on first inflation; the cells stay bound to the cached contentView.
			initView();
		}
		addCoverPanel(R.id.cover_panel);
		onModeChanged();
		return contentView;
	}

	@Override
	public void onModeChanged() {
		super.onModeChanged();
		shadow.setBackgroundColor(Mode.Color_Shadow);
	}

	@Override
	public void onPicModeChanged() {
		// Redraws every cell from the data already loaded, without a new request.
		update();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A recreated view is refilled from data loaded earlier.
		if (vo != null && !isDestroy) {
			update();
		}
	}

	@Override
	public void requestFinished(HttpRequest httpRequest) {
		super.requestFinished(httpRequest);
		// When there is no data or the fragment is destroyed, the cover panel stays visible.
		if (vo != null && !isDestroy) {
			update();
			hideCoverPanel();
		}
	}

	@Override
	public void parse(String json) {
		// Cleared first so that null JSON leaves no stale list from an earlier load.
		this.vo = null;
		if (json != null) {
			vo = JSON.parseArray(json, TukuVo.class);
		}
	}

	@Override
	public void onClick(View v) {
		TukuVo tukuVo = (TukuVo) v.getTag();
		// Cells with no data for their position do nothing.
		if (tukuVo == null) {
			return;
		}
		Statistics.getInst().countTukuType(tukuVo.getTypeNm());
		Intent imgIntent = new Intent(acvitiy, ActivityTuku.class);
		imgIntent.putExtra("title", tukuVo.getTypeNm());
		imgIntent.putExtra("url", tukuVo.getUrl());
		acvitiy.startActivity(imgIntent);
	}
}
