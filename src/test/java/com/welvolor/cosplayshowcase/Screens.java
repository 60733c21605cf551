/*
 * Static helpers shared by the screen tests, all working through Robolectric's application and its
 * paused main looper. They start activities, advance or drain the looper, read the latest alert
 * dialog and press its buttons, and reach the "setting" preferences and the character database.
 */
package com.welvolor.cosplayshowcase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rokunana.android.utils.DatabaseOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the looper, started screens, dialogs, settings and the database. */
final class Screens {
	private Screens() {}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while background threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times with a 10 ms sleep, so for about 10 s. It idles the looper after
		// each sleep so results posted from worker threads get delivered, then fails with "timed
		// out".
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static SharedPreferences setting() {
		return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** The settings the opening screen leaves, with the first-launch notice already accepted. */
	static void settled(int lang) {
		// commit writes synchronously, so the values are in place before the next line starts an
		// activity.
		setting().edit().putInt("lang", lang).putInt("order", 5).putBoolean("firstLaunchFlag", false).commit();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		// Runs whatever the button's handler posted before the caller checks the outcome.
		idle(0);
	}

	static SQLiteDatabase db() {
		// Each call builds a new helper, which copies character.db from assets only when no
		// database exists yet, so writes made through sql last for the rest of the test.
		return new DatabaseOpenHelper(app(), "character", "character.db", 1).getReadableDatabase();
	}

	static void sql(String sql, Object... args) {
		db().execSQL(sql, args);
	}

	static int flag(String column, String id) {
		// Reads the named flag column of the first row for that id, with the id bound as a query
		// argument.
		Cursor c = db().rawQuery("select " + column + " from flags where character_id = ?", new String[]{id});
		c.moveToFirst();
		return c.getInt(0);
	}

	static Bitmap draw(View v) {
		// Renders the view at its laid-out size into a new ARGB bitmap so tests can sample drawn
		// pixels; the view must already have a non-zero size.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm;
	}
}
