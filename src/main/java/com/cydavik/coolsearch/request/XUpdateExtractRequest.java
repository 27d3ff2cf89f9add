/*
 * A SolrJ content-stream update request that carries file bytes together with document attributes
 * as extract parameters. addFile attaches the bytes as a named stream with the given content type.
 * addFileAttr turns each field of a SolrInputDocument into a parameter with the "literal." prefix,
 * so field xtitle becomes literal.xtitle.
 */
package com.cydavik.coolsearch.request;

import com.cydavik.coolsearch.client.XHttpSolrClient.XBaseURL;
import com.cydavik.coolsearch.core.XSolrField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.ContentStreamBase;

public class XUpdateExtractRequest extends ContentStreamUpdateRequest {

  public XUpdateExtractRequest() {
    this(XBaseURL.DEFAULT_UPDATE_REQUEST_URL);
  }

  public XUpdateExtractRequest(String url) {
    super(url);
  }

  public void addFile(byte[] bytes, String fileName, String contentType) throws IOException {
    ContentStreamBase.ByteArrayStream cs = new ContentStreamBase.ByteArrayStream(bytes, fileName);
    cs.setContentType(contentType);
    super.addContentStream(cs);
  }

  /**
   * Returns this for chaining; a null or empty document adds nothing.
   */
  public XUpdateExtractRequest addFileAttr(SolrInputDocument inputDocument) {
    if ((null == inputDocument) || inputDocument.isEmpty()) {
      return this;
    }
    Iterator<SolrInputField> fieldIterator = inputDocument.iterator();
    while (fieldIterator.hasNext()) {
      SolrInputField xfield = fieldIterator.next();
      String xfieldName = xfield.getName();
      // Fields with a blank name or with no values are skipped.
      if (StringUtils.isBlank(xfieldName)) {
        continue;
      }
      XSolrField xSolrField = new XSolrField(xfieldName);
      int valueCount = xfield.getValueCount();
      if (1 > valueCount) {
        continue;
      }

      // setParam replaces any earlier value under the same parameter name.
      if (1 == valueCount) {
        super.setParam(xSolrField.getName4UpdateExtract(), xfield.getFirstValue().toString());
        continue;
      }

      Collection<Object> values = xfield.getValues();
      List<String> strings = new ArrayList<>();
      for (Object value : values) {
        // Like a single value, each value goes through toString.
        strings.add(value.toString());
      }
      // With several values the parameter repeats once per value, so xlabel holding "a" and "b"
      // sends literal.xlabel=a and literal.xlabel=b.
      ModifiableSolrParams params = this.getParams();
      params.set(xSolrField.getName4UpdateExtract(), strings.toArray(new String[strings.size()]));
      super.setParams(params);
    }
    return this;
  }
}
