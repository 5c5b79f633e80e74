/*
 * Checks SydalorApp's four tab update flags: all start set, setting or clearing an index from 0 to
 * 3 changes only that flag, out-of-range indexes change nothing, and setAllTabsFlag sets all four
 * again.
 */
package com.sydalor.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plumbing of jobs 6 to 11 and 19: the tabs' update flags. */
@RunWith(RobolectricTestRunner.class)
public class SydalorAppTest {

	@Test
	public void tabFlagsSetAndClearOneTabAndIgnoreOtherIndexes() {
		assertEquals("1111", flags());
		SydalorApp.clearTabFlag(0);
		SydalorApp.clearTabFlag(2);
		assertEquals("0101", flags());
		SydalorApp.setTabFlag(34);
		SydalorApp.setTabFlag(-1);
		SydalorApp.clearTabFlag(33);
		assertEquals("0101", flags());
		assertFalse(SydalorApp.isTabNeedUpdate(-1));
		SydalorApp.setTabFlag(0);
		assertEquals("1101", flags());
		SydalorApp.setAllTabsFlag();
		assertEquals("1111", flags());
	}

	private static String flags() {
		String s = "";
		for (int i = 0; i < 4; i++) {
			// Builds one digit per tab, 1 where it needs an update, so "0101" means tabs 1 and 3
			// are flagged.
			s += SydalorApp.isTabNeedUpdate(i) ? 1 : 0;
		}
		return s;
	}
}
