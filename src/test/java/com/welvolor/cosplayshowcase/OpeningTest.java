/*
 * Robolectric tests of the opening screen, CosplayShowcaseActivity. When nothing is stored, it
 * picks default lang and order from the default locale; stored values are kept. It then fades its
 * title in, and after a delay starts MainActivity and finishes. restoreLocale puts back the JVM
 * default locale each test changes.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;

import android.view.View;

import com.welvolor.cosplayshowcase_lite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OpeningTest {
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void firstLaunchStoresDefaultsFadesInAndOpensMain() {
		Locale.setDefault(Locale.US);
		CosplayShowcaseActivity opening = start(CosplayShowcaseActivity.class);
		assertEquals(2, setting().getInt("lang", 0));
		assertEquals(5, setting().getInt("order", 0));
		assertEquals(View.INVISIBLE, opening.findViewById(R.id.title_name).getVisibility());
		// After 1.6 s the title is visible but nothing has started; by 4.6 s in all, MainActivity
		// has been launched.
		idle(1600);
		assertEquals(View.VISIBLE, opening.findViewById(R.id.title_name).getVisibility());
		assertNull(nextStarted());
		idle(3000);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(opening.isFinishing());
	}

	@Test
	public void japaneseLocaleStoresJapanese() {
		Locale.setDefault(Locale.JAPANESE);
		start(CosplayShowcaseActivity.class);
		assertEquals(1, setting().getInt("lang", 0));
	}

	@Test
	public void storedSettingsAreKept() {
		// A Japan locale would give lang 1, so keeping 2 shows that stored values win.
		Locale.setDefault(Locale.JAPAN);
		setting().edit().putInt("lang", 2).putInt("order", 3).commit();
		start(CosplayShowcaseActivity.class);
		assertEquals(2, setting().getInt("lang", 0));
		assertEquals(3, setting().getInt("order", 0));
	}
}
