/*
 * Checks how XSolrField renders itself: the query clause writes each value as name:value joined
 * with OR, and the extract name adds the literal. prefix.
 */
package com.cydavik.coolsearch.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XSolrFieldTest {

	@Test
	public void queryFormJoinsValuesWithOr() {
		assertEquals("xid:*", XSolrField.DEFAULT_PRIMARY_KEY.getKeyValue4Query());
		assertEquals("xtype:pdf", new XSolrField("xtype", "pdf").getKeyValue4Query());
		assertEquals("xtype:pdf OR xtype:doc",
				new XSolrField("xtype", new String[] { "pdf", "doc" }).getKeyValue4Query());
	}

	@Test
	public void extractNameTakesLiteralPrefix() {
		assertEquals("literal.xtitle", new XSolrField("xtitle").getName4UpdateExtract());
	}
}
