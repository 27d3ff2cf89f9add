/*
 * Copies a SolrJ facet count's value name and document count into a plain pair, so callers need
 * not keep the SolrJ type.
 */
package com.cydavik.coolsearch.bean;

import org.apache.solr.client.solrj.response.FacetField;

/**
 * One facet value's name and the number of documents that hold it.
 */
public class XFacetCountPair {

	private String name;
	private long count;

	public XFacetCountPair(FacetField.Count value) {
		this.name = value.getName();
		this.count = value.getCount();
	}

	public String getName() {
		return name;
	}
	public long getCount() {
		return count;
	}

}
