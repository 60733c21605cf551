/*
 * Tests the index screen's drill-down filters after settled(2). Helpers reach into the view tree
 * by position: the fragment's inner group, whose last child is the list of filter values, and the
 * thumbnail line under the content wrapper's second child. pick clicks a list entry by its text
 * and idles so the result shows. The tests cover drilling down by title, character and cosplayer,
 * and going back through a picked filter. They also cover keeping filters across pause and resume,
 * a tab marking favourites, quoting in where clauses, and help and back.
 */
package com.welvolor.cosplayshowcase;

import static com.welvolor.cosplayshowcase.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvolor.cosplayshowcase.utils.OnImageButton;
import com.welvolor.cosplayshowcase.views.parts.IndexSelectedItemView;
import com.welvolor.cosplayshowcase.views.parts.ThumbnailView;
import com.welvolor.cosplayshowcase_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
	private IndexActivity index;

	@Before
	public void open() throws Exception {
		settled(2);
		index = start(IndexActivity.class);
		// Waits for the content and idles once, so the list and thumbnails exist before each test.
		waitFor(() -> index.findViewById(R.id.contentWrapper).getVisibility() == View.VISIBLE);
		idle(0);
	}

	private ViewGroup inner() {
		return (ViewGroup) ((ViewGroup) index.findViewById(R.id.fragmentWrapper)).getChildAt(0);
	}

	private ListView list() {
		// Earlier children hold picked filters; the first test reads one at index 0.
		return (ListView) inner().getChildAt(inner().getChildCount() - 1);
	}

	private List<String> nodes() {
		List<String> nodes = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++) nodes.add((String) list().getItemAtPosition(i));
		return nodes;
	}

	private void pick(String node) {
		int p = nodes().indexOf(node);
		ListView list = list();
		// The same index serves as view, position and id. getChildAt counts only the rows on
		// screen, so the node must be visible.
		list.performItemClick(list.getChildAt(p), p, p);
		idle(0);
	}

	private ViewGroup line() {
		return (ViewGroup) ((ViewGroup) index.findViewById(R.id.contentWrapper)).getChildAt(1).findViewById(R.id.lineInner);
	}

	private List<String> thumbs() {
		ViewGroup line = line();
		List<String> ids = new ArrayList<>();
		// Reads cId straight from each ThumbnailView's field.
		for (int i = 0; i < line.getChildCount(); i++) ids.add(((ThumbnailView) line.getChildAt(i)).cId);
		return ids;
	}

	@Test
	public void titleDrillsDownAndAPickedFilterGoesBack() {
		assertEquals(List.of("Moon Bakery", "Star Knights"), nodes());
		assertEquals(5, thumbs().size());
		pick("Star Knights");
		assertEquals(List.of("Rin", "Sora"), nodes());
		assertEquals(List.of("A1", "A2", "A3"), thumbs());
		pick("Rin");
		assertEquals(List.of("Mika", "Yui"), nodes());
		assertEquals(List.of("A1", "A2"), thumbs());
		pick("Yui");
		assertEquals(List.of("A2"), thumbs());
		// After the last pick the thumbnails narrow to one, but the list stays at the same level.
		assertEquals(List.of("Mika", "Yui"), nodes());

		IndexSelectedItemView picked = (IndexSelectedItemView) inner().getChildAt(0);
		assertEquals("title_en", picked.clmName);
		// Clicking the first picked filter drops it and everything picked after it, back to the
		// full title list and all five thumbnails.
		picked.performClick();
		idle(0);
		assertEquals(List.of("Moon Bakery", "Star Knights"), nodes());
		assertEquals(5, thumbs().size());
	}

	@Test
	public void aDetailVisitKeepsTheLastPickAndATabMarksEveryThumbnail() throws Exception {
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		index = controller.get();
		waitFor(() -> index.findViewById(R.id.contentWrapper).getVisibility() == View.VISIBLE);
		idle(0);
		pick("Star Knights");
		pick("Rin");
		pick("Yui");
		// Meanwhile another screen downloads A1 and favours B1.
		sql("update flags set downloaded = 1 where character_id = 'A1'");
		sql("update flags set favorite = 1 where character_id = 'B1'");
		// Pause and resume must keep the picked filters, so only A2 is still shown.
		controller.pause().resume();
		assertEquals(List.of("A2"), thumbs());
		line().getChildAt(0).performClick();
		// A thumbnail's detail intent carries only the ids shown at the time.
		assertEquals(List.of("A2"), nextStarted().getStringArrayListExtra("idList"));

		// The title tab starts over with all thumbnails and reads the flags again, so the
		// favourite set behind the screen shows on B1.
		index.findViewById(R.id.btn_index_title).performClick();
		idle(0);
		ThumbnailView b1 = (ThumbnailView) line().getChildAt(thumbs().indexOf("B1"));
		assertEquals(Color.parseColor("#F1C40F"), MainTest.markColor(b1));
	}

	@Test
	public void characterAndCosplayerTabs() {
		index.findViewById(R.id.btn_index_character).performClick();
		idle(0);
		assertTrue(((OnImageButton) index.findViewById(R.id.btn_index_character)).isCurrent);
		assertFalse(((OnImageButton) index.findViewById(R.id.btn_index_title)).isCurrent);
		assertEquals(List.of("Hana", "Rin", "Sora", "Taro"), nodes());
		pick("Rin");
		assertEquals(List.of("Mika", "Yui"), nodes());
		pick("Mika");
		assertEquals(List.of("A1"), thumbs());

		index.findViewById(R.id.btn_index_cosplayer).performClick();
		idle(0);
		// Switching tabs starts again from the full list of that tab's values.
		assertEquals(List.of("Kei", "Mika", "Nao", "Yui"), nodes());
		pick("Mika");
		assertEquals(List.of("Star Knights"), nodes());
		assertEquals(List.of("A1", "A3"), thumbs());
		pick("Star Knights");
		assertEquals(List.of("Rin", "Sora"), nodes());
		pick("Sora");
		assertEquals(List.of("A3"), thumbs());
	}

	@Test
	public void filterValuesAreQuoted() {
		// A single quote inside a value is doubled within the quoted literal, as SQL requires, so
		// O'Neil becomes 'O''Neil'.
		assertArrayEquals(new String[]{"title_en = 'O''Neil'"}, index.whereStringArray(new String[]{"title_en"}, new String[]{"O'Neil"}));
		// A value full of quotes must still run as a query and simply match nothing.
		index.newData("character_en", new String[]{"title_en"}, new String[]{"Rin's 'Bakery'"});
		assertEquals(0, thumbs().size());
	}

	@Test
	public void helpAndBack() {
		index.findViewById(R.id.btn_help).performClick();
		assertArrayEquals(index.ml.HELP_TITLE_INDEX, nextStarted().getStringArrayExtra("titles"));
		index.findViewById(R.id.btn_back).performClick();
		assertTrue(index.isFinishing());
	}
}
