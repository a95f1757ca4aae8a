/*
 * Robolectric tests of the question pages against a local BackendServer. They cover the question
 * list, the thread that AskDetailListActivity shows, answering, reloading after an answer, the
 * user's own questions, scrolling back and paging. The helpers log in a fixed user, find a
 * question by its text and open it, post extra answers straight through postForm, and read rows,
 * grid columns and the recorded requests. Each test drives the pages as a user would, then checks
 * views, started intents and result codes.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xf.android.hhcc.activity.AnswerActivity;
import com.xf.android.hhcc.activity.AskDetailListActivity;
import com.xf.android.hhcc.activity.AskMainActivity;
import com.xf.android.hhcc.activity.MeQNAActivity;
import com.xf.android.hhcc.activity.ShowImageCacheActivity;
import com.xf.android.hhcc.activity.StoreBchInfoDetailT1Activity;

import eu.erikw.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskTest extends RoboTestBase {
	private static final String ROSE_QUESTION = "月季叶子上长了一层白粉，怎么办？";
	private static final String PEONY_QUESTION = "牡丹的花期怎样延长？";

	/**
	 * Logs user u001 in directly on the app object before launch, because form() in MeQNAActivity
	 * and AnswerActivity's submit read loginUser's "ids".
	 */
	private AskMainActivity questions(Class<? extends AskMainActivity> type) throws Exception {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("ids", "u001");
		app.loginUser = user;
		app.isLogged = true;
		return launch(type, new Intent(app, type));
	}

	/**
	 * Finds the row whose "question" entry equals the text, clicks it and returns the detail page
	 * that click started; fails when the list has no such question.
	 */
	private static AskDetailListActivity openQuestion(AskMainActivity questions, String question) throws Exception {
		ListView list = (ListView) questions.findViewById(R.id.infoList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (question.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("question"))) {
				list.performItemClick(null, i, 0);
				return open(questions, AskDetailListActivity.class);
			}
		}
		throw new AssertionError("no question " + question);
	}

	/** Opens the rose question once someone has answered it so many more times, without pictures. */
	private static AskDetailListActivity openRoseQuestion(AskMainActivity questions, int answers) throws Exception {
		// Each answer is posted as user u003 to q01, the rose question, so the thread grows by one
		// row per answer.
		for (int i = 0; i < answers; i++) {
			HashMap<String, String> answer = new HashMap<String, String>();
			answer.put("questionId", "q01");
			answer.put("userId", "u003");
			answer.put("question", "回答" + i);
			// The post must report status "1", or the later row counts would be off.
			assertEquals("1", questions.postForm("s_submitbchanswer", answer).getString("status"));
		}
		return openQuestion(questions, ROSE_QUESTION);
	}

	private static PullToRefreshListView thread(AskDetailListActivity detail) {
		return (PullToRefreshListView) detail.findViewById(R.id.infoList);
	}

	private static View row(AskDetailListActivity detail, int index) {
		// Builds a fresh row view from the list's adapter at that index, whether or not the row is
		// on screen.
		return thread(detail).getAdapter().getView(index, null, thread(detail));
	}

	private static int columns(GridView pictures) {
		// Measured at an exact width of 400 px so that the grid works out its column count before
		// getNumColumns is read.
		pictures.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		return pictures.getNumColumns();
	}

	private static int questionRequests() {
		int count = 0;
		for (String request : BackendServer.requests()) {
			// Counts only list loads, matched by the action name at the start of each recorded
			// request.
			count += request.startsWith("s_getbchquestionlist.action") ? 1 : 0;
		}
		return count;
	}

	private static void back(Activity activity) throws Exception {
		// Sends a back key down to the page itself instead of calling goBack, so the page's own
		// key handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void aQuestionShowsItsThread() throws Exception {
		AskMainActivity questions = questions(AskMainActivity.class);
		AskDetailListActivity detail = openQuestion(questions, ROSE_QUESTION);
		assertFalse(detail.getIntent().getBooleanExtra("meFlag", true));
		// The rose thread holds three rows: the question, one answer and one follow-up.
		assertEquals(3, thread(detail).getAdapter().getCount());
		// Shows the continue-asking wording even with meFlag false, because the rose question
		// belongs to u001, as its place in MeQNAActivity's list shows.
		assertEquals("继 续 提 问", ((Button) detail.findViewById(R.id.answerBtn)).getText().toString());

		View asked = row(detail, 0);
		TextView name = (TextView) asked.findViewById(R.id.newsItemSubtitle);
		assertEquals("张三（山西太原）", name.getText().toString());
		// The asker's name is black and has no newsItemPro badge.
		assertEquals(detail.getResources().getColor(R.color.text_black), name.getCurrentTextColor());
		assertEquals(View.GONE, asked.findViewById(R.id.newsItemPro).getVisibility());
		assertEquals("2026-11-20 09:30:00", text(asked, R.id.newsItemDate));
		assertEquals(ROSE_QUESTION, text(asked, R.id.newsItemTitle));
		GridView pictures = (GridView) asked.findViewById(R.id.gridView);
		assertEquals(2, pictures.getAdapter().getCount());
		// In the 400 px measure the two pictures take two columns, and the row sets the grid
		// height explicitly.
		assertEquals(2, columns(pictures));
		assertEquals(83, pictures.getLayoutParams().height);

		View answered = row(detail, 1);
		name = (TextView) answered.findViewById(R.id.newsItemSubtitle);
		assertEquals("王教授", name.getText().toString());
		// The answerer's name is purple, the badge is shown, and a disease button names the linked
		// entry.
		assertEquals(detail.getResources().getColor(R.color.text_purple), name.getCurrentTextColor());
		assertEquals(View.VISIBLE, answered.findViewById(R.id.newsItemPro).getVisibility());
		assertEquals(View.VISIBLE, answered.findViewById(R.id.bchInfoBtn).getVisibility());
		assertEquals("月季白粉病", text(answered, R.id.bchInfoBtn));

		View followUp = row(detail, 2);
		// A follow-up without pictures or a linked entry hides both the grid and the button.
		assertEquals(View.GONE, followUp.findViewById(R.id.gridView).getVisibility());
		assertEquals(View.GONE, followUp.findViewById(R.id.bchInfoBtn).getVisibility());

		// A larger screen qualifier before the next question; the four peony pictures then measure
		// into three columns with a taller grid.
		RuntimeEnvironment.setQualifiers("w600dp-h900dp");
		detail = openQuestion(questions, PEONY_QUESTION);
		// Peony belongs to someone else, so the button offers to answer it.
		assertEquals("我 来 回 答", ((Button) detail.findViewById(R.id.answerBtn)).getText().toString());
		pictures = (GridView) row(detail, 0).findViewById(R.id.gridView);
		assertEquals(4, pictures.getAdapter().getCount());
		assertEquals(3, columns(pictures));
		assertEquals(156, pictures.getLayoutParams().height);
	}

	@Test
	public void theDiseaseButtonAndALoadedPictureOpenTheirPages() throws Exception {
		AskDetailListActivity detail = openQuestion(questions(AskMainActivity.class), ROSE_QUESTION);
		row(detail, 1).findViewById(R.id.bchInfoBtn).performClick();
		// The disease button starts the detail web page with channel name 病虫害 and the linked item
		// id b01.
		Intent disease = shadowOf(detail).getNextStartedActivity();
		assertEquals(StoreBchInfoDetailT1Activity.class.getName(), disease.getComponent().getClassName());
		assertEquals("病虫害", disease.getSerializableExtra("channelName"));
		assertEquals("b01", disease.getStringExtra("itemId"));

		GridView pictures = (GridView) row(detail, 0).findViewById(R.id.gridView);
		final ImageView picture = (ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.itemImage);
		// The picture accepts clicks only after it has loaded, so the test waits for its listener.
		waitFor("the picture to load", new Callable<Boolean>() {
			public Boolean call() {
				return picture.hasOnClickListeners();
			}
		});
		picture.performClick();
		ShowImageCacheActivity shown = open(detail, ShowImageCacheActivity.class);
		// The viewer receives the full image URI and shows the header 查看图片.
		assertEquals("http://127.0.0.1:8765/UploadFiles/white.png", shown.getIntent().getStringExtra("imageUri"));
		assertEquals("查看图片", text(shown.getWindow().getDecorView(), R.id.title_text_view));
	}

	@Test
	public void anAnswerIsStoredShownAndTheListsReload() throws Exception {
		AskMainActivity questions = questions(AskMainActivity.class);
		AskDetailListActivity detail = openQuestion(questions, PEONY_QUESTION);
		click(detail, R.id.answerBtn);
		// The answer page is started for a result with request code 14.
		assertEquals(14, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
		AnswerActivity answer = open(detail, AnswerActivity.class);
		// answerType "1" means answering someone else's question.
		assertEquals("1", answer.getIntent().getStringExtra("answerType"));
		assertEquals(PEONY_QUESTION, text(answer.getWindow().getDecorView(), R.id.questionTv));
		click(answer, R.id.submitBtn);
		// An empty submit only raises the alert and posts nothing.
		assertEquals("请输入内容！", alertMessage());
		type(answer, R.id.contentTv, "花蕾期放到阴凉处。");
		click(answer, R.id.submitBtn);
		assertEquals("提交成功！", toast());
		handBack(detail, answer);
		background();
		// the thread takes the new rows on its own thread only (a layout pass between would throw)
		assertEquals(1, thread(detail).getAdapter().getCount());
		settle();
		// Once settled, the new answer is the second row, shown under the logged-in user's name.
		assertEquals(2, thread(detail).getAdapter().getCount());
		assertEquals("花蕾期放到阴凉处。", text(row(detail, 1), R.id.newsItemTitle));
		assertEquals("张三（山西太原）", text(row(detail, 1), R.id.newsItemSubtitle));

		int listed = questionRequests();
		back(detail);
		// Going back reports 11 with needReload, and the result intent names the list that opened
		// the detail page.
		assertEquals(11, shadowOf(detail).getResultCode());
		Intent result = shadowOf(detail).getResultIntent();
		assertTrue(result.getBooleanExtra("needReload", false));
		assertEquals(AskMainActivity.class.getName(), result.getComponent().getClassName());
		returnTo(questions, detail);
		// The list fetched its questions exactly once more on return.
		assertEquals(listed + 1, questionRequests());

		AskMainActivity mine = questions(MeQNAActivity.class);
		// The user's own list, sent with userId u001, holds two questions.
		assertEquals(2, ((ListView) mine.findViewById(R.id.infoList)).getAdapter().getCount());
		detail = openQuestion(mine, ROSE_QUESTION);
		click(detail, R.id.answerBtn);
		// Opened from the user's own list, the answer page gets answerType "0".
		assertEquals("0", shadowOf(detail).getNextStartedActivity().getStringExtra("answerType"));
		back(detail);
		// The result intent names MeQNAActivity when that page was the opener.
		assertEquals(MeQNAActivity.class.getName(), shadowOf(detail).getResultIntent().getComponent().getClassName());

		// a thread that could not load has nothing to answer yet
		BackendServer.stop();
		detail = openQuestion(mine, ROSE_QUESTION);
		shadowOf(detail).clearNextStartedActivities();
		click(detail, R.id.answerBtn);
		// With the backend stopped the thread cannot load, so the answer button starts nothing.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void theQuestionKeepsItsPicturesWhenTheThreadIsScrolledBack() throws Exception {
		// Five extra answers give the rose thread 3 + 5 = 8 rows, enough to scroll.
		PullToRefreshListView thread = thread(openRoseQuestion(questions(AskMainActivity.class), 5));
		for (int i = 0; i < 3; i++) {
			// Three long upward drags scroll the question row well out of view.
			drag(thread, new Point(100, 300), new Point(100, 50));
		}
		assertTrue(thread.getFirstVisiblePosition() > 2);
		// back up in short moves, so that the top is not pulled to refresh
		for (int i = 0; i < 100 && thread.getFirstVisiblePosition() > 1; i++) {
			drag(thread, new Point(100, 100), new Point(100, 125));
		}
		// The child index is the position minus the first visible position, so this is the
		// question row at position 1; its grid must still show its two pictures after scrolling
		// off screen and back.
		GridView pictures = (GridView) thread.getChildAt(1 - thread.getFirstVisiblePosition()).findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(2, pictures.getAdapter().getCount());
	}

	@Test
	public void aFullFirstPageLetsTheThreadPageOn() throws Exception {
		AskMainActivity questions = questions(AskMainActivity.class);
		// Eighteen extra answers make 3 + 18 = 21 rows, one more than the 20-row first page.
		AskDetailListActivity detail = openRoseQuestion(questions, 18);
		final PullToRefreshListView thread = thread(detail);
		assertEquals(20, thread.getAdapter().getCount());
		// A full first page means more rows may follow, so the footer does not mark the end yet.
		assertFalse(thread.isFooterListEnd());

		// Selecting the last row brings the end of the list into view, which asks for the next
		// page.
		thread.setSelection(thread.getCount() - 1);
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return thread.getAdapter().getCount() > 20;
			}
		});
		ListAdapter rows = thread.getAdapter();
		assertEquals(21, rows.getCount());
		// The next-page request asks for 20 rows of question q01.
		assertTrue(BackendServer.requests().toString().contains("questionId=q01, rows=20"));
		// The 21st row is the last answer posted, "回答17", held under the row's "info" map.
		assertEquals("回答17", ((Map<?, ?>) ((Map<?, ?>) rows.getItem(20)).get("info")).get("question"));
		assertTrue(thread.isFooterListEnd());

		// Peony's thread is shorter than a full page, so it ends after the first page.
		assertTrue(thread(openQuestion(questions, PEONY_QUESTION)).isFooterListEnd());
	}
}
