/*
 * Exercises CoolDocClient end to end against an in-process Solr server. The class starts the
 * shared server once and points the client at it, and each test begins from an emptied index.
 * Files written to a temporary folder are indexed through extract and then queried, suggested or
 * deleted. Most tests index through the index helper with a Doc bean, so the caller's own fields
 * for type, category, security level and labels travel with the file and can be filtered on.
 */
package com.cydavik.cooldoc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydavik.coolsearch.XSolrServerLauncher;
import com.cydavik.coolsearch.bean.XDocumentParams;
import com.cydavik.coolsearch.bean.XQueryResponse;
import com.cydavik.coolsearch.client.XHttpSolrClient;
import com.cydavik.coolsearch.core.XSolrField;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.solr.client.solrj.beans.Field;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoolDocClientTest {

	/**
	 * A caller's own bean, with the fields that the filters and the label search read.
	 */
	public static class Doc extends XDocumentParams {
		@Field("doc_type")
		String docType;
		@Field("doc_cato_id")
		Integer catoId;
		@Field("security_level")
		Integer securityLevel;
		@Field("doc_label")
		List<String> labels;
	}

	private static int port;
	private static CoolDocClient client = CoolDocClient.getInstance();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startSolr() throws Exception {
		// Port 0 lets the launcher pick a free port; the server is shared per JVM, so the port
		// stays the same for every test class.
		port = XSolrServerLauncher.start(0);
		assertTrue(client.init("localhost", port));
	}

	@Before
	public void clearIndex() throws Exception {
		// DEFAULT_PRIMARY_KEY queries xid:*, so every document is removed before each test and hit
		// counts stay exact.
		new XHttpSolrClient("localhost", port, "solr", "gmdms").deleteByQuery(XSolrField.DEFAULT_PRIMARY_KEY);
	}

	/**
	 * Writes the text to <id>.txt as UTF-8 and indexes it with the given id and Doc fields; with
	 * no labels the list is empty. The test expects extract to answer 1, the number of files
	 * indexed.
	 */
	private void index(String id, String text, String docType, int catoId, int securityLevel, String... labels)
			throws Exception {
		File file = folder.newFile(id + ".txt");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		Doc doc = new Doc();
		doc.setId(id);
		doc.docType = docType;
		doc.catoId = catoId;
		doc.securityLevel = securityLevel;
		doc.labels = Arrays.asList(labels);
		assertEquals(1, client.extract(file.getPath(), doc));
	}

	@Test
	public void connect() throws Exception {
		assertTrue(client.init("localhost", port));
		int closedPort;
		// Binding a socket and closing it at once leaves a port where nothing listens, so the
		// status check there must fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertFalse(new XHttpSolrClient("localhost", closedPort, "solr", "gmdms").checkCoreStatus());
	}

	@Test
	public void extract() throws Exception {
		index("t1", "plain text about gardens", "note", 1, 0);
		File pdf = folder.newFile("scan.pdf");
		PDDocument document = new PDDocument();
		PDPage page = new PDPage();
		document.addPage(page);
		PDPageContentStream stream = new PDPageContentStream(document, page);
		stream.beginText();
		stream.setFont(PDType1Font.HELVETICA, 12);
		stream.moveTextPositionByAmount(100, 700);
		stream.drawString("portable orchids");
		stream.endText();
		stream.close();
		document.save(pdf.getPath());
		document.close();
		// With null params the id, path, title, type and size come from the file itself, as the
		// assertions below check; a blank path answers -1.
		assertEquals(1, client.extract(pdf.getPath(), null));
		assertEquals(-1, client.extract(" ", null));

		XDocumentParams txt = client.query(new String[] { "gardens" }, null, 0, 10, null).getDocuments().get(0);
		assertEquals("t1", txt.getId());
		assertEquals("t1.txt", txt.getTitle());
		assertEquals("txt", txt.getType());
		XDocumentParams found = client.query(new String[] { "orchids" }, null, 0, 10, null).getDocuments().get(0);
		assertEquals(pdf.getAbsolutePath(), found.getId());
		assertEquals(pdf.getAbsolutePath(), found.getPath());
		assertEquals("scan.pdf", found.getTitle());
		assertEquals("pdf", found.getType());
		assertEquals(pdf.length(), found.getSize());
		assertTrue(found.getContent().contains("portable orchids"));
	}

	@Test
	public void queryFiltersHighlightsAndPages() throws Exception {
		// The text is 16 + 200 + 4 = 220 characters long, so the 100 characters expected below
		// show that the returned content is cut.
		String longText = "the solr engine " + new String(new char[200]).replace('\0', 'x') + " end";
		index("q1", longText, "report", 1, 1);
		index("q2", "solr in another category", "report", 2, 1);
		index("q3", "solr of another type", "memo", 1, 1);
		index("q4", "solr at a higher level", "report", 1, 5);

		// Of the four hits only q1 passes every filter: q2 is in category 2, q3 is a memo, and q4
		// has security level 5, above the limit of 2.
		XQueryResponse response = client.query(new String[] { "solr" }, new Integer[] { 1 },
				new String[] { "report" }, 2, 0, 10, Doc.class);
		assertEquals(1, response.getNumFound());
		XDocumentParams doc = response.getDocuments().get(0);
		assertEquals("q1", doc.getId());
		assertEquals(100, doc.getContent().length());
		assertTrue(doc.getHighlight().get("xcontent_hl").contains("<font color='red'>solr</font>"));

		assertEquals(2, client.query(new String[] { "solr" }, null, 0, 2, null).getDocuments().size());
		// Start 3 with 4 hits leaves one document, while numFound still counts all 4.
		response = client.query(new String[] { "solr" }, null, 3, 2, null);
		assertEquals(4, response.getNumFound());
		assertEquals(1, response.getDocuments().size());
		// The type filter here is a single string; only q3 is a memo, and the word search, which
		// q3 lacks, does not exclude it.
		assertEquals(1, client.query(new String[] { "solr search" }, "memo", 0, 10, null).getNumFound());
	}

	@Test
	public void queryByIds() throws Exception {
		index("i1", "first", "note", 1, 0);
		index("i2", "second", "note", 1, 0);
		index("i3", "third", "note", 1, 0);
		// Ids are matched directly, and the test expects the hits in the order i1, i3.
		XQueryResponse response = client.query(new String[] { "i1", "i3" }, 0, 10, null);
		assertEquals(2, response.getNumFound());
		assertEquals(Arrays.asList("i1", "i3"), Arrays.asList(response.getDocuments().get(0).getId(),
				response.getDocuments().get(1).getId()));
	}

	@Test
	public void queryLabel() throws Exception {
		index("l1", "labelled", "note", 1, 0, "urgent", "finance");
		index("l2", "labelled too", "note", 1, 0, "archive");
		XQueryResponse response = client.queryLabel(new String[] { "finance" }, 0, 10, Doc.class);
		assertEquals(1, response.getNumFound());
		Doc doc = (Doc) response.getDocuments().get(0);
		// Passing Doc.class makes the response hold Doc beans, which is why the cast works and the
		// labels come back in order.
		assertEquals(Arrays.asList("urgent", "finance"), doc.labels);
	}

	@Test
	public void suggest() throws Exception {
		index("s1", "solr and solar panels", "note", 1, 0);
		List<String> words = client.suggest("sol");
		assertTrue(words.containsAll(Arrays.asList("solr", "solar")));
		for (String word : words)
			assertTrue(word.startsWith("sol"));
		// A blank prefix answers null rather than an empty list.
		assertNull(client.suggest(" "));
	}

	@Test
	public void delete() throws Exception {
		index("d1", "one", "note", 1, 0);
		index("d2", "two", "note", 1, 0);
		index("d3", "three", "note", 1, 0);
		assertEquals(2, client.delete(new String[] { "d1", "d2" }));
		// Deleting ids that are already gone answers 0, so the count is of documents actually
		// removed.
		assertEquals(0, client.delete(new String[] { "d1", "d2" }));
		assertEquals(1, client.query(new String[] { "d1", "d2", "d3" }, 0, 10, null).getNumFound());
	}
}
