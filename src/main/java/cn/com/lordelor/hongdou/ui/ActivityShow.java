/*
 * Shows a list of photos full screen in a pager with a thumbnail strip, and lets the user open the
 * related topic or save the current photo. onCreate reads the photo list and the tapped picture's
 * url from the launching intent, ends at once if either is empty, and starts both views on the
 * same index. Swipes in the pager move the strip's selection, and taps on the strip move the
 * pager. Saving runs DownPicThread on a new thread, which reports back through a MainHandler on
 * the main looper with message 0 for failure or 1 for success.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.com.brisarex.utils.BitmapUtils;
import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.brisarex.utils.view.GalleryViewPager;
import cn.com.brisarex.utils.view.HorizontalVariableListView;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.HorizontalAdpter;
import cn.com.lordelor.hongdou.adapter.VpShowAdapter;
import cn.com.lordelor.hongdou.http.HttpCallBack;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.HttpResponse;

public class ActivityShow extends ActivityBase implements ViewPager.OnPageChangeListener {

	// adapters
	private HorizontalAdpter adapter;
	private VpShowAdapter vpAdapter;

	// views
	@ViewInject(id = R.id.galleryvp)
	GalleryViewPager vp;

	@ViewInject(id = R.id.photoslv)
	HorizontalVariableListView list;

	/**
	 * Kept so the gocontent action can forward it, with all its extras, to ActivityTopic.
	 */
	private Intent inIntent;

	// datas
	private ArrayList<String> photos;
	private int selected;
	private String url;
	private boolean isFromTuku;

	private MainHandler mainHandler;

	@Override
	public void load() {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.gocontent:
			if (inIntent != null) {
				// count click
				HashMap<String, String> threadInfo = new HashMap<String, String>();
				// The four thread extras are logged as one analytics event before the same intent
				// is redirected and this screen is closed.
				threadInfo.put("threadId", inIntent.getStringExtra("threadId"));
				threadInfo.put("threadTitle", inIntent.getStringExtra("threadTitle"));
				threadInfo.put("fourmId", inIntent.getStringExtra("fourmId"));
				threadInfo.put("fourmNm", inIntent.getStringExtra("fourmNm"));
				MobclickAgent.onEvent(this, "UM_Evnt_TryView", threadInfo);
				
				inIntent.setClass(this, ActivityTopic.class);
				startActivity(inIntent);
				finish();
			}
			break;
		case R.id.downpic:
			// Without a download directory nothing starts; the tip is shown and the switch is
			// left.
			if (App.getPicDownDir() == null) {
				TipUtils.ShowShort(R.string.show_no_sdcard);
				break;
			}

			TipUtils.ShowShort(R.string.show_downloading);
			// Uses the pager's current position and swaps every "small" in the url for "big", e.g.
			// .../small/a.jpg becomes .../big/a.jpg.
			String path = photos.get(vpAdapter.getCurrentPosition()).replace("small", "big");
			DownPicThread downPicThread = new DownPicThread(path);
			new Thread(downPicThread).start();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_show, menu);
		// Depends on the item order in menu_show: the first entry of the first item's submenu is
		// shown only for launches marked fromtuku.
		menu.getItem(0).getSubMenu().getItem(0).setVisible(isFromTuku);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		FinalActivity.initInjectedView(this);

		// mode
		findViewById(R.id.root_show).setBackgroundColor(Mode.Color_Ac_Bg);
		
		// handler
		mainHandler = new MainHandler(getMainLooper());

		// data
		inIntent = getIntent();
		url = inIntent.getStringExtra("pic_url");
		photos = (ArrayList<String>) inIntent.getSerializableExtra("photos");
		isFromTuku = inIntent.getBooleanExtra("fromtuku", false);
		
		// Either an empty url or an empty list ends the screen, and return keeps the rest of the
		// setup from running.
		if(TextUtils.isEmpty(url) || (photos.size() == 0)) {
			TipUtils.ShowShort(R.string.error_notfound);
			finish();
			return;
		}

		// show the click pic
		selected = photos.indexOf(url);
		// A url that is not in the list falls back to the first photo.
		if (selected == -1) {
			selected = 0;
			url = photos.get(0).toString();
		}

		// big pics viewpager
		vpAdapter = new VpShowAdapter(this);
		vpAdapter.setList(photos);
		vp.setOffscreenPageLimit(3);
		vp.setAdapter(vpAdapter);
		vp.setCurrentItem(selected, false);
		vp.setOnPageChangeListener(this);

		// small pics listview
		adapter = new HorizontalAdpter(this, photos);
		list.setAdapter(adapter);
		// A single photo needs no strip, so it is hidden, though it is still set up below.
		if (photos.size() == 1) {
			list.setVisibility(View.GONE);
		}
		list.setSelectedPosition(selected, true);
		list.setOnItemClickedListener(new HorizontalVariableListView.OnItemClickedListener() {
			@Override
			public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vp.setCurrentItem(position, false);
				url = photos.get(position).toString();
				return false;
			}
		});

		// set action bar title
		if (isFromTuku)
			actionBar.setTitle(inIntent.getStringExtra("threadTitle"));
		else
			actionBar.setTitle("查看原图");
		actionBar.show();

		// scroll to position & set param pos
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.getCount() > selected)
					list.ScrollToPosition(selected);
			}
		}, 1000);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the strip in step with swipes in the pager.
		list.setSelectedPosition(arg0, true);
		list.ScrollToPosition(arg0);
	}

	// =============== Down picture ===============

	static class MainHandler extends Handler {
		public MainHandler() {
			super();
		}

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TipUtils.ShowShort(R.string.show_down_failed);
				break;
			case 1:
				TipUtils.ShowLong("图片已保存到: " + App.getPicDownDir().getAbsolutePath());
				break;
			}
		}
	}

	/**
	 * An inner class, so it can reach mainHandler and pass the activity to the gallery call.
	 */
	class DownPicThread implements Runnable {
		private String path = null;

		public DownPicThread(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			// One message is taken up front and filled in by whichever path finishes, including
			// the HTTP callbacks.
			final Message msg = mainHandler.obtainMessage();

			// Only http and https urls are fetched; anything else is reported as a failure at
			// once.
			if (TextUtils.isEmpty(path) || !(path.startsWith("http://") || path.startsWith("https://"))) {
				msg.what = 0;
				mainHandler.sendMessage(msg);
				return;
			}

			// A bitmap found by HD.FB.getBitmapFromCache is written straight to the file;
			// otherwise the url is downloaded to that same path.
			Bitmap bm = HD.FB.getBitmapFromCache(path);

			// Named HD_ plus the current time in milliseconds, so saves made in different
			// milliseconds get different names.
			String imageFileName = "HD_" + String.valueOf((new Date()).getTime()) + ".jpg";
			String imageFilePath = App.getPicDownDir().getAbsolutePath() + File.separator + imageFileName;

			if (bm != null) {
				boolean isSved = BitmapUtils.saveToLocal(bm, imageFilePath);
				msg.what = isSved? 1 : 0;
				mainHandler.sendMessage(msg);
				
				Utils.galleryAddPic(ActivityShow.this, new File(imageFilePath));
			} else {
				HD.FHttp.download(path, imageFilePath, false,
						new HttpCallBack<File>() {
					@Override
					public void onSuccess(HttpResponse all, File f) {
						super.onSuccess(all, f);
						// A null file counts as a failure, and only a real file is added to the
						// gallery.
						msg.what =  f==null? 0 : 1;
						mainHandler.sendMessage(msg);
						
						if(f != null)
							Utils.galleryAddPic(ActivityShow.this, f);
							
					}
					
					@Override
					public void onFailure(Throwable t, int errorInt, String strMsg) {
						msg.what = 0;
						mainHandler.sendMessage(msg);
					}
				});
			}
		}
	}

}
