/*
 * Wraps a SolrJ HttpSolrServer aimed at one core and translates between it and the
 * XDocumentParams, XSolrField and XSolrFile types. The constructor builds the core URL with the
 * inner XBaseURL. Updates go through doRequest, which commits after each request. Queries go
 * through querySample, which binds the hits to a bean class, shortens their content and copies
 * highlight snippets and facet counts into an XQueryResponse. deleteByQuery counts matches first
 * and rolls back when the delete or commit reports a non-zero status.
 */
package com.cydavik.coolsearch.client;

import com.cydavik.coolsearch.bean.XDocumentParams;
import com.cydavik.coolsearch.bean.XFacetCountPair;
import com.cydavik.coolsearch.bean.XQueryResponse;
import com.cydavik.coolsearch.core.XSolrField;
import com.cydavik.coolsearch.core.XSolrFile;
import com.cydavik.coolsearch.request.XUpdateExtractRequest;
import com.cydavik.coolsearch.utils.XStringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.beans.BindingException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.client.solrj.response.SpellCheckResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XHttpSolrClient {

	private static final Logger LOG = LoggerFactory.getLogger(XHttpSolrClient.class);
	
	/**
	 * The single connection used by every method; it is set once in the constructor.
	 */
	private HttpSolrServer httpSolrServer = null;

	public XHttpSolrClient(String host, int port, String root, String coreName) {
		XBaseURL baseURL = new XBaseURL(host, port, root, coreName);
		LOG.info("create solr http connection, using base url: " + baseURL);
		httpSolrServer = new HttpSolrServer(baseURL.getURL());
	}

	/**
	 * True only when the ping returns status 0 and a parameterless query then also returns status
	 * 0. Exceptions are logged and yield false.
	 */
	public boolean checkCoreStatus() {
		boolean ret = false;
		try {
			SolrPingResponse pingResponse = this.httpSolrServer.ping();
			if (0 == pingResponse.getStatus()) {
				SolrQuery solrQuery = new SolrQuery();
				QueryResponse response = this.httpSolrServer.query(solrQuery);
				ret = (0 == response.getStatus());
			}
		} catch (SolrServerException e) {
			LOG.error("SolrServerException when ping solr server", e);
		} catch (IOException e) {
			LOG.error("IOException when ping solr server", e);
		}
		if (!ret)
			LOG.debug("can NOT ping solr server, "
					+ "please check connection url or check solr server is running");

		return ret;
	}

	/**
	 * Update a document bean to Solr Server.
	 * 
	 * @param document
	 *            the document bean
	 * @throws IOException
	 * @throws SolrServerException
	 */
	public long updateSample(XDocumentParams document) throws IOException,
			SolrServerException {
		SolrInputDocument inputDocument = parse2SolrInputDocument(document);
		UpdateRequest request = new UpdateRequest();
		request.add(inputDocument);

		// Returns 1 after the add has been sent and committed.
		return doRequest(request);
	}

	/**
	 * The request carries the file, the string form of its file type, and the attribute fields
	 * bound from its XDocumentParams. A null solrFile throws NullPointerException instead of
	 * returning a failure count.
	 */
	public long updateExtract(XSolrFile solrFile) throws IOException,
			SolrServerException {
		if (null == solrFile) {
			throw new NullPointerException("input solr file can NOT be null");
		}
		XUpdateExtractRequest request = new XUpdateExtractRequest();
		XSolrFile.XFileType fileType = solrFile.getFileType();
		request.addFile(solrFile.getFile(), fileType.toString());
		SolrInputDocument inputDocument = parse2SolrInputDocument(solrFile
				.getFileAttr());
		request.addFileAttr(inputDocument);

		return doRequest(request);
	}

	/**
	 * Binds the bean to an input document with the server's DocumentObjectBinder. A
	 * BindingException is logged and rethrown, and a null result becomes an empty document, so
	 * callers never receive null.
	 */
	private SolrInputDocument parse2SolrInputDocument(
			XDocumentParams documentParams) {
		SolrInputDocument document = null;
		try {
			document = this.httpSolrServer.getBinder()
					.toSolrInputDocument(documentParams);
		} catch (BindingException e) {
			LOG.warn("unavailable java bean.", e);
			throw e;
		}
		return null == document ? (new SolrInputDocument()) : document;
	}

	private long doRequest(AbstractUpdateRequest request) throws IOException,
			SolrServerException {
		// commitWithin -1 leaves the timing to the explicit commit below, so the change is
		// committed before this method returns.
		request.setCommitWithin(-1);
		this.httpSolrServer.request(request);
		this.httpSolrServer.commit();

		// The request's response is not inspected, so a failure shows only as a thrown exception.
		return 1;
	}

	/**
	 * @param field
	 *            for example:
	 *            id:82*,doc_index_time:[2013-12-20T09:06:35Z TO *]
	 * @return The number of documents found.
	 * @throws SolrServerException
	 */
	public long queryCount(XSolrField field) throws SolrServerException {
		if (null == field) {
			LOG.warn("input solr field is null when query count.");
			return 0;
		}
		LOG.info("query count, q=" + field.getKeyValue4Query());
		SolrQuery solrQuery = new SolrQuery(field.getKeyValue4Query());
		// Zero rows asks Solr for the hit count without returning any documents.
		solrQuery.setStart(0).setRows(0);
		QueryResponse response = this.httpSolrServer.query(solrQuery);
		// -1 marks a non-zero status or a missing result list, which keeps it distinct from a real
		// count of 0.
		if (0 == response.getStatus())
			return null == response.getResults() ? -1 : response.getResults()
					.getNumFound();

		return -1;
	}

	public List<String> querySuggest(String word) throws SolrServerException {
		LOG.info("query suggest, word=" + word);
		SolrQuery query = new SolrQuery();
		// qt routes the request to the suggest handler instead of the default search handler.
		query.set("qt", XBaseURL.DEFAULT_SUGGEST_REQUEST_URL);
		query.set("q", word);
		query.set("wt", "json");
		query.set("indent", "true");
		QueryResponse response = this.httpSolrServer.query(query);

		return parseResponseSpellCheck(response, word);
	}

	/**
	 * Returns the alternatives listed for exactly the input word. It returns null for a failed
	 * response, a missing spell-check section, an empty suggestion map, or no entry keyed by the
	 * word.
	 */
	private List<String> parseResponseSpellCheck(QueryResponse response,
			String word) {
		if ((null == response) || (0 != response.getStatus())) {
			LOG.warn("http response error. word=" + word);
			return null;
		}
		SpellCheckResponse spellCheckResponse = response
				.getSpellCheckResponse();
		if (null == spellCheckResponse) {
			LOG.warn("solr spellCheck response error. word=" + word);
			return null;
		}

		Map<String, SpellCheckResponse.Suggestion> suggestionMap = spellCheckResponse
				.getSuggestionMap();
		if ((null == suggestionMap) || (0 >= suggestionMap.size())) {
			LOG.info("solr spellCheck response map is empty. word=" + word);
			return null;
		}
		LOG.info("solr spellCheck response map get key=" + word);
		SpellCheckResponse.Suggestion suggestion = suggestionMap.get(word);
		return null == suggestion ? null : suggestion.getAlternatives();
	}

	/**
	 * Passing -1 for start and limit yields the first page of 10 rows, with no filters or facets.
	 */
	public XQueryResponse querySample(XSolrField solrField,
                                      List<String> highlightFields, Class<? extends XDocumentParams> clazz) throws SolrServerException {
		return querySample(solrField, -1, -1, null, highlightFields, null,
				clazz);
	}

	/**
	 * A negative start becomes 0 and a negative limit becomes 10, so (-1, -1) asks for rows 0 to
	 * 9. Highlighting and faceting are switched on only for non-empty lists. A null solrField
	 * returns null, while a failed response returns an object whose numFound is 0.
	 */
	public XQueryResponse querySample(XSolrField solrField, int start,
                                      int limit, List<XSolrField> filterFields,
                                      List<String> highlightFields, List<String> facetFields, Class<? extends XDocumentParams> clazz)
            throws SolrServerException {
		if (null == solrField) {
			LOG.warn("input solr field is null when query simple.");
			return null;
		}
		start = 0 > start ? 0 : start;
		limit = 0 > limit ? 10 : limit;
		clazz = (null == clazz ? XDocumentParams.class : clazz);

		LOG.info("query sample, q=" + solrField.getKeyValue4Query() + ","
				+ "start=" + start + "," + "limit=" + limit + ","
				+ "java bean class=" + clazz.toString());
		SolrQuery query = new SolrQuery();
		query.setStart(start).setRows(limit);
		if ((null != filterFields) && (0 < filterFields.size())) {
			for (XSolrField xff : filterFields) {
				query.addFilterQuery(xff.getKeyValue4Query());
				LOG.info("query sample, q=" + solrField.getKeyValue4Query()
						+ "," + "filter field=" + xff.getKeyValue4Query());
			}
		}
		if ((null != highlightFields) && (0 < highlightFields.size())) {
			query.setHighlight(true);
			// Each field gets at most one snippet of about 100 characters wrapped in red font
			// tags. Setting requireFieldMatch to false lets a field be highlighted even when the
			// query targets a different field.
			query.setHighlightSimplePre("<font color='red'>")
					.setHighlightSimplePost("</font>");
			query.setHighlightFragsize(100);
			query.setHighlightRequireFieldMatch(false);
			query.setHighlightSnippets(1);
			for (String xf : highlightFields) {
				if (StringUtils.isNotBlank(xf)) {
					query.addHighlightField(xf);
				}
				LOG.info("query sample, q=" + solrField.getKeyValue4Query()
						+ "," + "highlighting field=" + xf);
			}
		}
		if ((null != facetFields) && (0 < facetFields.size())) {
			query.setFacet(true);
			// Minimum count 1 drops facet values that no matching document has.
			query.setFacetMinCount(1);
			for (String xf : facetFields) {
				if (StringUtils.isNotBlank(xf)) {
					query.addFacetField(xf);
					LOG.info("query sample, q=" + solrField.getKeyValue4Query()
							+ "," + "facet field=" + xf);
				}
			}
		}
		query.setQuery(solrField.getKeyValue4Query());
		XQueryResponse xQueryResponse = new XQueryResponse();
		QueryResponse response = this.httpSolrServer.query(query);
		if ((null != response) && (0 == response.getStatus())) {
			long found = null == response.getResults() ? 0 : response
					.getResults().getNumFound();
			xQueryResponse.setNumFound(found);
			// With zero hits, documents and facet are left null rather than empty.
			if (0 != found) {
				List<? extends XDocumentParams> docList = parseResponseResults(
						response, clazz);
				xQueryResponse.setDocuments(parseResponseHighlighting(response,
						docList));
				xQueryResponse
						.setFacet(parseResponseFacet(response));
			}
		} else {
			LOG.warn("http response error. " + "q="
					+ solrField.getKeyValue4Query());
			xQueryResponse.setNumFound(0L);
		}

		return xQueryResponse;
	}

	/**
	 * Binds each result document to clazz through SolrJ's binder; returns null for a missing or
	 * failed response.
	 */
	protected List<? extends XDocumentParams> parseResponseResults(
			QueryResponse response, Class<? extends XDocumentParams> clazz) {
		if ((null == response) || (0 != response.getStatus()))
			return null;
		return response.getBeans(clazz);
	}

	/**
	 * Changes the beans in place and returns the same list. Beans with a blank id are skipped
	 * entirely, including their content. For every other bean, the content has its spacing
	 * processed by withoutStrSpace and is cut to its first X_CONTENT_SIZE characters; then the
	 * first snippet of each highlighted field for that id is stored on the bean.
	 */
	protected List<? extends XDocumentParams> parseResponseHighlighting(
			QueryResponse response,
			List<? extends XDocumentParams> documentParams) {
		if ((null == documentParams) || (0 >= documentParams.size())) {
			return documentParams;
		}
		Map<String, Map<String, List<String>>> highlighting = response
				.getHighlighting();
		for (XDocumentParams xbean : documentParams) {
			String xid = xbean.getId();
			if (StringUtils.isBlank(xid))
				continue;
			String content = xbean.getContent();
			if (null != content) {
				String readableContent = XStringUtil.withoutStrSpace(content);
				readableContent = (readableContent.length() < XSolrField.X_CONTENT_SIZE ? readableContent
						: readableContent.substring(0, XSolrField.X_CONTENT_SIZE));
				xbean.setContent(readableContent);
			}
			if ((null == highlighting) || (0 >= highlighting.size()))
				continue;
			Map<String, List<String>> fieldMap = highlighting.get(xid);
			if ((null == fieldMap) || (0 >= fieldMap.size()))
				continue;
			for (String fieldName : fieldMap.keySet()) {
				if (StringUtils.isBlank(fieldName)) {
					continue;
				}
				List<String> fieldValues = fieldMap.get(fieldName);
				if ((null == fieldValues) || (0 >= fieldValues.size()))
					continue;
				// Only the first snippet is kept, which matches the one-snippet request made in
				// querySample.
				xbean.storeHighlightField(fieldName, XStringUtil
						.withoutStrSpace(fieldValues.get(0)));
			}
		}

		return documentParams;
	}

	/**
	 * Returns an empty map rather than null when the response has no facet fields. Fields with
	 * blank names are skipped, and each remaining field maps to its value/count pairs in response
	 * order.
	 */
	private Map<String, List<XFacetCountPair>> parseResponseFacet(
			QueryResponse response) {
		Map<String, List<XFacetCountPair>> facet = new HashMap<String, List<XFacetCountPair>>();
		List<FacetField> facetFields = response.getFacetFields();
		if ((null == facetFields) || (0 >= facetFields.size()))
			return facet;
		for (FacetField facetField : facetFields) {
			String name = facetField.getName();
			if (StringUtils.isBlank(name))
				continue;
			List<FacetField.Count> values = facetField.getValues();
			List<XFacetCountPair> kvPair = new ArrayList<XFacetCountPair>();
			for (FacetField.Count value : values) {
				kvPair.add(new XFacetCountPair(value));
			}
			facet.put(name, kvPair);
		}
		return facet;
	}

	/**
	 * @param field
	 *            the condition of delete documents
	 * @throws SolrServerException
	 * @throws IOException
	 */
	public long deleteByQuery(XSolrField field) throws SolrServerException,
			IOException {
		// Returns 0 for null, and returns the count unchanged when it is 0 or -1. Otherwise it
		// returns the matched count only if both delete and commit report status 0, and -1 after a
		// rollback.
		if (null == field)
			return 0;
		// The count returned to callers is taken before the delete, so it reflects the matches at
		// that moment.
		long count = queryCount(field);
		if (0 >= count) {
			return count;
		}
		UpdateResponse rsp = this.httpSolrServer.deleteByQuery(field
				.getKeyValue4Query());
		if ((null != rsp) && (0 == rsp.getStatus())) {
			rsp = this.httpSolrServer.commit();
			if ((null != rsp) && (0 == rsp.getStatus())) {
				return count;
			}
		}
		// Discards uncommitted changes when the delete or commit response is null or has a
		// non-zero status.
		this.httpSolrServer.rollback();

		return -1;
	}

	public class XBaseURL {
		public static final String DEFAULT_PROTOCOL = "http";
		public static final String DEFAULT_HOST = "localhost";
		public static final int DEFAULT_PORT = 8080;
		public static final String DEFAULT_ROOT = "solr";
		public static final String DEFAULT_CORE = "core";
		public static final String DEFAULT_UPDATE_REQUEST_URL = "/update/extract";
		/**
		 * Handler path that querySuggest sends as the qt parameter.
		 */
		public static final String DEFAULT_SUGGEST_REQUEST_URL = "/suggest";
		private String _url;

		public XBaseURL() {
			this(null, -1, null, null);
		}

		public XBaseURL(String root, String coreName) {
			this(null, -1, root, coreName);
		}

		public XBaseURL(String host, int port, String root, String coreName) {
			if (StringUtils.isBlank(host)) {
				host = DEFAULT_HOST;
			}
			if (0 >= port) {
				port = DEFAULT_PORT;
			}
			if (StringUtils.isBlank(root)) {
				root = DEFAULT_ROOT;
			}
			if (StringUtils.isBlank(coreName)) {
				coreName = DEFAULT_CORE;
			}
			_url = String.format("%s://%s:%d/%s/%s", DEFAULT_PROTOCOL, host,
					port, root, coreName);
		}

		public String getURL() {
			return _url;
		}
	}
}
