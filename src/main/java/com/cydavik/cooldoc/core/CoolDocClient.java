/*
 * Gives the program one shared entry point to a Solr core for indexing files, deleting and finding
 * documents by id, searching by keyword or label, and fetching suggestions. getInstance returns
 * the single instance, and init must run before the operations that call solrClient, because init
 * is what creates it; uninit clears it again. Each operation wraps its arguments in an XSolrField
 * or XSolrFile and passes them to XHttpSolrClient. When that call throws a checked exception, the
 * stack trace is printed and the method returns -1 or null.
 */
package com.cydavik.cooldoc.core;

import com.cydavik.coolsearch.bean.XDocumentParams;
import com.cydavik.coolsearch.bean.XQueryResponse;
import com.cydavik.coolsearch.client.XHttpSolrClient;
import com.cydavik.coolsearch.core.XSolrField;
import com.cydavik.coolsearch.core.XSolrFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrServerException;

public class CoolDocClient {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance gives other
     * threads a fully constructed instance.
     */
    private static volatile CoolDocClient _instance = null;
	/**
	 * Created by the first init and cleared by uninit; volatile for the same double-checked
	 * pattern used in init.
	 */
	private volatile XHttpSolrClient solrClient = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private CoolDocClient() {
    	
    }
    
    public static CoolDocClient getInstance() {
        if (null == _instance) {
            synchronized (CoolDocClient.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (null == _instance) {
                    _instance = new CoolDocClient();
                }
            }
        }

        return _instance;
    }
    
    /**
     * Only the first call, or the first after uninit, builds a client; later calls ignore their
     * host and port and reuse it. A blank host or a non-positive port falls back to localhost and
     * 8080 in XBaseURL. The result is true only if the core answers both a ping and an empty
     * query.
     */
    public boolean init(String solrIpAddr, int solrServerPort) {
    	if(null == solrClient) {
            synchronized (CoolDocClient.class) {
            	if(null == solrClient) {
            		solrClient = new XHttpSolrClient(solrIpAddr, solrServerPort, "solr", "gmdms");
    			}
            }
    	}
    	return solrClient.checkCoreStatus();
    }
    
    /**
     * Drops the client so the next init builds a new one, possibly with another address; returns
     * true in every case.
     */
    public boolean uninit() {
    	solrClient = null;
    	return true;
    }
	
    /**
     * Returns -1 for a blank path or when the request throws. Otherwise it returns what
     * updateExtract returns, which is 1 once the request has been sent and committed.
     */
    public long extract(String fileUrl, XDocumentParams fileAttr) {
		if(StringUtils.isBlank(fileUrl)) return -1;
		long count = -1;
		XSolrFile xSolrFile = new XSolrFile(new File(fileUrl));
		xSolrFile.setFileAttr(fileAttr);
		try {
			count = solrClient.updateExtract(xSolrFile);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SolrServerException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Returns -1 for null ids or when an exception is thrown. Otherwise it returns deleteByQuery's
	 * result: the number of matches counted before deletion, 0 or -1 when none matched or counting
	 * failed, or -1 after a rollback.
	 */
	public long delete(String[] id) {
		if(null == id) return -1;
    	long count = -1;
		XSolrField solrField = new XSolrField(XSolrField.X_PRIMARY_KEY_NAME);
		solrField.setValue(id);
		try {
			count = solrClient.deleteByQuery(solrField);
		} catch (SolrServerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Returns null for a blank word without contacting Solr. It also returns null when the request
	 * fails or the spell-check response has no entry for this exact word.
	 */
	public List<String> suggest(String word) {
    	try {
			 return StringUtils.isNotBlank(word) ? solrClient.querySuggest(word) : null;
		} catch (SolrServerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Primary-key lookup with no filters, highlighting or facets. A null beanClass falls back to
	 * XDocumentParams, and querySample turns a negative start or limit into 0 or 10.
	 */
	public XQueryResponse query(String[] ids, int start, int limit, Class<? extends XDocumentParams> beanClass) {
		if(null == ids) return null;
		beanClass = null == beanClass ? XDocumentParams.class : beanClass;
		XSolrField solrField = new XSolrField(XSolrField.X_PRIMARY_KEY_NAME);
		solrField.setValue(ids);
		try {
			return solrClient.querySample(solrField, start, limit, null, null, null, beanClass);
		} catch (SolrServerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Passing a null category list and security level -1 adds no category or security filter, so
	 * only the optional document type narrows the search.
	 */
	public XQueryResponse query(String[] word, String docType, int start, int limit, Class<? extends XDocumentParams> beanClass) {
		return query(word, null, (null == docType ? null : new String[]{docType}), -1, start, limit, beanClass);
	}
	/**
	 * Matches the words against the function-key field. Each supplied restriction becomes a
	 * separate filter query, and highlighting is requested on the title and content highlight
	 * fields.
	 */
	public XQueryResponse query(String[] word, Integer[] categoryId, String[] docType, int securityLevel, int start, int limit, Class<? extends XDocumentParams> beanClass) {
		if(null == word) return null;
		beanClass = null == beanClass ? XDocumentParams.class : beanClass;
		XSolrField solrField = new XSolrField(XSolrField.X_FUNCTION_KEY_NAME);
		solrField.setValue(word);
		List<XSolrField> filterFields = new ArrayList<XSolrField>();
		if(null != categoryId) {
			List<String> strCategoryId = new ArrayList<String>();
			// The ids are turned into strings because the XSolrField constructor is given a String
			// array here; for example {3, 7} becomes {"3", "7"}.
			for(Integer i:categoryId) strCategoryId.add(String.valueOf(i));
			filterFields.add(new XSolrField("doc_cato_id", strCategoryId.toArray(new String[strCategoryId.size()])));
		}
		if(null != docType) filterFields.add(new XSolrField("doc_type", docType));
		// A negative level adds no filter. A level of 2 adds the value "[0 TO 2 ]" to the
		// security_level field, a range covering levels 0 to 2.
		if(0 <= securityLevel) filterFields.add(new XSolrField("security_level", "[0 TO "+String.valueOf(securityLevel)+" ]"));
		List<String> hlFields = new ArrayList<String>();
		hlFields.add("doc_title_hl");
		hlFields.add(XSolrField.X_CONTENT_HL_NAME);
		try {
			return solrClient.querySample(solrField, start, limit, filterFields, hlFields, null, beanClass);
		} catch (SolrServerException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same flow as the keyword search, but it matches the doc_label field and applies no filters.
	 */
	public XQueryResponse queryLabel(String[] label, int start, int limit,
			Class<? extends XDocumentParams> beanClass) {
		if(null == label) return null;
		beanClass = null == beanClass ? XDocumentParams.class : beanClass;
		XSolrField solrField = new XSolrField("doc_label");
		solrField.setValue(label);
		List<String> hlFields = new ArrayList<String>();
		hlFields.add("doc_title_hl");
		hlFields.add(XSolrField.X_CONTENT_HL_NAME);
		try {
			return solrClient.querySample(solrField, start, limit, null, hlFields, null, beanClass);
		} catch (SolrServerException e) {
			e.printStackTrace();
			return null;
		}
	}
}
