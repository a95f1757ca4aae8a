/*
 * Tests for the settings screen that is reached from the me page. openFromMePage clicks the me
 * page's config button and opens the activity it started. values and enter read and type the five
 * text fields in FIELDS order. The tests check the stored defaults, a save that shows and then
 * dismisses a progress dialog, shows a toast and finishes the screen, and that saved values
 * survive a reopen and also a restart with CommonParam.infoConfig cleared. They also check that
 * the first invalid field blocks the save.
 */
package com.xf.android.hhcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.xf.android.hhcc.activity.InfoConfigActivity;
import com.xf.android.hhcc.activity.MeMainActivity;
import com.xf.utils.CommonParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InfoConfigActivityTest extends RoboTestBase {
	/**
	 * This order is the order values and enter use, and the order of the strings the tests compare
	 * against.
	 */
	private static final int[] FIELDS = { R.id.receiveAlertMinuteTv, R.id.receiveAlertDayTv, R.id.receivePicDayTv, R.id.mapFirstTv, R.id.mapOtherTv };

	private InfoConfigActivity openFromMePage() throws Exception {
		MeMainActivity me = launch(MeMainActivity.class, new Intent(app, MeMainActivity.class));
		click(me, R.id.configBtn);
		return open(me, InfoConfigActivity.class);
	}

	private static String[] values(InfoConfigActivity config) {
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			values[i] = text(config.getWindow().getDecorView(), FIELDS[i]);
		}
		return values;
	}

	private static void enter(InfoConfigActivity config, String... values) {
		for (int i = 0; i < FIELDS.length; i++) {
			// values is indexed by FIELDS, so passing fewer than five strings throws
			// ArrayIndexOutOfBoundsException.
			type(config, FIELDS[i], values[i]);
		}
	}

	@Test
	public void opensWithTheStoredValues() throws Exception {
		assertEquals("[5, 3, 7, 17, 15]", java.util.Arrays.toString(values(openFromMePage())));
	}

	@Test
	public void savedValuesAreStoredInTheDatabase() throws Exception {
		InfoConfigActivity config = openFromMePage();
		enter(config, "10", "2", "30", "18", "123456789");
		click(config, R.id.submitBtn);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(saving instanceof ProgressDialog);
		assertEquals(config.getString(R.string.record_save), shadowOf((AlertDialog) saving).getTitle());
		// The dialog is checked after click returns, so the save must have shown it and dismissed
		// it within that click.
		assertFalse(saving.isShowing());
		assertEquals(config.getString(R.string.alert_saveinfo_success), toast());
		assertTrue(config.isFinishing());

		String saved = "[10, 2, 30, 18, 123456789]";
		assertEquals(saved, java.util.Arrays.toString(values(openFromMePage())));
		// Clearing the in-memory map and then restarting forces the values to be read back from
		// storage, so this second check covers what was stored and not just the cache.
		CommonParam.infoConfig.clear();
		restartApp();
		assertEquals(saved, java.util.Arrays.toString(values(openFromMePage())));
	}

	@Test
	public void theFirstFieldThatIsNoPositiveWholeNumberStopsTheSave() throws Exception {
		InfoConfigActivity config = openFromMePage();
		// Every one of these must be rejected: empty, zero, negative, a leading zero, a decimal
		// and a leading space. The fifth field is 0 as well, so a toast that names the third field
		// shows that checking stops at the first failure.
		for (String wrong : new String[] { "", "0", "-1", "05", "1.5", " 7" }) {
			enter(config, "10", "2", wrong, "18", "0");
			click(config, R.id.submitBtn);
			// The toast is expected to equal the failing field's hint; the wrong value only serves
			// as the assertion message.
			assertEquals(wrong, ((EditText) config.findViewById(R.id.receivePicDayTv)).getHint().toString(), toast());
			assertTrue(config.findViewById(R.id.submitBtn).isClickable());
			assertFalse(config.isFinishing());
		}
		enter(config, "10", "2", "30", "18", "0");
		click(config, R.id.submitBtn);
		// Once the third field is valid, the fifth field's 0 becomes the first failure, and its
		// hint is shown.
		assertEquals(((EditText) config.findViewById(R.id.mapOtherTv)).getHint().toString(), toast());
		// PIC_DAY still holds its earlier 7 after the refused saves, and the restart shows that
		// nothing was written.
		assertEquals("7", CommonParam.infoConfig.get("PIC_DAY"));
		CommonParam.infoConfig.clear();
		restartApp();
		assertEquals("7", CommonParam.infoConfig.get("PIC_DAY"));
	}
}
