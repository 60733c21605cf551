/*
 * Drives DetailActivity under Robolectric against ImageServer, a local HTTP stub on port 18080
 * serving stubs/files. The stub is started fresh before each test, after settled(2) so English
 * strings are expected, and stopped after it. Helpers build the launch intent, answer the download
 * question and wait until loading ends, and build multi-pointer touch events. A further helper
 * calls a pixel red, which is how frames and zoom levels are told apart in drawn bitmaps. The
 * tests cover downloading and its cap and failure, turning, pinching, double-tap reset, fitting,
 * navigation, favourites, links and help.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.utils.CosplayImageUtils;
import com.welvolor.cosplayshowcase_lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private ImageServer server;

	@Before
	public void serve() throws Exception {
		settled(2);
		server = new ImageServer(18080, new File("stubs/files"));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The first argument is the shown id; the rest become idList in order.
	 */
	static Intent detail(String cId, String... idList) {
		return new Intent(app(), DetailActivity.class).putExtra("cId", cId)
				.putStringArrayListExtra("idList", new ArrayList<>(List.of(idList)));
	}

	/** Answers yes to the download question and waits until the download has ended. */
	static void download(DetailActivity d) throws Exception {
		// Must be called while the download question is the latest dialog.
		assertEquals(d.getString(R.string.en_download_confirm), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The first wait ends once the progress dialog has closed or was never the latest. The
		// second ends once loadImages has hidden the spinner, so the frames are in the view.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> d.findViewById(R.id.centerProgressWrap).getVisibility() == View.GONE);
	}

	static boolean red(int p) {
		// Red means a red channel above 100 and more than twice the green: (200, 60, 60) passes,
		// while (120, 80, 80) fails because 120 is not above 160.
		return Color.red(p) > 100 && Color.red(p) > 2 * Color.green(p);
	}

	static View zoom(DetailActivity d) {
		// Idles first so posted callbacks have run, then takes the first child of photoWrap, where
		// showCharacter adds the zoom view.
		idle(20);
		return ((ViewGroup) d.findViewById(R.id.photoWrap)).getChildAt(0);
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x,y pair per pointer, so n pointers need 2n floats; pointer ids are 0 to
		// n-1 in order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. For POINTER_DOWN and POINTER_UP the caller shifts
		// the pointer index into the action.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void mainThumbnailTapOpensDetailWithDownloadedIds() {
		sql("update flags set downloaded = 1 where character_id = 'B1'");
		MainActivity main = start(MainActivity.class);
		MainTest.thumb(main, "A2").performClick();
		MainTest.thumb(main, "A3").performClick();
		Intent intent = nextStarted();
		assertEquals("A2", intent.getStringExtra("cId"));
		assertEquals(List.of("B1", "A2"), intent.getStringArrayListExtra("idList"));
		// The second tap must not start a second detail screen.
		assertNull(nextStarted());
		DetailActivity d = start(DetailActivity.class, intent);
		assertEquals("Winter", ((TextView) d.findViewById(R.id.infoBoard_text_version)).getText().toString());
		assertEquals(d.getString(R.string.en_download_confirm), dialogMessage());
	}

	@Test
	public void downloadThenTurnZoomAndReset() throws Exception {
		// Built through a controller so the lifecycle can be stepped later in the test.
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, detail("A1", "A1")).setup();
		DetailActivity d = controller.get();
		download(d);
		// The latest dialog is still the dismissed progress dialog, and its message shows that it
		// was the downloading one.
		assertEquals(d.getString(R.string.en_downloading), String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertEquals(1, flag("downloaded", "A1"));
		// A frame 4 file landed under the external files directory at the same relative path it
		// has on the server.
		assertTrue(new File(d.getExternalFilesDir(null), "large/A1_04").exists());
		assertTrue(new CosplayImageUtils(d, CosplayImageUtils.MODE_CHECK).downloadCheckAll("A1"));

		// The case is centred at (40, 75); the figure's ellipse is centred at (160, 245), 200 px wide in frame 1, 140 in frame 2.
		View zoom = zoom(d);
		assertTrue(red(draw(zoom).getPixel(245, 245)));
		assertFalse(red(draw(zoom).getPixel(5, 100)));
		// Frame 1's ellipse spans x 60 to 260 and frame 2's spans 90 to 230. After this 60 px drag
		// to the left, (245, 245) loses its red while (200, 245) keeps it and (60, 245) stays
		// clear, which shows frame 2.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 245));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 245));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 245));
		assertFalse(red(draw(zoom).getPixel(245, 245)));
		assertTrue(red(draw(zoom).getPixel(200, 245)));
		assertFalse(red(draw(zoom).getPixel(60, 245)));

		// After help and back the frames are still there.
		controller.pause().stop().restart().start().resume();
		assertTrue(red(draw(zoom(d)).getPixel(200, 245)));

		// The fingers start 120 px apart (at 100 and 220) and spread to 200 px apart (at 60 and
		// 260), a pinch outwards.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 245));
		// The second pointer's index, 1, goes into the action's pointer-index bits.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 245, 220, 245));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 245, 260, 245));
		draw(zoom);
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 245, 260, 245));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 245));
		// Zoomed, the figure spreads past where it stood.
		waitFor(() -> red(draw(zoom).getPixel(60, 245)));

		// Two taps 60 ms apart at the same spot fall well inside the double-tap timeout, so
		// doubleTap returns to the whole view and (60, 245) is clear again.
		for (int i = 0; i < 2; i++) {
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 245));
			SystemClock.sleep(60);
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 245));
			SystemClock.sleep(60);
		}
		assertFalse(red(draw(zoom).getPixel(60, 245)));
	}

	@Test
	@Config(qualifiers = "w480dp-h240dp")
	public void aFrameFittedToAWideViewsHeightIsDrawnWhole() throws Exception {
		DetailActivity d = start(DetailActivity.class, detail("A1", "A1"));
		download(d);
		View zoom = zoom(d);
		// Fitted at 240 / 320, the frame's right edge shows the case beside the figure.
		int right = (zoom.getWidth() + 240 * zoom.getHeight() / 320) / 2 - 2;
		assertFalse(red(draw(zoom).getPixel(right, zoom.getHeight() / 2)));
		assertTrue(red(draw(zoom).getPixel(zoom.getWidth() / 2, zoom.getHeight() / 2)));
	}

	@Test
	public void aDragOnADeclinedCharacterKeepsTheCase() {
		DetailActivity d = start(DetailActivity.class, detail("A2", "A2"));
		// After NO the view has no touch listener, so the drag must leave the drawn bitmap
		// unchanged.
		press(DialogInterface.BUTTON_NEGATIVE);
		View zoom = zoom(d);
		Bitmap before = draw(zoom);
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 245));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 245));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 245));
		assertTrue(before.sameAs(draw(zoom)));
	}

	@Test
	public void leavingACharacterWhileItsFramesLoadThrowsNothing() throws Exception {
		TogetherTest.downloaded("A1", false);
		TogetherTest.downloaded("A2", false);
		List<Throwable> thrown = new CopyOnWriteArrayList<>();
		// Exceptions on worker threads would not fail the test by themselves, so they are
		// collected here and the list must stay empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			DetailActivity d = start(DetailActivity.class, detail("A1", "A1", "A2"));
			// Right then left replaces the first A1 view while its frames may still be loading,
			// which exercises the hand-off through the loading field.
			d.findViewById(R.id.nav_right).performClick();
			d.findViewById(R.id.nav_left).performClick();
			waitFor(() -> red(draw(zoom(d)).getPixel(245, 245)));
			// Gives any remaining worker time to post its callback, then lets the callback run.
			Thread.sleep(100);
			idle(0);
			assertEquals(List.of(), thrown);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void liteCapRefusesAnotherDownload() throws Exception {
		// With three rows already downloaded, the test expects the count to meet downloadLimit, so
		// YES shows the market guide.
		sql("update flags set downloaded = 1 where character_id in ('A1', 'A2', 'A3')");
		DetailActivity d = start(DetailActivity.class, detail("B1", "B1"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(d.getString(R.string.en_guide_to_market), dialogMessage());
		// Waits and idles so that any started download would have had time to write; no flag or
		// file may appear.
		Thread.sleep(200);
		idle(0);
		assertEquals(0, flag("downloaded", "B1"));
		assertFalse(new File(d.getExternalFilesDir(null), "midium/B1_01a").exists());
	}

	@Test
	public void aFileMissingOnTheServerFailsTheDownload() throws Exception {
		// Restarts the stub on a copy of stubs/files with large/B2_03 removed, so the download
		// fails at frame 3 after earlier files were written.
		server.stop();
		Path folder = Files.createTempDirectory("files");
		for (String sub : new String[]{"midium", "large"}) {
			Files.createDirectories(folder.resolve(sub));
			for (File f : new File("stubs/files", sub).listFiles()) Files.copy(f.toPath(), folder.resolve(sub).resolve(f.getName()));
		}
		Files.delete(folder.resolve("large/B2_03"));
		server = new ImageServer(18080, folder.toFile());
		DetailActivity d = start(DetailActivity.class, detail("B2", "B2"));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> d.getString(R.string.en_fail_download).equals(dialogMessage()));
		assertEquals(0, flag("downloaded", "B2"));
		// Neither the flag nor the file check may report B2 as downloaded.
		assertFalse(new CosplayImageUtils(d, CosplayImageUtils.MODE_CHECK).downloadCheckAll("B2"));
	}

	@Test
	public void favouriteToggleIsStoredAndStarredOnMain() {
		DetailActivity d = start(DetailActivity.class, detail("A3", "A3"));
		View fav = d.findViewById(R.id.btn_favToggle);
		assertTrue(MainTest.shows(fav, R.drawable.btn_favorite_add_en));
		fav.performClick();
		assertEquals(1, flag("favorite", "A3"));
		assertTrue(MainTest.shows(fav, R.drawable.btn_favorite_delete_en));
		MainActivity main = start(MainActivity.class);
		// The stored flag must show on the main screen as the expected mark colour on A3's
		// thumbnail.
		assertEquals(Color.parseColor("#F1C40F"), MainTest.markColor(MainTest.thumb(main, "A3")));
		fav.performClick();
		assertEquals(0, flag("favorite", "A3"));
		assertTrue(MainTest.shows(fav, R.drawable.btn_favorite_add_en));
	}

	@Test
	public void previousAndNextStepThroughTheList() {
		// A2 is the middle of three ids. Left twice stays on the first id, and right three times
		// ends on the last one.
		DetailActivity d = start(DetailActivity.class, detail("A2", "B1", "A2", "B2"));
		TextView name = (TextView) d.findViewById(R.id.infoBoard_text_charaName);
		assertEquals("Rin", name.getText().toString());
		d.findViewById(R.id.nav_left).performClick();
		assertEquals("Hana", name.getText().toString());
		assertEquals("Moon Bakery", ((TextView) d.findViewById(R.id.infoBoard_text_title)).getText().toString());
		assertEquals("Kei", ((TextView) d.findViewById(R.id.infoBoard_text_cosName)).getText().toString());
		assertEquals("1003", ((TextView) d.findViewById(R.id.infoBoard_text_cureId)).getText().toString());
		d.findViewById(R.id.nav_left).performClick();
		assertEquals("Hana", name.getText().toString());
		d.findViewById(R.id.nav_right).performClick();
		d.findViewById(R.id.nav_right).performClick();
		d.findViewById(R.id.nav_right).performClick();
		assertEquals("Taro", name.getText().toString());
	}

	@Test
	public void linksNavigationAndHelp() {
		// After settled(1) the Japanese strings and button images are expected.
		settled(1);
		DetailActivity d = start(DetailActivity.class, detail("A1", "A1"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(MainTest.shows(d.findViewById(R.id.btn_favToggle), R.drawable.btn_favorite_add_ja));
		d.findViewById(R.id.btn_cure).performClick();
		assertEquals(d.getString(R.string.ja_external_link_confirm), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent cure = nextStarted();
		assertEquals(Intent.ACTION_VIEW, cure.getAction());
		assertEquals("https://example.com/cure/1001", cure.getDataString());

		d.findViewById(R.id.creditText).performClick();
		assertEquals(CreditActivity.class.getName(), nextStarted().getComponent().getClassName());
		d.findViewById(R.id.nav_together).performClick();
		assertEquals(TogetherActivity.class.getName(), nextStarted().getComponent().getClassName());
		d.findViewById(R.id.nav_help).performClick();
		assertEquals(11, nextStarted().getStringArrayExtra("titles").length);

		// naviWrapTouch toggles naviWrap between VISIBLE and INVISIBLE, never GONE.
		d.findViewById(R.id.naviWrapTouch).performClick();
		assertEquals(View.INVISIBLE, d.findViewById(R.id.naviWrap).getVisibility());
		d.findViewById(R.id.naviWrapTouch).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.naviWrap).getVisibility());
		d.findViewById(R.id.nav_back).performClick();
		assertTrue(d.isFinishing());
	}
}
