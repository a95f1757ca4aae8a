/*
 * Sets up each test and provides the screen helpers the other tests share. Before each test the
 * AsyncTask executor is replaced by a queue that only the test thread drains, the app object is
 * taken from Robolectric, and BackendServer is started; after each test it is stopped. settle,
 * background and waitFor decide when queued work and main-looper messages run. launch, click,
 * press, tap, drag and returnTo all settle after acting, so a test can read results straight after
 * them. The other helpers read views, toasts and alerts, simulate touches, or start a new app
 * object on the same data.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import backend.BackendServer;

/** Runs each test against a fresh copy of the backend stand-in, with helpers to drive the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class RoboTestBase {
	/**
	 * Background tasks waiting to run. The queue is static because the helpers that drain it are
	 * static, and it is concurrent so tasks added from other threads are seen here.
	 */
	private static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<Runnable>();
	protected BaseApp app;

	@Before
	public void startBackend() throws Exception {
		// Tasks left over from an earlier test are dropped so none run in this one.
		TASKS.clear();
		// background work runs when the test lets it, never beside a layout pass
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				TASKS.add(task);
			}
		});
		app = (BaseApp) RuntimeEnvironment.getApplication();
		String url = app.getString(R.string.url_upload_default);
		// The port is the text after the first colon of url_upload_default, so that string must
		// have only digits after its first colon, or parseInt throws.
		BackendServer.start(Integer.parseInt(url.substring(url.indexOf(':') + 1)));
	}

	@After
	public void stopBackend() {
		BackendServer.stop();
	}

	/**
	 * Runs the main looper and the AsyncTasks, each task in its turn on this thread, until the condition
	 * holds (the server and the image loader answer meanwhile).
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The limit is 20 seconds of wall time, and fail ends the loop by throwing. Each round
		// settles, checks the condition, advances the looper clock by 20 ms so delayed messages
		// fall due, and sleeps 20 ms so other threads get real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			settle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper and the AsyncTasks until neither has anything left to do. */
	public static void settle() {
		// The looper is idled before each task, so messages a task posted run before the next
		// task. The method returns only when the queue is found empty straight after an idle.
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Runnable task = TASKS.poll();
			if (task == null) {
				return;
			}
			task.run();
		}
	}

	/** Runs only the queued background work, as a worker thread does while the screen still shows the old rows. */
	public static void background() {
		// The looper is never idled, so results the tasks post to the main thread wait for the
		// next settle. Tasks queued while this runs are drained as well.
		for (Runnable task = TASKS.poll(); task != null; task = TASKS.poll()) {
			task.run();
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
		// setup takes the activity through creation to a visible state, and settling then runs the
		// loads it queued.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the activity started last, checking which one it is. */
	public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		// Each call takes the next intent started for a result. It fails if nothing was started or
		// if a screen of another class was.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing was started", next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return launch(type, next.intent);
	}

	/** Hands the finished child's result to the screen that started it, and lets it act on it. */
	public static void returnTo(Activity parent, Activity child) throws Exception {
		handBack(parent, child);
		settle();
	}

	/** Hands the finished child's result to the screen that started it. */
	public static void handBack(Activity parent, Activity child) {
		// The child's own intent identifies which of the parent's requests it answers, and its
		// result code and data are passed on unchanged.
		assertTrue("the screen did not close", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static void click(Activity activity, int id) throws Exception {
		// performClick returns false when the view has no click listener, so a click that does
		// nothing fails here.
		assertTrue(activity.findViewById(id).performClick());
		settle();
	}

	/** A touch at a point of the view, sent through the view's window. */
	public static void touch(View view, int action, Point at) {
		// The point is relative to the view and is shifted by the view's place in its window. The
		// event is sent to the root so the whole view tree routes it, as it would a real touch.
		int[] origin = new int[2];
		view.getLocationInWindow(origin);
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, origin[0] + at.x, origin[1] + at.y, 0));
	}

	/** A tap, and the moment a finger takes to leave (a list acts on a tap once its pressed state ends). */
	public static void tap(View view, Point at) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, at);
		touch(view, MotionEvent.ACTION_UP, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		settle();
	}

	public static void tap(View view) throws Exception {
		// A view that has not been laid out has size 0 and is tapped at its top-left corner.
		tap(view, new Point(view.getWidth() / 2, view.getHeight() / 2));
	}

	/** A finger moved in small steps from one point to another. */
	public static void drag(View view, Point from, Point to) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, from);
		// The ten moves fall at even fractions of the way, and integer division rounds toward
		// zero. For example, from (0,0) to (0,300) the third move is at (0,90).
		for (int step = 1; step <= 10; step++) {
			touch(view, MotionEvent.ACTION_MOVE, new Point(from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10));
		}
		touch(view, MotionEvent.ACTION_UP, to);
		settle();
	}

	/** The newest window, such as a menu or a dialog. */
	public static View newestWindow() {
		// The last root name is taken as the newest window. An empty list throws here.
		String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
	}

	/** Taps the text in the newest window. */
	public static void tapText(String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		newestWindow().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view must show the text, and that view is tapped at its centre.
		assertEquals("the window shows " + text, 1, found.size());
		tap(found.get(0));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert, as AlertDialog.BUTTON_POSITIVE and the like. */
	public static void press(int button) throws Exception {
		// Acts only on the latest alert, and settles so the button's action has finished.
		alert().getButton(button).performClick();
		settle();
	}

	public static String alertMessage() {
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	/** A new start of the app's process: a fresh Application on the same stored data. */
	public static BaseApp restartApp() {
		// Calls Application.attach through reflection with the current application's base context,
		// then runs onCreate, so the new object reads whatever the first one stored. The test's
		// app field still refers to the old object.
		BaseApp fresh = new BaseApp();
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		fresh.onCreate();
		return fresh;
	}
}
