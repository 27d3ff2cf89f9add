/*
 * Checks that XSolrFile fills a document's blank attributes from the file while keeping the ones
 * the caller set, and how it maps file names to XFileType.
 */
package com.cydavik.coolsearch.core;

import static org.junit.Assert.assertEquals;

import com.cydavik.coolsearch.bean.XDocumentParams;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XSolrFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void blankAttributesAreFilledFromTheFile() throws Exception {
		File file = folder.newFile("notes.pdf");
		// Five bytes, so the size read from the file is 5.
		Files.write(file.toPath(), "12345".getBytes("UTF-8"));
		XDocumentParams attr = new XSolrFile(file).getFileAttr();
		assertEquals(file.getAbsolutePath(), attr.getId());
		assertEquals(file.getAbsolutePath(), attr.getPath());
		assertEquals("notes.pdf", attr.getTitle());
		assertEquals("pdf", attr.getType());
		assertEquals(5, attr.getSize());

		XDocumentParams given = new XDocumentParams().setId("id1").setTitle("title").setType("doc")
				.setPath("p").setSize(9);
		// Every attribute is already set, so the file's values must not replace any of them.
		new XSolrFile(file, null, given);
		assertEquals("id1", given.getId());
		assertEquals("title", given.getTitle());
		assertEquals("doc", given.getType());
		assertEquals("p", given.getPath());
		assertEquals(9, given.getSize());
	}

	@Test
	public void typeIsGuessedFromTheLastExtension() {
		// Matching trims and ignores case; only the text after the last dot counts, so a.tar.gz
		// gives gz, which is unknown, and README has no extension at all.
		assertEquals(XSolrFile.XFileType.PDF, XSolrFile.XFileType.getEnum(" PDF"));
		assertEquals(XSolrFile.XFileType.DOCX, XSolrFile.guessFileType("report.docx"));
		assertEquals(XSolrFile.XFileType.UNKNOWN, XSolrFile.guessFileType("README"));
		assertEquals(XSolrFile.XFileType.UNKNOWN, XSolrFile.guessFileType("a.tar.gz"));
	}
}
