/*
 * Checks the credit screen after settled(1), with Japanese strings expected. Each child of
 * creditWrap must match the ja_credit array in order, and an entry whose text is the word null is
 * hidden. Link lines ask for confirmation before starting an ACTION_VIEW intent, NO starts
 * nothing, and back finishes the activity.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolor.cosplayshowcase_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditTest {

	@Test
	public void linesLinksAndBack() {
		settled(1);
		CreditActivity credit = start(CreditActivity.class);
		String[] lines = credit.getResources().getStringArray(R.array.ja_credit);
		ViewGroup wrap = (ViewGroup) credit.findViewById(R.id.creditWrap);
		for (int i = 0; i < lines.length; i++) {
			TextView line = (TextView) wrap.getChildAt(i);
			if (lines[i].equals("null")) {
				assertEquals(View.GONE, line.getVisibility());
			} else {
				assertEquals(lines[i], line.getText().toString());
			}
		}

		credit.findViewById(R.id.creditText5).performClick();
		assertEquals(credit.getString(R.string.ja_external_link_confirm), dialogMessage());
		// The confirmation alone starts nothing; the intent appears only after YES.
		assertNull(nextStarted());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(credit.getString(R.string.sugiyama_url), link.getDataString());

		// The credit link is found by position: the second child of creditWrap's grandparent.
		View creditLink = ((ViewGroup) wrap.getParent().getParent()).getChildAt(1);
		creditLink.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(nextStarted());
		creditLink.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(credit.getString(R.string.ja_url_credit), nextStarted().getDataString());

		credit.findViewById(R.id.btn_back).performClick();
		assertTrue(credit.isFinishing());
	}
}
