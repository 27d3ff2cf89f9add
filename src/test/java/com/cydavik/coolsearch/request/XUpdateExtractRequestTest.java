/*
 * Checks that addFileAttr turns each field of a SolrInputDocument into a literal.<name> request
 * parameter.
 */
package com.cydavik.coolsearch.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;
import org.junit.Test;

public class XUpdateExtractRequestTest {

	@Test
	public void boundFieldsBecomeLiteralParams() {
		SolrInputDocument document = new SolrInputDocument();
		document.addField("xid", "a1");
		document.addField("xsize", 12L);
		document.addField("doc_label", Arrays.asList("red", "blue"));
		document.addField("xpath", null);
		// Values are rendered as strings: 12L becomes 12, each list element becomes its own
		// repeated parameter, and a null value adds no parameter.
		document.addField("doc_cato_id", Arrays.asList(3, 4));
		SolrParams params = new XUpdateExtractRequest().addFileAttr(document).getParams();
		assertEquals("a1", params.get("literal.xid"));
		assertEquals("12", params.get("literal.xsize"));
		assertArrayEquals(new String[] { "red", "blue" }, params.getParams("literal.doc_label"));
		assertNull(params.get("literal.xpath"));
		assertArrayEquals(new String[] { "3", "4" }, params.getParams("literal.doc_cato_id"));
	}
}
