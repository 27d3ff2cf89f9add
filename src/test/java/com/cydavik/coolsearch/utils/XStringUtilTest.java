/*
 * Checks withoutStrSpace: tabs and runs of spaces fold to one space, while line breaks vanish.
 */
package com.cydavik.coolsearch.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XStringUtilTest {

	@Test
	public void breaksAreDroppedAndSpacesFolded() {
		assertEquals("ab c", XStringUtil.withoutStrSpace("a\tb  c"));
		assertEquals("onetwo", XStringUtil.withoutStrSpace("one\r\ntwo"));
	}
}
