/*
 * Checks the help screen opened from the main screen's help button, in English after settled(2).
 * It waits for the content, compares title, text and page index with the main help arrays, and
 * checks that page 1's image is the capture with an overlay drawn on it. It then pages past the
 * end and back, and confirms that back finishes. A second test checks, for both language values
 * and all four screens, that the title, text, image and overlay arrays have one entry per page.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void pagesThroughTheCallingScreensHelp() throws Exception {
		settled(2);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.nav_help).performClick();
		Intent intent = nextStarted();
		HelpActivity help = start(HelpActivity.class, intent);
		waitFor(() -> help.findViewById(R.id.contentWrapper).getVisibility() == View.VISIBLE);
		// Language 2 matches settled(2), so ml holds the same strings that the screen shows.
		Multilingual ml = new Multilingual(help.getResources(), 2);
		assertEquals(View.GONE, help.findViewById(R.id.centerProgressWrap).getVisibility());
		assertEquals(ml.HELP_TITLE_MAIN[0], ((TextView) help.findViewById(R.id.title)).getText().toString());
		assertEquals(ml.HELP_TEXT_MAIN[0], ((TextView) help.findViewById(R.id.text)).getText().toString());
		assertEquals("1/5", ((TextView) help.findViewById(R.id.pageIndex)).getText().toString());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.btn_prev).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.btn_next).getVisibility());

		// Page 1 lays help_over_m01 centred on help_cap_01.
		Bitmap shown = ((BitmapDrawable) ((ImageView) help.findViewById(R.id.image)).getDrawable()).getBitmap();
		Bitmap still = BitmapFactory.decodeResource(help.getResources(), R.drawable.help_cap_01);
		Bitmap over = BitmapFactory.decodeResource(help.getResources(), R.drawable.help_over_m01);
		// Width and corner pixel match the plain capture while the centre differs. The overlay's
		// centre also differs from the capture's corner, so the change in the centre is the
		// overlay's.
		assertEquals(still.getWidth(), shown.getWidth());
		assertEquals(still.getPixel(0, 0), shown.getPixel(0, 0));
		assertNotEquals(still.getPixel(still.getWidth() / 2, still.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertNotEquals(still.getPixel(0, 0), over.getPixel(over.getWidth() / 2, over.getHeight() / 2));

		// Four presses reach page 5. performClick fires even on an invisible button, so the two
		// extra presses check that the handler itself stops at the last page.
		for (int i = 0; i < 6; i++) help.findViewById(R.id.btn_next).performClick();
		assertEquals("5/5", ((TextView) help.findViewById(R.id.pageIndex)).getText().toString());
		assertEquals(ml.HELP_TITLE_MAIN[4], ((TextView) help.findViewById(R.id.title)).getText().toString());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.btn_next).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.btn_prev).getVisibility());
		help.findViewById(R.id.btn_prev).performClick();
		assertEquals("4/5", ((TextView) help.findViewById(R.id.pageIndex)).getText().toString());

		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void everyScreensArraysHaveOnePagePerImage() {
		// Both language values used by settled are checked, across the four screens with help.
		for (int lang : new int[]{1, 2}) {
			Multilingual ml = new Multilingual(app().getResources(), lang);
			int[][] sizes = {
					{ml.HELP_TITLE_MAIN.length, ml.HELP_TEXT_MAIN.length, ml.HELP_IMAGE_MAIN.length, ml.HELP_OVER_IMAGE_MAIN.length},
					{ml.HELP_TITLE_DETAIL.length, ml.HELP_TEXT_DETAIL.length, ml.HELP_IMAGE_DETAIL.length, ml.HELP_OVER_IMAGE_DETAIL.length},
					{ml.HELP_TITLE_TOGETHER.length, ml.HELP_TEXT_TOGETHER.length, ml.HELP_IMAGE_TOGETHER.length, ml.HELP_OVER_IMAGE_TOGETHER.length},
					{ml.HELP_TITLE_INDEX.length, ml.HELP_TEXT_INDEX.length, ml.HELP_IMAGE_INDEX.length, ml.HELP_OVER_IMAGE_INDEX.length}};
			for (int[] s : sizes) {
				// The image count is the reference; titles, texts and overlays must each match it.
				assertEquals(s[2], s[0]);
				assertEquals(s[2], s[1]);
				assertEquals(s[2], s[3]);
			}
		}
	}
}
