/*
 * Robolectric tests drive the plant pests-and-diseases page. pageOf finds a plant row by its title
 * in the plant list, using PlantListTest helpers, and launches the list activity with that row as
 * the "plant" extra. list takes one of the page's two channel fragments by its position and
 * returns its PullToRefreshListView. titles reads the nested "info" map of each adapter item. The
 * tests compare those titles, the requests BackendServer recorded, the colours of row pictures and
 * the detail activity that an item click starts.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.xf.android.hhcc.activity.StoreBchInfoDetailT1Activity;
import com.xf.android.hhcc.activity.StoreBchInfoListActivity;
import com.xf.android.hhcc.activity.StorePlantListActivity;
import com.xf.android.hhcc.activity.StroeBchInfoChannelT1Fragment;

import eu.erikw.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BchInfoTest extends RoboTestBase {

	/** The pests and diseases page of a plant taken from the list of all plants, as the host starts it. */
	private StoreBchInfoListActivity pageOf(String title) throws Exception {
		// The plant list is opened with empty category arguments; what they select is decided by
		// PlantListTest.category.
		StorePlantListActivity plants = PlantListTest.category(app, "", "");
		// If the title is not in the list, indexOf gives -1 and get throws, so a wrong title fails
		// here and never launches a page. rows and titles must come in the same order for the
		// index to match.
		HashMap<String, Object> plant = PlantListTest.rows(plants).get(PlantListTest.titles(plants).indexOf(title));
		return launch(StoreBchInfoListActivity.class, new Intent(app, StoreBchInfoListActivity.class).putExtra("plant", plant));
	}

	/** The disease list (0) or the pest list (1). */
	private static PullToRefreshListView list(StoreBchInfoListActivity page, int which) {
		// Relies on the fragment manager listing the channels in tab order, index 0 for diseases
		// and 1 for pests; a higher index throws.
		Fragment channel = page.getSupportFragmentManager().getFragments().get(which);
		assertTrue(channel instanceof StroeBchInfoChannelT1Fragment);
		// getView is only non-null once the fragment's view has been created, which launch must
		// already have done.
		return (PullToRefreshListView) channel.getView().findViewById(R.id.infoList);
	}

	@SuppressWarnings("unchecked")
	private static List<String> titles(PullToRefreshListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is a map whose "info" entry is another map holding "title". An item
			// missing either entry causes a NullPointerException, and a title that is not a String
			// causes a ClassCastException.
			titles.add((String) ((HashMap<String, Object>) ((HashMap<String, Object>) adapter.getItem(i)).get("info")).get("title"));
		}
		return titles;
	}

	@Test
	public void aPlantsDiseasesAndPestsAreListedWithPictures() throws Exception {
		StoreBchInfoListActivity page = pageOf("月季");
		PullToRefreshListView diseases = list(page, 0);
		assertEquals("[月季白粉病, 月季黑斑病]", titles(diseases).toString());
		assertEquals("[月季长管蚜]", titles(list(page, 1)).toString());
		// The expected string is the action name followed by the parameter map's toString, so the
		// order and spelling of the keys must match exactly; type 0 and 1 correspond to list
		// indexes 0 and 1.
		assertTrue(BackendServer.requests().contains("s_getbchinfolist.action {plantId=p01, token=YOUR_API_TOKEN, type=0}"));
		assertTrue(BackendServer.requests().contains("s_getbchinfolist.action {plantId=p01, token=YOUR_API_TOKEN, type=1}"));

		// A null convertView makes the adapter build a new row instead of reusing one of the
		// ListView's views.
		View mildew = diseases.getAdapter().getView(0, null, diseases);
		assertEquals("月季白粉病", text(mildew, R.id.newsItemTitle));
		PlantListTest.assertColour(0xFFDCE6F0, PlantListTest.pictureColour(mildew));
		PlantListTest.assertColour(0xFFB0B0B0, PlantListTest.pictureColour(diseases.getAdapter().getView(1, null, diseases)));

		page = pageOf("绿萝");
		// A plant with no entries must still get both lists, each with zero rows, rather than a
		// failure.
		assertEquals(0, list(page, 0).getAdapter().getCount());
		assertEquals(0, list(page, 1).getAdapter().getCount());
	}

	@Test
	public void pullRefreshesAndAnItemOpensItsDetail() throws Exception {
		StoreBchInfoListActivity page = pageOf("月季");
		PullToRefreshListView diseases = list(page, 0);
		int before = BackendServer.requests().size();
		// Pressing near the top and releasing 295 pixels lower, in one gesture, is the pull;
		// settle then lets the reload finish.
		diseases.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		diseases.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		settle();
		// get(before) is the first request recorded after the pull, so the refresh must be the
		// next request the page makes.
		assertEquals("s_getbchinfolist.action {plantId=p01, token=YOUR_API_TOKEN, type=0}", BackendServer.requests().get(before));

		// Clicking position 1 is expected to start the detail for itemId b01.
		diseases.performItemClick(null, 1, 0);
		StoreBchInfoDetailT1Activity detail = open(page, StoreBchInfoDetailT1Activity.class);
		assertEquals("b01", detail.getIntent().getStringExtra("itemId"));
		assertEquals("病害", text(detail.getWindow().getDecorView(), R.id.title_text_view));
		// The WebView shadow keeps the last URL that was loaded, so the detail page must load its
		// page when it is created.
		String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8765/bchinfo_appdetail.action?itemId=b01", url);
		click(detail, R.id.backBtn);
		assertTrue(detail.isFinishing());

		// Here the started intent is only taken off the queue and inspected; no pest detail
		// activity is actually opened.
		list(page, 1).performItemClick(null, 1, 0);
		Intent pest = shadowOf(page).getNextStartedActivity();
		assertEquals("虫害", pest.getSerializableExtra("channelName"));
		assertEquals("b03", pest.getStringExtra("itemId"));
	}
}
