/*
 * Holds one indexed document's fields for SolrJ binding: each @Field maps a member to an index
 * field name kept in XSolrField, so a bean written to or read from the index carries id, title,
 * type, path, size and content. The chained setters let a caller build a bean in one expression.
 * The highlight map is not a bound field and is filled separately, one entry per field.
 */
package com.cydavik.coolsearch.bean;

import com.cydavik.coolsearch.core.XSolrField;

import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.beans.Field;

/**
 * The SolrJ bean of one document. Callers extend it with fields of their own; setters return this.
 */
public class XDocumentParams {

	@Field(XSolrField.X_PRIMARY_KEY_NAME)
	private String id;
	@Field(XSolrField.X_TITLE_KEY_NAME)
	private String title;
	@Field(XSolrField.X_TYPE_KEY_NAME)
	private String type;
	@Field(XSolrField.X_PATH_KEY_NAME)
	private String path;
	@Field(XSolrField.X_SIZE_KEY_NAME)
	private long size;
	@Field(XSolrField.X_CONTENT_KEY_NAME)
	private String content;
	// The first highlighted snippet of each field, keyed by the field's name.
	private Map<String, String> highlight = new HashMap<String, String>();

	public String getId() {
		return id;
	}
	public XDocumentParams setId(String id) {
		this.id = id;
		return this;
	}
	public String getTitle() {
		return title;
	}
	public XDocumentParams setTitle(String title) {
		this.title = title;
		return this;
	}
	public String getType() {
		return type;
	}
	public XDocumentParams setType(String type) {
		this.type = type;
		return this;
	}
	public String getPath() {
		return path;
	}
	public XDocumentParams setPath(String path) {
		this.path = path;
		return this;
	}
	public long getSize() {
		return size;
	}
	public XDocumentParams setSize(long size) {
		this.size = size;
		return this;
	}
	public String getContent() {
		return content;
	}
	public XDocumentParams setContent(String content) {
		this.content = content;
		return this;
	}
	/**
	 * A second value for the same field name replaces the first.
	 */
	public void storeHighlightField(String fieldName, String value) {
		highlight.put(fieldName, value);
	}
	/**
	 * Answers the bean's own map rather than a copy, so a caller's changes to it show up in the
	 * bean.
	 */
	public Map<String, String> getHighlight() {
		return highlight;
	}

}
