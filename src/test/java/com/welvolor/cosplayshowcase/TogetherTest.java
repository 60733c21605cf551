/*
 * Robolectric tests of the together screen, where favourite downloaded characters are placed on
 * five layers, then moved, rotated, reordered, viewed, saved to the together table and loaded
 * again. open seeds settings, image files and flags for three characters, then starts
 * TogetherActivity. It also forces a focus change so the composition view spreads its layers, and
 * every test then works on t. hold presses buttons over real time, put picks a thumbnail on the
 * select page, and save goes through the title dialog.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.utils.OnImageButton;
import com.welvolor.cosplayshowcase.views.parts.TogetherLoadThumbnail;
import com.welvolor.cosplayshowcase_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TogetherTest {
	/**
	 * The activity under test, set anew by open before each test.
	 */
	private TogetherActivity t;

	/** Makes the writes the detail screen makes for a download and a favourite. */
	static void downloaded(String id, boolean favorite) throws Exception {
		// Copies each file whose name starts with the id and an underscore from both image folders
		// into the app's external files folder, under the same name.
		for (String sub : new String[]{"midium", "large"}) {
			File dir = new File(app().getExternalFilesDir(null), sub);
			dir.mkdirs();
			for (File f : new File("stubs/files", sub).listFiles()) {
				if (f.getName().startsWith(id + "_")) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
			}
		}
		// Marks the character as downloaded and sets its favourite flag as given.
		sql("update flags set downloaded = 1, favorite = ? where character_id = ?", favorite ? 1 : 0, id);
	}

	@Before
	public void open() throws Exception {
		settled(2);
		// A1 and B1 are favourites and A2 is only downloaded, so the select page must offer two
		// characters and leave A2 out.
		downloaded("A1", true);
		downloaded("B1", true);
		downloaded("A2", false);
		ActivityController<TogetherActivity> controller = Robolectric.buildActivity(TogetherActivity.class).setup();
		// Runs the work the setup posted before the focus change arrives.
		idle(20);
		// On a device the window gets focus once it is laid out; the layers spread from the width then.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		t = controller.get();
		// The first layer starts two sixths of the width left of zero, for example -2 * (600 / 6)
		// = -200 for a 600 px view. The second assert proves the width was already non-zero when
		// the layers were spread.
		assertEquals(-2 * (t.compView.getWidth() / 6), t.compView.dataX[0]);
		assertNotEquals(0, t.compView.dataX[0]);
	}

	/**
	 * Holds the button down in real time, idling every 10 ms, for 500 ms per extra step plus 250
	 * ms; steps 2 gives 750 ms. A button that acts once on press and once each 500 ms held
	 * therefore acts exactly steps times.
	 */
	private void hold(int button, int steps) throws Exception {
		View v = t.findViewById(button);
		v.dispatchTouchEvent(DetailTest.touch(MotionEvent.ACTION_DOWN, 5, 5));
		long end = System.currentTimeMillis() + 500L * (steps - 1) + 250;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle(0);
		}
		v.dispatchTouchEvent(DetailTest.touch(MotionEvent.ACTION_UP, 5, 5));
		// A short sleep and idle after the release let the button's pending work finish before the
		// caller checks.
		Thread.sleep(50);
		idle(0);
	}

	/**
	 * Clicks the select-page thumbnail of that id, which puts the character on the current layer;
	 * an id that is not offered throws NullPointerException.
	 */
	private void put(String id) {
		t.thumbs.thmV.get(id).performClick();
		idle(0);
	}

	private void save(String title) throws Exception {
		// Keeps consecutive saves apart in time, since saves() orders rows by TIMESTAMP and that
		// value also names the saved png.
		Thread.sleep(2);
		t.findViewById(R.id.btn_save).performClick();
		((EditText) shadowOf(dialog()).getView()).setText(title);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private Cursor saves() {
		// ID_3, ROTATE_3 and POSITION_X_3 hold the slot the tests read as layer index 2, where
		// characters land by default.
		return db().rawQuery("select TITLE, ID_3, ROTATE_3, POSITION_X_3, TIMESTAMP from together order by TIMESTAMP", null);
	}

	@Test
	public void selectPageOffersFavouriteDownloadsAndPutsOneOnTheLayer() {
		assertEquals(View.GONE, t.thumbs.getVisibility());
		t.findViewById(R.id.btn_select).performClick();
		assertEquals(View.VISIBLE, t.thumbs.getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.naviWrap_layout).getVisibility());
		assertEquals(2, t.thumbs.thmV.size());
		assertNull(t.thumbs.thmV.get("A2"));
		put("A1");
		// Until another layer button is pressed, the current layer is index 2, the third button.
		assertEquals("A1", t.compView.dataId[2]);
		// The figure stays whole, with its shadow painted at its feet.
		assertTrue(DetailTest.red(t.compView.bms[2][0].getPixel(120, 160)));
		assertEquals(0x80, Color.alpha(t.compView.bms[2][0].getPixel(60, 312)));
		assertTrue(((OnImageButton) t.findViewById(R.id.btn_layer3)).isCurrent);

		// Putting a character on a filled layer asks before replacing: NEGATIVE keeps A1, and
		// POSITIVE swaps in B1.
		put("B1");
		assertEquals(t.getString(R.string.en_replace_confirm), dialogMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("A1", t.compView.dataId[2]);
		put("B1");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("B1", t.compView.dataId[2]);
	}

	@Test
	public void moveRotateSwapAndClear() throws Exception {
		put("A1");
		int x = t.compView.dataX[2];
		// Each move step shifts the figure by together_move_value pixels, so holding right for two
		// steps adds twice that.
		int step = t.getResources().getDimensionPixelSize(R.dimen.together_move_value);
		hold(R.id.btn_move_right, 2);
		assertEquals(x + 2 * step, t.compView.dataX[2]);
		hold(R.id.btn_move_left, 1);
		assertEquals(x + step, t.compView.dataX[2]);
		// Twenty moves push the figure to its right limit, after which moveRight leaves dataX
		// unchanged.
		for (int i = 0; i < 20; i++) t.compView.moveRight();
		int edge = t.compView.dataX[2];
		t.compView.moveRight();
		assertEquals(edge, t.compView.dataX[2]);

		// Rotation is an index that wraps within 0 to 3: right once gives 1, and left twice from 1
		// gives -1, wrapped to 3. Each rotation fills bms[layer][rotation].
		hold(R.id.btn_rotation_right, 1);
		assertEquals(1, t.compView.dataRot[2]);
		assertNotNull(t.compView.bms[2][1]);
		hold(R.id.btn_rotation_left, 2);
		assertEquals(3, t.compView.dataRot[2]);

		// Front moves the character one layer up, empties its old slot to "" and makes the new
		// layer current; back moves it down again.
		t.findViewById(R.id.btn_move_front).performClick();
		assertEquals(3, t.compView.nowLayer);
		assertEquals("A1", t.compView.dataId[3]);
		assertEquals("", t.compView.dataId[2]);
		assertTrue(((OnImageButton) t.findViewById(R.id.btn_layer4)).isCurrent);
		t.findViewById(R.id.btn_move_back).performClick();
		assertEquals("A1", t.compView.dataId[2]);

		// Clear asks first; after OK the layer's id is empty and its bitmap for rotation 3 is
		// dropped.
		t.findViewById(R.id.btn_clear).performClick();
		assertEquals(t.getString(R.string.en_delete_confirm), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", t.compView.dataId[2]);
		assertNull(t.compView.bms[2][3]);
	}

	@Test
	public void layerButtonsAndATouchOnAFigurePickTheLayer() {
		// Each layer button sets nowLayer to its number minus one, and only the pressed button is
		// marked current.
		t.findViewById(R.id.btn_layer1).performClick();
		assertEquals(0, t.compView.nowLayer);
		assertTrue(((OnImageButton) t.findViewById(R.id.btn_layer1)).isCurrent);
		assertFalse(((OnImageButton) t.findViewById(R.id.btn_layer3)).isCurrent);
		put("B1");
		t.findViewById(R.id.btn_layer5).performClick();
		assertEquals(4, t.compView.nowLayer);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) t.compView.ivs[0].getLayoutParams();
		// A touch beside the figure picks nothing; one on it picks its layer.
		t.compView.dispatchTouchEvent(DetailTest.touch(MotionEvent.ACTION_DOWN, lp.leftMargin + 2, 170));
		assertEquals(4, t.compView.nowLayer);
		t.compView.dispatchTouchEvent(DetailTest.touch(MotionEvent.ACTION_DOWN, lp.leftMargin + 120, 170));
		assertEquals(0, t.compView.nowLayer);
		assertTrue(((OnImageButton) t.findViewById(R.id.btn_layer1)).isCurrent);
	}

	@Test
	public void aTouchJustRightOfAnImagePicksNothing() {
		t.findViewById(R.id.btn_layer1).performClick();
		put("B1");
		t.findViewById(R.id.btn_layer5).performClick();
		ViewGroup.LayoutParams lp = t.compView.ivs[0].getLayoutParams();
		// leftMargin + width is one pixel past the image's last column, so the hit test treats the
		// right edge as outside.
		t.compView.dispatchTouchEvent(DetailTest.touch(MotionEvent.ACTION_DOWN, ((ViewGroup.MarginLayoutParams) lp).leftMargin + lp.width, 170));
		assertEquals(4, t.compView.nowLayer);
	}

	@Test
	public void frontDrawsTheCharacterOverItsNeighbourAndBackUnder() {
		// A1 sits on index 2 and B1 on index 1, overlapping at the centre column. After front the
		// centre pixel must not pass DetailTest.red, and after back it must. The click on the
		// wrapper leaves the view page between the two checks.
		put("A1");
		t.findViewById(R.id.btn_layer2).performClick();
		put("B1");
		int x = t.compView.getWidth() / 2;
		t.findViewById(R.id.btn_move_front).performClick();
		t.findViewById(R.id.btn_view).performClick();
		assertFalse(DetailTest.red(draw(t.compView).getPixel(x, 170)));
		t.findViewById(R.id.wrapper).performClick();
		t.findViewById(R.id.btn_move_back).performClick();
		t.findViewById(R.id.btn_view).performClick();
		assertTrue(DetailTest.red(draw(t.compView).getPixel(x, 170)));
	}

	@Test
	public void viewPageShowsAllLayersOpaque() {
		put("A1");
		t.findViewById(R.id.btn_layer1).performClick();
		put("B1");
		// On the layout page, layers other than the current one show at alpha 0.5. The view page
		// shows every layer at 1 and hides the layer controls, and a touch on the wrapper returns
		// to layout.
		assertEquals(0.5f, t.compView.ivs[2].getAlpha(), 0);
		t.findViewById(R.id.btn_view).performClick();
		assertEquals(View.VISIBLE, t.findViewById(R.id.naviWrap_view).getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.naviWrap_layer).getVisibility());
		assertEquals(1f, t.compView.ivs[2].getAlpha(), 0);
		t.findViewById(R.id.wrapper).performClick();
		assertEquals(View.VISIBLE, t.findViewById(R.id.naviWrap_layout).getVisibility());
		assertEquals(0.5f, t.compView.ivs[2].getAlpha(), 0);
	}

	@Test
	public void saveLoadOpenAndDelete() throws Exception {
		// The rotation saved here is 1, which the load later restores.
		put("A1");
		t.compView.rightRoll();
		// Three saves: the title as typed, an empty title stored as "No Title", and a long title
		// cut to 20 characters.
		save("My picture");
		save("");
		save("A title far longer than twenty letters");
		Cursor c = saves();
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("My picture", c.getString(0));
		assertEquals("A1", c.getString(1));
		assertEquals(1, c.getInt(2));
		// The TIMESTAMP string also names the picture file written to the external files folder.
		String time = c.getString(4);
		assertTrue(new File(t.getExternalFilesDir(null), time + ".png").length() > 0);
		c.moveToNext();
		assertEquals("No Title", c.getString(0));
		c.moveToNext();
		assertEquals(20, c.getString(0).length());
		assertEquals(3, t.loads.thumbNum);

		// A fourth save is refused with the save-limit message, and OK leaves the table at three
		// rows.
		t.findViewById(R.id.btn_save).performClick();
		assertEquals(t.getString(R.string.en_save_limit), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, saves().getCount());

		// Clearing first makes the later checks prove that the layers come from the loaded save.
		t.compView.clearAll();
		t.findViewById(R.id.btn_load).performClick();
		assertEquals(View.VISIBLE, t.loads.getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.naviWrap_load).getVisibility());
		// Picking a load thumbnail marks it current and shows its title. Open then restores the
		// saved id and rotation on layer index 2 and switches to the view page.
		TogetherLoadThumbnail first = t.loads.thmV.get(0);
		first.performClick();
		assertTrue(first.isCurrent);
		assertEquals("My picture", ((TextView) t.findViewById(R.id.textView_load_title)).getText().toString());
		t.findViewById(R.id.btn_load_open).performClick();
		assertEquals("A1", t.compView.dataId[2]);
		assertEquals(1, t.compView.dataRot[2]);
		assertNotNull(t.compView.bms[2][1]);
		assertEquals(View.VISIBLE, t.findViewById(R.id.naviWrap_view).getVisibility());

		t.findViewById(R.id.btn_load).performClick();
		first.performClick();
		// Delete asks first, then removes the row and its png, hides the thumbnail and lowers
		// thumbNum from 3 to 2.
		t.findViewById(R.id.btn_load_delete).performClick();
		assertEquals(t.getString(R.string.en_delete_confirm), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, saves().getCount());
		assertFalse(new File(t.getExternalFilesDir(null), time + ".png").exists());
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(2, t.loads.thumbNum);
	}

	@Test
	public void toTopHelpAndBack() {
		// To top starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, help starts a screen given
		// a 13-entry titles array, and back finishes this activity.
		t.findViewById(R.id.btn_to_top).performClick();
		Intent top = nextStarted();
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		t.findViewById(R.id.btn_help).performClick();
		assertEquals(13, nextStarted().getStringArrayExtra("titles").length);
		t.findViewById(R.id.btn_back).performClick();
		assertTrue(t.isFinishing());
	}
}
