/*
 * Tests the lower-level XHttpSolrClient calls against the shared in-process server: adding beans,
 * counting, faceting, sending a raw extract request, paging defaults and deleting. Each test
 * starts from an empty gmdms core. The add helper indexes a bean with fixed content and expects a
 * count of 1.
 */
package com.cydavik.coolsearch.client;

import static org.junit.Assert.assertEquals;

import com.cydavik.coolsearch.XSolrServerLauncher;
import com.cydavik.coolsearch.bean.XDocumentParams;
import com.cydavik.coolsearch.bean.XFacetCountPair;
import com.cydavik.coolsearch.bean.XQueryResponse;
import com.cydavik.coolsearch.core.XSolrField;
import com.cydavik.coolsearch.request.XUpdateExtractRequest;

import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class XHttpSolrClientTest {

	private static int port;
	private static XHttpSolrClient client;

	@BeforeClass
	public static void startSolr() throws Exception {
		port = XSolrServerLauncher.start(0);
		client = new XHttpSolrClient("localhost", port, "solr", "gmdms");
	}

	@Before
	public void clearIndex() throws Exception {
		client.deleteByQuery(XSolrField.DEFAULT_PRIMARY_KEY);
	}

	private void add(String id, String type) throws Exception {
		assertEquals(1, client.updateSample(new XDocumentParams().setId(id).setType(type).setContent("bean text")));
	}

	@Test
	public void updateSampleIndexesABean() throws Exception {
		add("b1", "txt");
		// The xid clause matches the id that was set on the bean.
		XQueryResponse response = client.querySample(new XSolrField("xid", "b1"), null, null);
		assertEquals(1, response.getNumFound());
		assertEquals("bean text", response.getDocuments().get(0).getContent());
	}

	@Test
	public void queryCountCountsAllDocuments() throws Exception {
		add("c1", "txt");
		add("c2", "txt");
		assertEquals(2, client.queryCount(XSolrField.DEFAULT_PRIMARY_KEY));
	}

	@Test
	public void facetsCountEachValue() throws Exception {
		add("f1", "pdf");
		add("f2", "pdf");
		add("f3", "txt");
		// Asks for facets on xtype over all documents; the test expects pairs ordered by count,
		// most first: pdf with 2, then txt with 1.
		XQueryResponse response = client.querySample(XSolrField.DEFAULT_PRIMARY_KEY, 0, 10, null, null,
				Arrays.asList("xtype"), null);
		List<XFacetCountPair> pairs = response.getFacet().get("xtype");
		assertEquals(2, pairs.size());
		assertEquals("pdf", pairs.get(0).getName());
		assertEquals(2, pairs.get(0).getCount());
		assertEquals("txt", pairs.get(1).getName());
		assertEquals(1, pairs.get(1).getCount());
	}

	@Test
	public void extractRequestSendsBytesAndAttributes() throws Exception {
		XUpdateExtractRequest request = new XUpdateExtractRequest();
		request.addFile("bytes about meadows".getBytes("UTF-8"), "m.txt", "text/plain");
		SolrInputDocument attr = new SolrInputDocument();
		// The xid attribute becomes a literal parameter, so the extracted text is indexed under id
		// e1.
		attr.addField("xid", "e1");
		request.addFileAttr(attr);
		// The request bypasses the client, so it goes through a plain HttpSolrServer and is
		// committed, which lets the query below see the document.
		HttpSolrServer server = new HttpSolrServer("http://localhost:" + port + "/solr/gmdms");
		server.request(request);
		server.commit();
		XQueryResponse response = client.querySample(new XSolrField("xtext", "meadows"), null, null);
		assertEquals(1, response.getNumFound());
		assertEquals("e1", response.getDocuments().get(0).getId());
	}

	@Test
	public void negativeStartAndLimitGiveTheFirstTenHits() throws Exception {
		for (int i = 0; i < 12; i++)
			add("n" + i, "txt");
		// Negative start and rows fall back to the first ten hits: 12 are found but 10 are
		// returned.
		XQueryResponse response = client.querySample(XSolrField.DEFAULT_PRIMARY_KEY, -1, -1, null, null, null, null);
		assertEquals(12, response.getNumFound());
		assertEquals(10, response.getDocuments().size());
	}

	@Test
	public void deleteWithNothingMatchingAnswersZero() throws Exception {
		add("k1", "txt");
		// A query that matches nothing deletes nothing and answers 0; the other document stays.
		assertEquals(0, client.deleteByQuery(new XSolrField("xid", "none")));
		assertEquals(1, client.queryCount(XSolrField.DEFAULT_PRIMARY_KEY));
	}
}
