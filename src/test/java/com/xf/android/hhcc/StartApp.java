/*
 * Starts the app as its launcher would, under Robolectric's native graphics so that drawing yields
 * real pixels: start resolves the launch intent and launches the activity, then hands the window's
 * decor view to print, which walks the visible view tree depth first, and finally draws that same
 * view into a PNG.
 */
package com.xf.android.hhcc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xf.android.hhcc.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the backend stand-in, then the launcher activity as Android starts it;
 * prints what its window shows and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RoboTestBase {

	@Test
	public void start() throws Exception {
		// A package with no launcher entry gives a null intent, and the next line then throws.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher: " + launcher.getComponent().getClassName());
		View window = launch(MainActivity.class, launcher).getWindow().getDecorView();
		print(window, "");
		// The bitmap takes the decor view's laid-out size, and a zero width or height makes
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			text = " #" + view.getResources().getResourceEntryName(view.getId()) + text;
		}
		// An example line is '    TextView #title "Hi"', with the entry name before the quoted
		// text and two spaces of indent per level.
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
