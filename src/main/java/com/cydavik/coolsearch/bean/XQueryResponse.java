/*
 * Holds one search result: the total hit count, the page of documents bound to an XDocumentParams
 * subtype, and facet value counts keyed by field name.
 */
package com.cydavik.coolsearch.bean;

import java.util.List;
import java.util.Map;

public class XQueryResponse {

	private long numFound;
	private Map<String, List<XFacetCountPair>> facet;
	/**
	 * querySample sets this and facet only when at least one hit was found, so both stay null on
	 * zero hits.
	 */
	private List<? extends XDocumentParams> documents;
	
	public long getNumFound() {
		return numFound;
	}
	public void setNumFound(long numFound) {
		this.numFound = numFound;
	}
	public Map<String, List<XFacetCountPair>> getFacet() {
		return facet;
	}
	public void setFacet(Map<String, List<XFacetCountPair>> facet) {
		this.facet = facet;
	}
	public List<? extends XDocumentParams> getDocuments() {
		return documents;
	}
	public void setDocuments(List<? extends XDocumentParams> documents) {
		this.documents = documents;
	}

}
