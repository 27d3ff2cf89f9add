/*
 * Wraps a non-null File with a file type and an XDocumentParams record of indexing attributes,
 * filling any blank attribute from the file itself. Every constructor delegates to the
 * three-argument one. When no type is given, getFileType derives it lazily from the text after the
 * last dot in the file name and caches it. XFileType maps those extensions to MIME content types
 * and falls back to UNKNOWN.
 */
package com.cydavik.coolsearch.core;

import com.cydavik.coolsearch.bean.XDocumentParams;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class XSolrFile {
  private File file;
  private XFileType fileType;
  private XDocumentParams fileAttr;

  /**
   * Even though the id is given here, a blank id still falls back to the absolute path in
   * setFileAttr.
   */
  public XSolrFile(String path, String id) {
    this(new File(path), null, new XDocumentParams().setId(id));
  }

  public XSolrFile(File file) {
    this(file, null, null);
  }

  /**
   * A blank or unmatched type string becomes UNKNOWN rather than null, so getFileType will not
   * guess from the file name in that case.
   */
  public XSolrFile(File file, String type) {
    this(file, XFileType.getEnum(type), null);
  }

  public XSolrFile(File file, XFileType fileType, XDocumentParams fileAttr) {
    if (null == file) {
      throw new NullPointerException("input file can NOT be null when new solr file instance.");
    }
    // The file must be stored before setFileAttr runs, because the id, title, path and size
    // defaults all read it.
    this.file = file;
    // The type is set before the attributes because setFileAttr calls getFileType; in the other
    // order the record would take a type guessed from the name.
    setFileType(fileType);
    setFileAttr(fileAttr);
  }

  public File getFile() {
    return file;
  }

  public XFileType getFileType() {
    // The guess is cached on first use, and setFileType(null) makes the next call guess again.
    if (null == fileType) {
      String name = null == file ? null : file.getName();
      fileType = guessFileType(name);
    }
    return fileType;
  }

  public void setFileType(XFileType fileType) {
    this.fileType = fileType;
  }

  public XDocumentParams getFileAttr() {
    return fileAttr;
  }

  /**
   * Only blank fields are filled, so values the caller set win; the passed record is changed in
   * place. A size of zero or less becomes file.length(), which is 0 for a missing file.
   */
  public void setFileAttr(XDocumentParams fileAttr) {
    fileAttr = null == fileAttr ? new XDocumentParams() : fileAttr;
    if (StringUtils.isBlank(fileAttr.getId())) {
      // default use file absolute path
      fileAttr.setId(file.getAbsolutePath());
    }
    if (StringUtils.isBlank(fileAttr.getTitle())) {
      // default use file name
      fileAttr.setTitle(file.getName());
    }
    if (StringUtils.isBlank(fileAttr.getType())) {
      // default use file type
      fileAttr.setType(getFileType().toString());
    }
    if (StringUtils.isBlank(fileAttr.getPath())) {
      // default use file's absolute path
      fileAttr.setPath(file.getAbsolutePath());
    }

    if (0 >= fileAttr.getSize()) {
      fileAttr.setSize(file.length());
    }
    this.fileAttr = fileAttr;
  }

  public static XFileType guessFileType(String name) {
    XFileType type = XFileType.UNKNOWN;
    if (null != name) {
      // For example, "report.PDF" gives "PDF", which matches PDF. A name with no dot is used
      // whole, so "README" gives UNKNOWN, and "a.tar.gz" gives "gz", also UNKNOWN.
      name = name.substring(name.lastIndexOf(".") + 1);
      type = XFileType.getEnum(name);
    }
    return type;
  }

  public static enum XFileType {
    TXT("txt", "text/plain"), PDF("pdf", "application/pdf"), DOC("doc", "application/msword"),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    PPT("ppt", "application/vnd.ms-powerpoint"),
    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    XLS("xls", "application/vnd.ms-excel"),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    UNKNOWN("unknown", "application/octet-stream");

    private String typeName;
    private String contentType;

    private XFileType(String typeName, String contentType) {
      this.typeName = typeName;
      this.contentType = contentType;
    }

    public String getContentType() {
      return contentType;
    }

    public static XFileType getEnum(String typeName) {
      if (StringUtils.isBlank(typeName)) {
        return UNKNOWN;
      }
      // Matching ignores case and surrounding spaces, so " DOCX " finds DOCX, while no match
      // leaves index at -1 and yields UNKNOWN.
      typeName = typeName.toLowerCase().trim();
      int index = -1;
      for (XFileType x : XFileType.values()) {
        if (x.typeName.equals(typeName)) {
          index = x.ordinal();
          break;
        }
      }
      return (0 <= index && index < XFileType.values().length) ? XFileType.values()[index] : XFileType.UNKNOWN;
    }

    /**
     * Returns the extension, such as "pdf", which setFileAttr stores as the record's type.
     */
    @Override
    public String toString() {
      return typeName;
    }

  }
}
