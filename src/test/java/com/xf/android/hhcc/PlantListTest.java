/*
 * Tests the plant list and the screens it leads to: the filter each kind of category sends, row
 * contents and letter headers, the side bar, sorting by scientific name, pull to refresh, the
 * search list and the favourites list. The static helpers launch a category list, read the
 * adapter's rows and find the last backend list request, and PlantDetailTest reuses category,
 * listView and titles. Native graphics mode lets the row pictures be drawn into a bitmap so their
 * colour can be checked. Several tests run background() before settle() to show that the rows
 * change only when the result reaches the list's main thread.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.xf.android.hhcc.activity.MeFavActivity;
import com.xf.android.hhcc.activity.StorePlantInfoDetailActivity;
import com.xf.android.hhcc.activity.StorePlantListActivity;
import com.xf.android.hhcc.activity.StoreSearchListActivity;
import com.xf.android.ui.SideBar;

import eu.erikw.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlantListTest extends RoboTestBase {

	/**
	 * The category is passed as the HashMap extra cat, with keys pid and title. launch settles, so
	 * the first load has finished when this returns.
	 */
	static StorePlantListActivity category(BaseApp app, String pid, String title) throws Exception {
		HashMap<String, Object> cat = new HashMap<String, Object>();
		cat.put("pid", pid);
		cat.put("title", title);
		return launch(StorePlantListActivity.class, new Intent(app, StorePlantListActivity.class).putExtra("cat", cat));
	}

	static PullToRefreshListView listView(Activity list) {
		return (PullToRefreshListView) list.findViewById(R.id.infoList);
	}

	@SuppressWarnings("unchecked")
	static List<HashMap<String, Object>> rows(Activity list) {
		ListAdapter adapter = listView(list).getAdapter();
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((HashMap<String, Object>) ((HashMap<String, Object>) adapter.getItem(i)).get("info"));
		}
		return rows;
	}

	static List<String> titles(Activity list) {
		List<String> titles = new ArrayList<String>();
		for (HashMap<String, Object> row : rows(list)) {
			titles.add((String) row.get("title"));
		}
		return titles;
	}

	/**
	 * Scans from the newest request backwards and skips picture fetches under UploadFiles/, which
	 * the image loader may make after the list request. Returns null if no other request was
	 * logged.
	 */
	private static String lastRequest() {
		List<String> requests = BackendServer.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (!requests.get(i).startsWith("UploadFiles/")) {
				return requests.get(i);
			}
		}
		return null;
	}

	private static View row(Activity list, int index) {
		// Builds a new row view for an adapter index without a recycled view, so what it shows
		// comes from that row's data alone.
		return listView(list).getAdapter().getView(index, null, listView(list));
	}

	private static int dotRes(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The colour in the middle of the row's picture, once the image loader has put one there. */
	static int pictureColour(final View row) throws Exception {
		final ImageView image = (ImageView) row.findViewById(R.id.newsItemImage);
		final Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		waitFor("the picture", new Callable<Boolean>() {
			public Boolean call() {
				Drawable drawable = image.getDrawable();
				// The bitmap is cleared before each draw so a pixel from an earlier poll cannot
				// pass the check.
				bitmap.eraseColor(Color.TRANSPARENT);
				if (drawable != null) {
					drawable.setBounds(0, 0, 64, 64);
					drawable.draw(new Canvas(bitmap));
				}
				return Color.alpha(bitmap.getPixel(32, 32)) == 255;
			}
		});
		return bitmap.getPixel(32, 32);
	}

	/**
	 * Red, green and blue must each be within 11 of the expected value, and alpha is ignored. For
	 * example, an expected red of E0 (224) accepts 214 but not 212. On failure the message shows
	 * the actual colour in hex.
	 */
	static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	/**
	 * Checks the first rows in order. A null entry means the row's letter header is hidden, and
	 * any other entry must be shown as that text.
	 */
	private static void assertCatalogs(Activity list, String... catalogs) {
		for (int i = 0; i < catalogs.length; i++) {
			View catalog = row(list, i).findViewById(R.id.catalog);
			assertEquals(catalogs[i] == null ? View.GONE : View.VISIBLE, catalog.getVisibility());
			if (catalogs[i] != null) {
				assertEquals(catalogs[i], text(catalog, R.id.catalog));
			}
		}
	}

	/** Chooses the scientific-name order; the reload it starts waits for the caller. */
	private static void sortByScientificName(Activity list) throws Exception {
		click(list, R.id.sortBtn);
		// Item 1 of the latest alert is picked without settling, so the reload's background task
		// stays queued.
		shadowOf(alert()).clickOnItem(1);
	}

	@Test
	public void eachKindOfCategorySendsItsFilter() throws Exception {
		// Each row holds the pid, the form key that this kind of category sends, the value (also
		// used as the title), and the expected titles in list order.
		String[][] kinds = { { "0010", "categoryApp", "观花植物", "[杜鹃, 凤仙花, 桂花, 菊花, 蜡梅, 梅花, 茉莉, 牡丹, 水仙, 向日葵, 薰衣草, 月季, 玉兰, 紫藤, 紫葳楸]" },
				{ "0020", "color", "紫色", "[薰衣草, 紫藤, 紫葳楸]" }, { "0030", "viewtimeSeason", "冬季", "[蜡梅, 梅花, 水仙]" },
				{ "0040", "sunshineValue", "5", "[荷花, 菊花, 石莲花, 睡莲, 向日葵, 仙人掌, 薰衣草, 紫葳楸]" },
				{ "0050", "waterValue", "1", "[虎尾兰, 芦荟, 薰衣草]" }, { "0060", "cold", "半耐寒", "[杜鹃, 桂花, 荷花, 睡莲, 水仙, 向日葵]" } };
		for (String[] kind : kinds) {
			StorePlantListActivity list = category(app, kind[0], kind[2]);
			// A TreeMap orders the keys alphabetically, which is the order in which the backend's
			// logged request shows them.
			java.util.TreeMap<String, String> form = new java.util.TreeMap<String, String>();
			form.put(kind[1], kind[2]);
			form.put("orderType", "0");
			form.put("token", "YOUR_API_TOKEN");
			assertEquals("s_getplantlist.action " + form, lastRequest());
			assertEquals(kind[3], titles(list).toString());
		}
	}

	@Test
	public void rowsShowTheirPlantAndTheSideBarScrollsToALetter() throws Exception {
		StorePlantListActivity list = category(app, "0010", "观花植物");
		List<String> titles = titles(list);
		// The rose row shows its title, scientific name, category and viewing time, then five
		// water dots with three blue and five sun dots with four yellow, the rest grey.
		View rose = row(list, titles.indexOf("月季"));
		assertEquals("月季", text(rose, R.id.newsItemTitle));
		assertEquals("Rosa chinensis", text(rose, R.id.newsItemSubtitle));
		assertEquals("观花植物", text(rose, R.id.titleCategory));
		assertEquals("4-10月", text(rose, R.id.titleViewTime));
		int[] water = { R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5 };
		int[] sun = { R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 3 ? R.drawable.app_dot_blue_18 : R.drawable.app_dot_grey_18, dotRes(rose, water[i]));
			assertEquals(i < 4 ? R.drawable.app_dot_yellow_18 : R.drawable.app_dot_grey_18, dotRes(rose, sun[i]));
		}
		// The picture comes from the thumbnail under UploadFiles on the backend.
		assertColour(0xFFE0407A, pictureColour(rose));
		assertTrue(BackendServer.requests().contains("UploadFiles/thumbnail_rose.png"));

		// dujuan, fengxianhua, guihua, lamei, meihua, moli, mudan, shuixian, xiangrikui, xunyicao, yuejie, yulan, ...
		String[] letters = new String[titles.size()];
		// A header is expected only where a row's first pinyin letter differs from the row before.
		// For example, meihua, moli and mudan give M, then two hidden headers.
		String previous = "";
		for (int i = 0; i < titles.size(); i++) {
			String letter = ((String) rows(list).get(i).get("titlePy")).substring(0, 1).toUpperCase();
			letters[i] = letter.equals(previous) ? null : letter;
			previous = letter;
		}
		assertCatalogs(list, letters);

		SideBar bar = (SideBar) list.findViewById(R.id.listSideBar);
		// The touch is at the centre of slot 23 when the bar's height is split into 27 equal
		// slots. A 540-pixel bar gives 23.5 × 20 = 470. The first visible position, less one for
		// the header, must then be 向日葵.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, (23 + 0.5f) * bar.getHeight() / 27, 0));
		settle();
		assertEquals("向日葵", titles.get(listView(list).getFirstVisiblePosition() - 1));
	}

	@Test
	public void sortingByScientificNameReloadsAndRegroups() throws Exception {
		StorePlantListActivity list = category(app, "0020", "紫色");
		assertEquals("[薰衣草, 紫藤, 紫葳楸]", titles(list).toString());
		// The same three plants regroup after the sort: X, Z and hidden become L, W and #.
		assertCatalogs(list, "X", "Z", null);
		sortByScientificName(list);
		background();
		// the rows and their letters change on the list's own thread only
		assertCatalogs(list, "X", "Z", null);
		// settle delivers the result on the main looper. The request then carries orderType 1.
		settle();
		assertEquals("s_getplantlist.action {color=紫色, orderType=1, token=YOUR_API_TOKEN}", lastRequest());
		assertEquals("[薰衣草, 紫藤, 紫葳楸]", titles(list).toString());
		assertCatalogs(list, "L", "W", "#");
	}

	@Test
	public void rowRules() throws Exception {
		// Sorted by scientific name so that the hybrid falls under the # header.
		StorePlantListActivity list = category(app, "0040", "5");
		sortByScientificName(list);
		settle();
		List<String> titles = titles(list);
		// no water value: no blue dot
		View succulent = row(list, titles.indexOf("石莲花"));
		for (int id : new int[] { R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5 }) {
			assertEquals(R.drawable.app_dot_grey_18, dotRes(succulent, id));
		}
		// a scientific name that starts with "×" goes under "#", and its picture is missing on the server
		View hybrid = row(list, titles.indexOf("紫葳楸"));
		assertEquals("#", text(hybrid, R.id.catalog));
		assertEquals(View.VISIBLE, hybrid.findViewById(R.id.catalog).getVisibility());
		// With no picture on the server, the row shows a grey of about B0B0B0.
		assertColour(0xFFB0B0B0, pictureColour(hybrid));
	}

	@Test
	public void pullToRefreshReloadsAndARowOpensItsPlant() throws Exception {
		StorePlantListActivity list = category(app, "0030", "冬季");
		PullToRefreshListView view = listView(list);
		// Only requests logged after the drag are searched, so the first load's identical request
		// does not count.
		int before = BackendServer.requests().size();
		// A drag from y 5 down to y 300 starts the refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		settle();
		assertTrue(BackendServer.requests().subList(before, BackendServer.requests().size())
				.contains("s_getplantlist.action {orderType=0, token=YOUR_API_TOKEN, viewtimeSeason=冬季}"));
		// The refresh must report that it has ended once the reload's result has arrived.
		assertTrue(view.isRefreshingEnd());

		// Position 2 is the data row at index 1. The started intent carries that row's map under
		// plant.
		view.performItemClick(null, 2, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(StorePlantInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows(list).get(1).get("id"), ((HashMap<?, ?>) detail.getSerializableExtra("plant")).get("id"));
	}

	@Test
	public void theSearchBoxOpensTheSearchListWhichSearchesAgainAndSorts() throws Exception {
		StorePlantListActivity list = category(app, "0010", "观花植物");
		// An empty search box shows the hint as an alert, while a non-empty one opens the search
		// list for that text.
		click(list, R.id.searchBtn);
		assertEquals(list.getString(R.string.hint_plant), alertMessage());
		type(list, R.id.searchTv, "兰");
		click(list, R.id.searchBtn);
		StoreSearchListActivity search = open(list, StoreSearchListActivity.class);
		assertEquals("[吊兰, 虎尾兰, 玉兰]", titles(search).toString());
		type(search, R.id.searchTv, "花");
		search.findViewById(R.id.searchBtn).performClick();
		// The new search keeps the old rows until settle delivers the result.
		background();
		assertEquals("[吊兰, 虎尾兰, 玉兰]", titles(search).toString());
		settle();
		assertEquals("[凤仙花, 桂花, 荷花, 菊花, 梅花, 石莲花]", titles(search).toString());
		// The sort choice is picked by its text in the newest window, after the sort button has
		// been tapped by touch.
		tap(search.findViewById(R.id.sortBtn));
		tapText("按植物学名");
		assertEquals("[菊花, 石莲花, 凤仙花, 荷花, 桂花, 梅花]", titles(search).toString());
	}

	@Test
	public void favouritesNeedALoginAndListTheUsersPlants() throws Exception {
		StorePlantListActivity list = category(app, "0010", "观花植物");
		// Without a login the favourites button only shows a toast. With the login fields set, it
		// opens a plain list holding this user's one plant, where position 0 is the first row.
		click(list, R.id.favBtn);
		assertEquals("您需要登录后才能查看收藏的植物！", toast());

		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("ids", "u001");
		app.loginUser = user;
		app.isLogged = true;
		click(list, R.id.favBtn);
		MeFavActivity fav = open(list, MeFavActivity.class);
		android.widget.ListView favs = (android.widget.ListView) fav.findViewById(R.id.infoList);
		assertEquals(1, favs.getAdapter().getCount());
		favs.performItemClick(null, 0, 0);
		Intent detail = shadowOf(fav).getNextStartedActivity();
		assertEquals("菊花", ((HashMap<?, ?>) detail.getSerializableExtra("plant")).get("title"));
	}
}
