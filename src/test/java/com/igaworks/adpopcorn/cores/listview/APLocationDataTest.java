/*
 * Checks the locale-driven string table. Each check sets the default locale, reloads the table and
 * reads known keys. The Korean, Japanese and French tables must share the same 28 keys. The locale
 * in effect when the test object is built is restored after each test, and the table is reloaded
 * so later tests see its strings.
 */
package com.igaworks.adpopcorn.cores.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APLocationDataTest {

	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
		APLocationData.setMessageByLocale();
	}

	@Test
	public void eachLanguageGetsItsTable() {
		Set<String> keys = assertTable(Locale.KOREA, "이벤트", "최대 ", "참여완료!");
		assertEquals(28, keys.size());
		// Comparing the key sets catches a key missing from one language. The French locale is
		// expected to get the English texts.
		assertEquals(keys, assertTable(Locale.JAPAN, "イベント", "最大  ", "完了!"));
		assertEquals(keys, assertTable(Locale.FRANCE, "EVENT", "Max ", "complete!"));
	}

	@Test
	public void campaignTypesOneToEightHaveLabels() {
		Locale.setDefault(Locale.US);
		APLocationData.setMessageByLocale();
		// The index is the campaign type: 0 and 9 have no label, 8 has an empty one, and 6 and 7
		// share "Install".
		String[] labels = { null, "Visit", "Sign", "Video", "Like", "Follow!", "Install", "Install", "", null };
		for (int type = 0; type < labels.length; type++) assertEquals("type " + type, labels[type], APLocationData.getCType(type));
		assertNull(APLocationData.getCType(101));
		assertNull(APLocationData.getCType(-1));
	}

	private static Set<String> assertTable(Locale locale, String title, String reward, String complete) {
		Locale.setDefault(locale);
		APLocationData.setMessageByLocale();
		assertEquals(title, APLocationData.getString("offerWallTitle"));
		assertEquals(reward, APLocationData.getString("rewardInfo1"));
		assertEquals(complete, APLocationData.getString("completeInfo"));
		// Copied into a new set so the comparison does not depend on what later reloads do to the
		// table.
		return new HashSet<String>(APLocationData.strings.keySet());
	}
}
