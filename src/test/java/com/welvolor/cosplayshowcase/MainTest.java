/*
 * Robolectric tests of the main grid screen. Each test seeds the "setting" preferences and the
 * flags table through Screens, then starts MainActivity. The tests read the thumbnails back out of
 * the view tree, so they check what is on screen rather than internal lists. lines, rows, thumb
 * and markColor turn the children of R.id.mainListWrap into rows of ThumbnailView, character ids
 * or mark colours. Further tests drive the first-launch notice, the navigation toggle, the sort
 * overlay and the language button, and check both the views and what is written back to the
 * preferences.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvolor.cosplayshowcase.utils.OnImageButton;
import com.welvolor.cosplayshowcase.views.parts.ThumbnailView;
import com.welvolor.cosplayshowcase_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** The thumbnails row by row, as shown. */
	static List<List<ThumbnailView>> lines(MainActivity main) {
		// Each child of the wrap is one shown line, and its R.id.lineInner group holds that line's
		// thumbnails in display order; the casts throw ClassCastException if anything other than a
		// ViewGroup or a ThumbnailView sits there.
		ViewGroup wrap = (ViewGroup) main.findViewById(R.id.mainListWrap);
		List<List<ThumbnailView>> lines = new ArrayList<>();
		for (int i = 0; i < wrap.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) wrap.getChildAt(i).findViewById(R.id.lineInner);
			List<ThumbnailView> thumbs = new ArrayList<>();
			for (int j = 0; j < line.getChildCount(); j++) thumbs.add((ThumbnailView) line.getChildAt(j));
			lines.add(thumbs);
		}
		return lines;
	}

	/** The character ids row by row, as shown. */
	static List<List<String>> rows(MainActivity main) {
		List<List<String>> rows = new ArrayList<>();
		for (List<ThumbnailView> line : lines(main)) {
			List<String> ids = new ArrayList<>();
			for (ThumbnailView t : line) ids.add(t.cId);
			rows.add(ids);
		}
		return rows;
	}

	/**
	 * Searches every shown line for the thumbnail with that character id, and fails the test with
	 * an AssertionError naming the id when it is not on screen.
	 */
	static ThumbnailView thumb(MainActivity main, String id) {
		for (List<ThumbnailView> line : lines(main)) {
			for (ThumbnailView t : line) if (t.cId.equals(id)) return t;
		}
		throw new AssertionError(id);
	}

	/**
	 * Returns 0 when the thumbnail has fewer than two children, which the tests read as no mark.
	 * Otherwise the first child is taken as the mark image and its centre pixel gives the colour,
	 * for example #F1C40F for a favourite and #27AE60 for a download only.
	 */
	static int markColor(ThumbnailView t) {
		if (t.getChildCount() < 2) return 0;
		Bitmap bm = ((BitmapDrawable) ((ImageView) t.getChildAt(0)).getDrawable()).getBitmap();
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
	}

	/**
	 * Compares the background bitmap pixel by pixel with the drawable decoded fresh from
	 * resources, so it holds only when that exact image is set. It throws ClassCastException if
	 * the background is not a BitmapDrawable.
	 */
	static boolean shows(View v, int drawable) {
		Bitmap shown = ((BitmapDrawable) v.getBackground()).getBitmap();
		return shown.sameAs(BitmapFactory.decodeResource(v.getResources(), drawable));
	}

	@Test
	public void thumbnailsOfEveryCharacterTurnWithMarks() throws Exception {
		// settled(2) stores lang 2, the language the first-launch test ties to English strings,
		// and marks the notice as accepted so no dialog covers the grid.
		settled(2);
		// A1 is both favourite and downloaded, B1 only downloaded and A2 neither, so A1's mark
		// shows that the favourite colour wins over the download colour.
		sql("update flags set favorite = 1, downloaded = 1 where character_id = 'A1'");
		sql("update flags set downloaded = 1 where character_id = 'B1'");
		MainActivity main = start(MainActivity.class);
		// 470 px high, 40 px kept for the navigation, 150 px a line: two lines, 5 ids spread 3 and 2.
		List<List<String>> rows = rows(main);
		assertEquals(2, rows.size());
		assertEquals(3, rows.get(0).size());
		assertEquals(2, rows.get(1).size());
		assertEquals(Color.parseColor("#F1C40F"), markColor(thumb(main, "A1")));
		assertEquals(Color.parseColor("#27AE60"), markColor(thumb(main, "B1")));
		assertEquals(0, markColor(thumb(main, "A2")));

		// A2 has no mark, so the view with id 1 is its photo. It shows imgs.get(0) at first and
		// later turns to imgs.get(1) by itself, which waitFor waits for while it drains the
		// looper.
		ThumbnailView t = thumb(main, "A2");
		ImageView photo = (ImageView) t.findViewById(1);
		assertSame(t.imgs.get(0), ((BitmapDrawable) photo.getDrawable()).getBitmap());
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() == t.imgs.get(1));
	}

	@Test
	public void badgeFollowsTheFavouriteOnReturn() {
		settled(2);
		sql("update flags set downloaded = 1 where character_id = 'A1'");
		// Keeping the controller lets the same activity go through pause and resume; start would
		// only hand back the activity.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Color.parseColor("#27AE60"), markColor(thumb(main.get(), "A1")));
		// The favourite flag goes 1, 0, 1 in the database, and after each pause and resume the
		// badge must follow, so the mark is checked to refresh on resume in both directions.
		for (int favorite : new int[]{1, 0, 1}) {
			sql("update flags set favorite = ? where character_id = 'A1'", favorite);
			main.pause().resume();
			assertEquals(Color.parseColor(favorite == 1 ? "#F1C40F" : "#27AE60"), markColor(thumb(main.get(), "A1")));
		}
	}

	@Test
	public void firstLaunchNoticeOkKeepsItAway() {
		// Settings are stored without firstLaunchFlag, so the notice appears, and lang 2 makes its
		// message the English one.
		setting().edit().putInt("lang", 2).putInt("order", 5).commit();
		MainActivity main = start(MainActivity.class);
		assertEquals(main.getString(R.string.en_main_first_attention_body), dialogMessage());
		// OK stores firstLaunchFlag as false, so the default true passed to getBoolean is not what
		// comes back, and the screen stays open.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(setting().getBoolean("firstLaunchFlag", true));
		assertFalse(main.isFinishing());
	}

	@Test
	public void firstLaunchNoticeCancelCloses() {
		// With no settings at all, cancel finishes the activity and leaves firstLaunchFlag unset,
		// so the notice would show again next time.
		MainActivity main = start(MainActivity.class);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertTrue(setting().getBoolean("firstLaunchFlag", true));
	}

	@Test
	public void navigationToggleAndSortOverlay() {
		settled(2);
		MainActivity main = start(MainActivity.class);
		View navi = main.findViewById(R.id.naviWrap);
		// The touch area toggles the navigation between INVISIBLE and VISIBLE, never GONE.
		main.findViewById(R.id.naviWrapTouch).performClick();
		assertEquals(View.INVISIBLE, navi.getVisibility());
		main.findViewById(R.id.naviWrapTouch).performClick();
		assertEquals(View.VISIBLE, navi.getVisibility());

		// Order 5 from settled makes the download-order button the current one.
		assertTrue(((OnImageButton) main.findViewById(R.id.order_download)).isCurrent);
		// Opening the sort menu shows the white overlay and hides the sort button. Picking a sort
		// closes the overlay with GONE, stores the sort's number (character is 2) and moves
		// isCurrent to the picked button only.
		main.findViewById(R.id.nav_order).performClick();
		View overlay = main.findViewById(R.id.whiteOverlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.nav_order).getVisibility());
		main.findViewById(R.id.order_character).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.nav_order).getVisibility());
		assertEquals(2, setting().getInt("order", 0));
		assertTrue(((OnImageButton) main.findViewById(R.id.order_character)).isCurrent);
		assertFalse(((OnImageButton) main.findViewById(R.id.order_download)).isCurrent);
		// hana, rin, rin / sora, taro
		assertEquals("B1", rows(main).get(0).get(0));
		assertEquals(List.of("A3", "B2"), rows(main).get(1));

		// Title order stores 1; B1 and B2 must lead the first line, and the two are checked as a
		// set so their order between themselves does not matter.
		main.findViewById(R.id.nav_order).performClick();
		main.findViewById(R.id.order_title).performClick();
		assertEquals(1, setting().getInt("order", 0));
		assertTrue(List.of("B1", "B2").containsAll(rows(main).get(0).subList(0, 2)));

		// A touch on the overlay itself dismisses the menu without changing the stored order.
		main.findViewById(R.id.nav_order).performClick();
		main.findViewById(R.id.whiteOverlay).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(1, setting().getInt("order", 0));
	}

	@Test
	public void languageButtonSwitchesImagesAndSortColumns() {
		settled(2);
		// Order 2 sorts by character name, so the rows depend on which language's name column is
		// used.
		setting().edit().putInt("order", 2).commit();
		MainActivity main = start(MainActivity.class);
		// With lang 2, both the language button and the favourite sort button show their English
		// images.
		assertTrue(shows(main.findViewById(R.id.nav_lang), R.drawable.btn_lang_en));
		assertTrue(shows(main.findViewById(R.id.order_favorite), R.drawable.btn_favorite_en));

		// A press flips lang from 2 to 1, swaps both images to their Japanese ones and re-sorts
		// the rows by the Japanese names.
		main.findViewById(R.id.nav_lang).performClick();
		assertEquals(1, setting().getInt("lang", 0));
		assertTrue(shows(main.findViewById(R.id.nav_lang), R.drawable.btn_lang_ja));
		assertTrue(shows(main.findViewById(R.id.order_favorite), R.drawable.btn_favorite_ja));
		// そら, たろう, はな / りん, りん
		assertEquals(List.of("A3", "B2", "B1"), rows(main).get(0));

		// A second press returns lang to 2 and the English-name order, with B1 first again.
		main.findViewById(R.id.nav_lang).performClick();
		assertEquals(2, setting().getInt("lang", 0));
		assertEquals("B1", rows(main).get(0).get(0));
	}
}
