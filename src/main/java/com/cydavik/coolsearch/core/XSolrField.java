package com.cydavik.coolsearch.core;

import com.cydavik.coolsearch.utils.XStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.solr.common.SolrInputField;

public class XSolrField {

  /*
   * the xcontent field's solr value length max setting.
   */
  public final static int X_CONTENT_SIZE = 100;

  /*
   * the xid field's solr field name.
   */
  public final static String X_PRIMARY_KEY_NAME = "xid";

  /*
   * the xtext field's solr field name.
   */
  public final static String X_FUNCTION_KEY_NAME = "xtext";

  /*
   * the xcontent field's solr field name.
   */
  public final static String X_CONTENT_KEY_NAME = "xcontent";

  /*
   * the xcontent_hl field's solr field name.
   */
  public final static String X_CONTENT_HL_NAME = "xcontent_hl";

  /*
   * the xtitle field's solr field name.
   */
  public final static String X_TITLE_KEY_NAME = "xtitle";

  /*
   * the xtitle_hl field's solr field name.
   */
  public final static String X_TITLE_HL_NAME = "xtitle_hl";

  /*
   * the xtype field's solr field name.
   */
  public final static String X_TYPE_KEY_NAME = "xtype";

  /*
   * the xowner field's solr field name.
   */
  public final static String X_OWNER_KEY_NAME = "xowner";

  /*
   * the xpath field's solr field name.
   */
  public final static String X_PATH_KEY_NAME = "xpath";

  /*
   * the xsize field's solr field name.
   */
  public final static String X_SIZE_KEY_NAME = "xsize";

  /*
   * the xlabel field's solr field name.
   */
  public final static String X_LABEL_KEY_NAME = "xlabel";

  /*
   * the extract request param prefix.
   */
  public final static String X_EXTRACT_PREFIX = "literal";

  public final static CharSequence X_DOT_SEPARATOR = ".";

  public final static CharSequence X_COLON_SEPARATOR = ":";

  /**
   * Shared instance whose query form is "xid:*"; its setters change it for every user of the
   * constant.
   */
  public final static XSolrField DEFAULT_PRIMARY_KEY = new XSolrField(X_PRIMARY_KEY_NAME, "*");

  private float _fieldBoost = 1.0f;

  private SolrInputField field;

  public XSolrField(String name) {
    // The field then holds a single empty-string value.
    this(name, "");
  }

  public XSolrField(String name, String value) {
    this(name, new String[] { value });
  }

  public XSolrField(String name, String[] values) {
    field = new SolrInputField(name);
    setValue(values);
  }

  public String getName() {
    return field.getName();
  }

  public XSolrField setName(String name) {
    field.setName(name);
    return this;
  }

  public String getValue() {
    // Returns only the first value when the field holds several.
    return field.getFirstValue().toString();
  }

  public XSolrField setValue(String value) {
    // Every value is set with the boost in _fieldBoost, which stays 1.0 in this class.
    field.setValue(value, _fieldBoost);
    return this;
  }

  public XSolrField setValue(String[] values) {
    field.setValue(values, _fieldBoost);
    return this;
  }

  public XSolrField addValue(String[] values) {
    field.addValue(values, _fieldBoost);
    return this;
  }

  public String getName4UpdateExtract() {
    // For example, name "xtitle" gives "literal.xtitle", the param form Solr's extract handler
    // takes for literal field values.
    return XStringUtil.join(X_DOT_SEPARATOR, new String[] { X_EXTRACT_PREFIX, field.getName() });
  }

  public String getKeyValue4Query() {
    // Several values become "name:v1 OR name:v2", e.g. xtype with pdf and doc gives "xtype:pdf OR
    // xtype:doc".
    if (1 < field.getValueCount()) {
      Collection<Object> values = field.getValues();
      List<String> strings = new ArrayList<>();
      for (Object value : values) {
        String kv = XStringUtil.join(X_COLON_SEPARATOR, new String[] { field.getName(), value.toString() });
        strings.add(kv);
      }
      return XStringUtil.join(" OR ", strings.toArray(new String[strings.size()]));
    }
    // A single value gives one pair, e.g. "xid:*".
    return XStringUtil.join(X_COLON_SEPARATOR, new String[] { field.getName(), field.getFirstValue().toString() });
  }

}
