/*
 * Covers AppUtils helpers: preferences kept in the setting file, search-word history per search
 * type, smiley markup turned into image spans, and sorting history entries by time. The history
 * test shows how a word list is saved under a key built from the type and then loaded again. The
 * sort test feeds two entries with the same time, which a sort that compared only values would
 * merge into one.
 */
package com.garvario.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void preferencesLiveInTheSettingFile() {
		// AppUtils is a process-wide singleton; bind it to this test's application.
		AppUtils.getInstance().init();
		// Strings and ints both go to the shared preferences file named setting in private mode.
		AppUtils.getInstance().putPrefString("city", "佛山");
		AppUtils.getInstance().putPrefInt("animType", 1);
		assertEquals("佛山", GarvarioApp.instance.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("city", ""));
		// The stored 1 wins over the default of 2.
		assertEquals(1, AppUtils.getInstance().getPrefInt("animType", 2));
	}

	@Test
	public void searchWordsAreKeptPerTypeNewestFirst() {
		List words = new ArrayList();
		// The same word twice, then an empty one: the duplicate and the empty word are both left
		// out.
		AppUtils.getInstance().addHistory(words, "火锅", "life");
		AppUtils.getInstance().addHistory(words, "火锅", "life");
		AppUtils.getInstance().addHistory(words, "", "life");
		AppUtils.getInstance().addHistory(words, "烧烤", "life");
		AppUtils.getInstance().addHistory(new ArrayList(), "电影", "movie");
		// A type's words are saved under the type name plus wd, newest first.
		assertEquals(Arrays.asList("烧烤", "火锅"), AppUtils.getInstance().loadHistory("lifewd"));
		// A word saved for another type must not appear under an unrelated key.
		assertEquals(0, AppUtils.getInstance().loadHistory("gwd").size());
		// The next visit adds to what it loaded, and the order holds.
		List reloaded = new ArrayList(AppUtils.getInstance().loadHistory("lifewd"));
		// Adding to the list loaded back puts the new word in front and keeps the saved order
		// behind it.
		AppUtils.getInstance().addHistory(reloaded, "粤菜", "life");
		assertEquals(Arrays.asList("粤菜", "烧烤", "火锅"), AppUtils.getInstance().loadHistory("lifewd"));
	}

	@Test
	public void aClosingBracketBeforeASmileyKeepsTheSmiley() {
		// The stray closing bracket before the smiley must not spoil the match of the [s1] token,
		// so exactly one image span is made.
		SpannableString text = AppUtils.getInstance().buildEmojiSpannable(GarvarioApp.instance, "好] [s1]", 0, 0, 0, 0);
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void historyItemsOfTheSameTimeAreBothKept() {
		HashMap first = new HashMap();
		first.put("name", "陶陶居");
		HashMap second = new HashMap();
		second.put("name", "点都德");
		HashMap times = new HashMap();
		times.put(first, Long.valueOf(1418800000000L));
		times.put(second, Long.valueOf(1418800000000L));
		// Both entries have the same time; a sorted map that compared only the values would keep
		// just one of them.
		TreeMap sorted = AppUtils.getInstance().sortByValueDesc(times);
		assertEquals(2, sorted.size());
		assertEquals(Long.valueOf(1418800000000L), sorted.get(first));
	}
}
