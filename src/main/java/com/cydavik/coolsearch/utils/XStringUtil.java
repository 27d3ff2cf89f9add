/*
 * Static string helpers that join strings with a separator and collapse whitespace.
 */
package com.cydavik.coolsearch.utils;

public class XStringUtil {

  private XStringUtil() {

  }

  public static String join(CharSequence separator, String[] strings) {
    StringBuilder sb = new StringBuilder();
    for (String x : strings) {
      // The separator is skipped while the builder is empty, so joining "" and "a" with ":" gives
      // "a".
      if (0 != sb.length()) {
        sb.append(separator);
      }
      sb.append(x);
    }
    return sb.toString();
  }

  public static String withoutStrSpace(String str) {
    str = str.replaceAll("\\r|\\n|\\t", "");
    str = str.replaceAll(" +", " ");
    return str;
  }
}
