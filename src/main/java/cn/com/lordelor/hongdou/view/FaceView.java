/*
 * Horizontal emoticon strip. It binds Face.FaceItems through a HorizontalFaceAdpter and, on a
 * click, reports the tapped item's drawable resource id to the listener given to
 * setOnFacePickListener.
 */
package cn.com.lordelor.hongdou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.com.brisarex.utils.view.HorizontalVariableListView;
import cn.com.lordelor.hongdou.adapter.HorizontalFaceAdpter;
import cn.com.lordelor.hongdou.constant.Face;

/**
 * 表情选择条：横向列出Face.FaceItems，点中某个表情时把它的图片资源id交给IFacePickListener。
 */
public class FaceView extends HorizontalVariableListView {

	public interface IFacePickListener {
		/**
		 * @param resId
		 *            表情的drawable资源id（Face.FaceId4Tag的键）
		 */
		void pick(int resId);
	}

	private IFacePickListener pickListener;
	private HorizontalFaceAdpter faceAdapter;

	public FaceView(Context context) {
		this(context, null);
	}

	/**
	 * Both constructors end here, so the adapter and the click handler exist whether the view is
	 * built in code or inflated from XML. Clicks made while no listener is set are ignored.
	 */
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		faceAdapter = new HorizontalFaceAdpter(context, Face.FaceItems);
		setAdapter(faceAdapter);
		setOnItemClickedListener(new OnItemClickedListener() {
			@Override
			public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (pickListener != null) {
					pickListener.pick(faceAdapter.getItem(position).getResId());
				}
				// 表情不保留选中状态
				return true;
			}
		});
	}

	public void setOnFacePickListener(IFacePickListener l) {
		pickListener = l;
	}
}
