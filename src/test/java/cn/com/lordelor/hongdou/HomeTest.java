/*
 * Exercises the home screen's tab pager: the hot list with its photo header, load more and pull
 * refresh, tab switching, the subscription screen and the tabs it adds, the local tab's locating
 * and city list, and its weather header. Helpers read the TabPageIndicator's strip of tab views,
 * the fragment of the pager's current page and the first view of a given type inside it. Expected
 * titles come from Store. Edits to Store are made under Store.root()'s lock and undone in a
 * finally block.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.adapter.BaseFragmentAdapter;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivitySubscribe;
import cn.com.lordelor.hongdou.ui.frm.FrmBase;
import cn.com.lordelor.hongdou.ui.frm.FrmListForum;
import cn.com.lordelor.hongdou.ui.frm.Frmlocate;
import cn.com.lordelor.hongdou.view.HeaderCust;
import cn.com.lordelor.hongdou.view.HeaderForum;
import cn.com.lordelor.hongdou.view.WeatherView;
import cn.com.lordelor.hongdou.view.XListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.Store;

/** J3-J6: the home pager, its lists and tabs, subscriptions, the local city and its weather. */
public class HomeTest extends TestBase {

	static ActivityMain main() {
		// Each call builds a new, fully set-up ActivityMain.
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	static ViewGroup tabStrip(Activity a) {
		// The indicator's first child is the strip holding one view per tab, in page order.
		return (ViewGroup) views(a.getWindow().getDecorView(), TabPageIndicator.class).get(0).getChildAt(0);
	}

	static List<String> tabTitles(Activity a) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabStrip(a).getChildCount(); i++) {
			// The strip is read again on each pass, and every tab view is taken to be a TextView.
			titles.add(((TextView) tabStrip(a).getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** Taps the tab and draws frames until the pager has scrolled there. */
	static void tapTab(Activity a, int i) {
		tabStrip(a).getChildAt(i).performClick();
		settle(a);
	}

	/** The fragment of the pager's current page. */
	static FrmBase page(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The fragment comes from the adapter at the pager's current index, not from the fragment
		// manager.
		return ((BaseFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	static <T extends View> T in(FrmBase f, Class<T> type) {
		// A fragment with no view yet gives null instead of failing, so waitFor conditions can
		// poll before the page is created.
		List<T> found = f.getView() == null ? new ArrayList<T>() : views(f.getView(), type);
		return found.isEmpty() ? null : found.get(0);
	}

	static List<String> titles(XListView l) {
		// A null list counts as having no titles, for the same polling reason.
		return l == null ? new ArrayList<String>() : titles(threads(l));
	}

	static boolean loaded(ImageView v) {
		// An image counts as loaded only when it holds a bitmap other than the default loading
		// bitmap, compared by reference with App.getDefBitmap's result.
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap() != App.getDefBitmap(R.drawable.loading_r2_c2);
	}

	@Test
	public void homeTabsHotListWithHeaderRefreshAndLoadMore() {
		ActivityMain main = main();
		// Four fixed tabs come before any subscriptions.
		assertEquals(List.of("红豆热点", "本地", "首府看点", "社区推荐"), tabTitles(main));
		XListView hot = in(page(main), XListView.class);
		// The first page of the hot list holds 20 threads.
		assertTrue(waitFor(() -> titles(hot).size() == 20, 10000));
		// 头部轮播：首张图的标题与从服务器取到的图片
		HeaderCust header = views(hot, HeaderCust.class).get(0);
		ViewPager photos = (ViewPager) header.findViewById(R.id.viewpager);
		// The header carousel has five pictures. The first picture's title equals the first row's
		// title.
		assertEquals(5, photos.getAdapter().getCount());
		assertEquals(titles(hot).get(0), text(header, R.id.photo_title));
		assertTrue(waitFor(() -> loaded((ImageView) photos.getChildAt(0)), 10000));

		// 加载更多（点底部）增到 40 条；下拉刷新回到前 20 条，且是服务器上的新内容
		hot.findViewById(R.id.xlistview_footer_content).performClick();
		// Two pages of 20 make 40 rows.
		assertTrue(waitFor(() -> titles(hot).size() == 40, 10000));
		Map t = Store.thread("1001");
		Object old;
		synchronized (Store.root()) {
			// put returns the old title. The finally block restores it, so later tests see Store
			// unchanged even if the assertion fails.
			old = t.put("title", "刷新后的新标题");
		}
		try {
			// Dragging the list down 600 px triggers the refresh. Afterwards only the first 20
			// rows remain, including the changed title.
			pull(hot, 600);
			assertTrue(waitFor(() -> titles(hot).size() == 20 && titles(hot).contains("刷新后的新标题"), 10000));
		} finally {
			synchronized (Store.root()) {
				t.put("title", old);
			}
		}

		// 点标签切到“首府看点”，该页显示时加载
		tapTab(main, 2);
		assertEquals("首府看点", page(main).getTitle());
		XListView focus = in(page(main), XListView.class);
		assertTrue(waitFor(() -> titles(focus).size() == 20, 10000));
		// 首府看点的副标题是发帖人，不是版块名
		PostThread first = (PostThread) focus.getAdapter().getItem(focus.getHeaderViewsCount());
		View row = focus.getAdapter().getView(focus.getHeaderViewsCount(), null, focus);
		assertTrue(text(row, R.id.txt_sub).startsWith(first.getPostusername()));
	}

	static void pick(ListView list, String name) {
		// Builds each row to read its BBSVo tag and skips rows that have no tag. The click passes
		// the row, with its index as both position and id. The test fails if no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.getTag() != null && name.equals(((BBSVo) row.getTag()).getForumnm())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no forum " + name);
	}

	static List<String> cells(Activity a) {
		List<String> l = new ArrayList<String>();
		// The five subscription slots, cell4 to cell8, in order. An empty slot reads as an empty
		// string.
		for (int id : new int[] { R.id.cell4, R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8 }) {
			l.add(text(a.getWindow().getDecorView(), id));
		}
		return l;
	}

	@Test
	public void subscribeAddsRefusesRemovesAndUpdatesTheTabs() {
		ActivityMain main = main();
		main.findViewById(R.id.add_like).performClick();
		// The add button starts ActivitySubscribe for a result. Peeking keeps the request, so the
		// result can be delivered to it later.
		Intent req = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(ActivitySubscribe.class.getName(), req.getComponent().getClassName());
		ActivitySubscribe sub = Robolectric.buildActivity(ActivitySubscribe.class, req).setup().get();
		ListView plates = (ListView) sub.findViewById(R.id.fourm_main);
		ListView forums = (ListView) sub.findViewById(R.id.fourm_sub);

		pick(forums, "红豆茶馆");
		int toasts = ShadowToast.shownToastCount();
		pick(forums, "红豆茶馆"); // 重复的不收
		// A duplicate pick shows exactly one more toast, subs_exist, and adds no slot.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(sub.getString(R.string.subs_exist), lastToast());
		pick(forums, "情感天地");
		pick(forums, "数码生活");
		pick(forums, "美食广场");
		// Row 1 of the plates list switches the forums list to the city plate, where 南宁 and 柳州
		// are.
		plates.performItemClick(plates.getAdapter().getView(1, null, plates), 1, 1);
		pick(forums, "南宁");
		pick(forums, "柳州"); // 第六个不收
		// Over the test the count rises by two: one toast for the duplicate and one for the
		// refused sixth. The five slots stay as picked.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(List.of("红豆茶馆", "情感天地", "数码生活", "美食广场", "南宁"), cells(sub));
		sub.findViewById(R.id.cell5).performClick(); // 点已订阅的取消
		// Removing cell5's forum shifts the later ones up and leaves the last slot empty.
		assertEquals(List.of("红豆茶馆", "数码生活", "美食广场", "南宁", ""), cells(sub));

		back(sub);
		assertTrue(sub.isFinishing());
		// back finishes the screen with a result. receiveResult hands that code and intent to
		// ActivityMain, which then shows the four fixed tabs followed by the four subscriptions in
		// order.
		shadowOf(main).receiveResult(req, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		assertEquals(List.of("红豆热点", "本地", "首府看点", "社区推荐", "红豆茶馆", "数码生活", "美食广场", "南宁"),
				tabTitles(main));
	}

	@Test
	public void localTabLocateFailsThenAPickedCityShowsItsForum() {
		ActivityMain main = main();
		tapTab(main, 1);
		FrmBase local = page(main);
		assertTrue(local instanceof Frmlocate);
		// 切到本地即开始定位；此处无定位来源，以失败文字结束
		View root = local.getView();
		assertTrue(waitFor(() -> text(root, R.id.location).equals(main.getString(R.string.local_error)), 5000));
		// A tap restarts locating. The label shows local_ing at once and falls back to
		// local_error.
		root.findViewById(R.id.location).performClick();
		assertEquals(main.getString(R.string.local_ing), text(root, R.id.location));
		assertTrue(waitFor(() -> text(root, R.id.location).equals(main.getString(R.string.local_error)), 5000));
		assertEquals(View.GONE, root.findViewById(R.id.progress).getVisibility());
		// a fix in a city not on the list ends the locate too, so the next tap locates again
		root.findViewById(R.id.location).performClick();
		// The fragment's private localListener is read by reflection and given a BDLocation built
		// with type 161 and city 北京市, which is not in the list. The progress view must hide again.
		BDLocationListener fixes = ReflectionHelpers.getField(local, "localListener");
		fixes.onReceiveLocation(ReflectionHelpers.callConstructor(BDLocation.class, ClassParameter.from(int.class, 161),
				ClassParameter.from(String.class, "北京市")));
		assertEquals(View.GONE, root.findViewById(R.id.progress).getVisibility());
		// The next tap locates again, which proves that the earlier fix ended the locate.
		root.findViewById(R.id.location).performClick();
		assertEquals(main.getString(R.string.local_ing), text(root, R.id.location));
		assertTrue(waitFor(() -> text(root, R.id.location).equals(main.getString(R.string.local_error)), 5000));

		// 城市列表仍可选：选柳州，本地页换成柳州版块的列表，头部先是天气页
		ListView cities = (ListView) root.findViewById(R.id.listview);
		// Row 1 is 柳州. Picking it replaces the local page with an FrmListForum.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertTrue(waitFor(() -> page(main) instanceof FrmListForum && !titles(in(page(main), XListView.class)).isEmpty(), 10000));
		XListView list = in(page(main), XListView.class);
		// Every title starts with 柳州, so the list is that city's forum.
		for (String t : titles(list)) {
			assertTrue(t, t.startsWith("柳州"));
		}
		HeaderForum header = views(list, HeaderForum.class).get(0);
		assertTrue(((ViewPager) header.findViewById(R.id.viewpager)).getChildAt(0) instanceof WeatherView);
		assertEquals("柳州", text(header, R.id.city));
		// The pick stores forum id 22 as the local city id.
		assertEquals("22", App.getLocalCityId());

		// 列表底部的“更多”打开本城版块，并带上发帖要用的版块
		list.findViewById(R.id.more).performClick();
		Intent cell = shadowOf(main).getNextStartedActivity();
		// The more row starts a screen whose extras carry that forum's id and name.
		assertEquals("22", cell.getStringExtra("fourmId"));
		assertEquals("柳州", cell.getStringExtra("fourmNm"));
	}

	@Test
	public void weatherOfTheChosenCityComesFromTheServer() {
		// a city with no weather code: the local header shows its pictures from the first page
		App.setLocalCity("柳州");
		// Both values are set before the screen is built. With no weather city id, no WeatherView
		// is expected.
		App.setLocalCityId("22");
		ActivityMain plain = main();
		tapTab(plain, 1);
		assertTrue(waitFor(() -> in(page(plain), HeaderForum.class) != null
				&& !text(in(page(plain), HeaderForum.class), R.id.photo_title).isEmpty(), 10000));
		assertEquals(null, in(page(plain), WeatherView.class));

		// 之前已选的城市：桂林（版块 359，城市码 101300501）
		App.setLocalCity("桂林");
		App.setLocalCityId("359");
		// With a weather city id, the header's WeatherView is filled from the server's answer for
		// that code.
		App.setWeatherCityId("101300501");
		ActivityMain main = main();
		tapTab(main, 1);
		assertTrue(waitFor(() -> in(page(main), WeatherView.class) != null
				&& text(in(page(main), WeatherView.class), R.id.temperature).equals("24℃"), 10000));
		WeatherView w = in(page(main), WeatherView.class);
		assertEquals("小雨", text(w, R.id.climate));
		assertEquals("桂林", text(w, R.id.city));
		// The date row shows once the weather has been filled.
		assertEquals(View.VISIBLE, w.findViewById(R.id.date).getVisibility());
	}
}
