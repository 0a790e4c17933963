/*
 * Static helpers for the admin GUI around the "Jscan" section of an IWSSINI. Config keys are a
 * category prefix plus an item, and form value keys are a short prefix plus the same item; the
 * pairs are "jscan.sess_pe_ver."/"pe_", "jscan.sess_cab_ver."/"cab_",
 * "jscan.sess_applet_ver."/"applet_" and "jscan.certs."/"certs_". The display and rewrite helpers
 * read and copy values through those keys. The form helpers emit HTML inputs named with the same
 * keys. getSortType and getSortOrder return string literals that getCompare and getSortHdr compare
 * by identity, so their results must be passed on unchanged. RedirURL assembles a redirect path
 * with a sorted query string.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.certadmin.CertAdmin;
import com.minezo.iwss.certadmin.CertCompare;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certadmin.TmCertAdmin;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public abstract class MMCConfigUtil
implements MMCConfig
{
  protected MMCConfigUtil() {}

  public static String appletItem(String baseItem)
  {
    return cfgItem("jscan.sess_applet_ver.", baseItem);
  }

  public static String certsItem(String baseItem) {
    return cfgItem("jscan.certs.", baseItem);
  }

  public static String cabItem(String baseItem) {
    return cfgItem("jscan.sess_cab_ver.", baseItem);
  }

  public static String peItem(String baseItem) {
    return cfgItem("jscan.sess_pe_ver.", baseItem);
  }

  /**
   * Joins the two parts with no separator, since each prefix already ends in '.'; for example
   * cabItem("x") gives "jscan.sess_cab_ver.x".
   */
  public static String cfgItem(String base, String item)
  {
    return base + item;
  }

  public static String appletValKey(String baseItem)
  {
    return valKey("applet_", baseItem);
  }

  public static String certsValKey(String baseItem) {
    return valKey("certs_", baseItem);
  }

  public static String cabValKey(String baseItem) {
    return valKey("cab_", baseItem);
  }

  public static String peValKey(String baseItem) {
    return valKey("pe_", baseItem);
  }

  public static String appletValKeyMPP(String baseItem) {
    return valKeyMPP("applet_", baseItem);
  }

  public static String certsValKeyMPP(String baseItem) {
    return valKeyMPP("certs_", baseItem);
  }

  public static String cabValKeyMPP(String baseItem) {
    return valKeyMPP("cab_", baseItem);
  }

  public static String peValKeyMPP(String baseItem) {
    return valKeyMPP("pe_", baseItem);
  }

  /**
   * Adds "Jscan__" before the plain value key, so peValKeyMPP("x") gives "Jscan__pe_x";
   * genCheckBox and genRadioButton use this form as the submitted input name.
   */
  public static String valKeyMPP(String base, String item)
  {
    return "Jscan__" + valKey(base, item);
  }

  public static String valKey(String base, String item) {
    return base + item;
  }

  public static void displayPECfgValue(IWSSINI ini, String cfgItem)
  {
    displayCfgValue(ini, "jscan.sess_pe_ver.", cfgItem);
  }

  public static void displayCabCfgValue(IWSSINI ini, String cfgItem) {
    displayCfgValue(ini, "jscan.sess_cab_ver.", cfgItem);
  }

  public static void displayAppletCfgValue(IWSSINI ini, String cfgItem) {
    displayCfgValue(ini, "jscan.sess_applet_ver.", cfgItem);
  }

  public static void displayCertsCfgValue(IWSSINI ini, String cfgItem) {
    displayCfgValue(ini, "jscan.certs.", cfgItem);
  }

  /**
   * Prints "key: value"; a missing key prints "null", because string concatenation renders a null
   * reference that way.
   */
  private static void displayCfgValue(IWSSINI ini, String cfgPfx, String cfgItem)
  {
    String cfgKey = cfgPfx + cfgItem;
    IWSSUtil.UI_out_println(cfgKey + ": " + ini.GetKeyValue("Jscan", cfgKey));
  }

  public static void rewritePECfgValue(IWSSINI ini, String cfgItem)
  {
    rewriteCfgValue(ini, "jscan.sess_pe_ver.", "pe_", cfgItem);
  }

  public static void rewriteCabCfgValue(IWSSINI ini, String cfgItem) {
    rewriteCfgValue(ini, "jscan.sess_cab_ver.", "cab_", cfgItem);
  }

  public static void rewriteAppletCfgValue(IWSSINI ini, String cfgItem) {
    rewriteCfgValue(ini, "jscan.sess_applet_ver.", "applet_", cfgItem);
  }

  public static void rewriteCertsCfgValue(IWSSINI ini, String cfgItem) {
    rewriteCfgValue(ini, "jscan.certs.", "certs_", cfgItem);
  }

  /**
   * Copies the value stored under the form key (for example "pe_x") into the config key
   * ("jscan.sess_pe_ver.x"). A null or empty value is skipped, so the existing config entry stays
   * as it was.
   */
  private static void rewriteCfgValue(IWSSINI ini, String cfgPfx, String valPfx, String cfgItem)
  {
    String valKey = valPfx + cfgItem;
    String val = ini.GetKeyValue("Jscan", valKey);
    if ((null != val) && (0 != val.length()))
      ini.InsertKeyValue("Jscan", cfgPfx + cfgItem, val);
  }

  public static String getVal(IWSSINI ini, String key)
  {
    return ini.GetKeyValue("Jscan", key);
  }

  public static boolean checkVal(IWSSINI ini, String key)
  {
    return checkVal(ini, key, "true");
  }

  public static boolean checkVal(IWSSINI ini, String key, String target)
  {
    return checkVal(getVal(ini, key), target);
  }

  /**
   * A null value is never a match, and the comparison ignores case. The target must be non-null.
   */
  public static boolean checkVal(String val, String target)
  {
    if (null == val) return false;
    return target.equalsIgnoreCase(val);
  }

  /**
   * Truncates to exactly maxLen characters including the "..." marker, so maxLen must be at least
   * 3 when val is longer. For example, "abcdefghij" with 8 gives "abcde...".
   */
  public static String checkLen(String val, int maxLen)
  {
    if (null == val) return "";
    if (val.length() <= maxLen) return val;
    return val.substring(0, maxLen - 3) + "...";
  }

  /**
   * Wraps text so that no run of linelen characters goes without whitespace. It first truncates to
   * maxlen with "..." (maxlen 0 or less means no limit), then inserts lineSplit only inside long
   * unbroken runs; existing whitespace is kept as the break point and nothing is inserted there.
   */
  public static String checkLen(String val, int linelen, int maxlen, String lineSplit)
  {
    if (null == val) return "";
    int len = val.length();
    if (len <= linelen) return val;

    StringBuffer sb = new StringBuffer();

    if ((0 >= maxlen) || (len <= maxlen))
      sb.append(val);
    else {
      sb.append(val.substring(0, maxlen - 3)).append("...");
    }
    // Re-read because truncation can shorten the buffer.
    len = sb.length();

    int splitlen = lineSplit.length();
    // At each idx it scans back up to linelen characters for whitespace. If whitespace is found at
    // idx-back, the next check is linelen past the character after it. For example, with linelen
    // 5, "ab cdefg" finds the space at 2 and moves to 8, which ends the loop with no insert. With
    // no whitespace, lineSplit goes in at idx: "aaaaaaaaaaaa" with "<br>" becomes
    // "aaaaa<br>aaaaa<br>aa".
    for (int idx = linelen; idx < len; idx += linelen)
    {
      // look back for whitespace; if none within a line, force a split here
      int back = 0;
      while ((back <= linelen) && 
        (0 > " \t\n\r".indexOf(sb.charAt(idx - back))))
      {
        back++;
      }

      if (back > linelen) {
        sb.insert(idx, lineSplit);
        // The insert lengthened the buffer, so the loop bound and idx both move past it; otherwise
        // the inserted text itself would be scanned.
        len = sb.length();
        idx += splitlen;
      } else {
        idx = idx - back + 1;
      }
    }

    return sb.toString();
  }

  /**
   * Returns null when "jscan.base_dir" is unset or empty, or when the NoteKeeper recorded any
   * problem while the admin loaded; otherwise it returns the loaded TmCertAdmin. The language
   * comes from the "Common"/"lang" entry of IWSSInfo.
   */
  public static CertAdmin getCertAdmin(IWSSINI plugin_ini)
    throws Exception
  {
    String basedir = plugin_ini.GetKeyValue("Jscan", "jscan.base_dir");
    if ((null == basedir) || (0 == basedir.length())) return null;

    NoteKeeper keeper = NoteKeeper.make("getCertAdmin");
    TmCertAdmin admin = TmCertAdmin.make(keeper, new File(basedir), IWSSInfo.GetKeyValue("Common", "lang"), true);

    if (0 != keeper.problems()) {
      IWSSUtil.UI_out_println("--- Problems encountered loading certificates: " + keeper.toString());

      return null;
    }
    IWSSUtil.UI_out_println("successfully.");
    return admin;
  }

  /**
   * Maps the request's "sorttype" onto one of five literals, ignoring case; a missing or unknown
   * value falls back to "time".
   */
  public static final String getSortType(HttpServletRequest request)
  {
    String sortedBy = request.getParameter("sorttype");
    if ("name".equalsIgnoreCase(sortedBy)) {
      return "name";
    }
    if ("type".equalsIgnoreCase(sortedBy)) {
      return "type";
    }
    if ("status".equalsIgnoreCase(sortedBy)) {
      return "status";
    }
    if ("url".equalsIgnoreCase(sortedBy)) {
      return "url";
    }
    return "time";
  }

  public static final String getSortOrder(HttpServletRequest request) {
    String sortOrder = request.getParameter("sortorder");
    return "up".equalsIgnoreCase(sortOrder) ? "up" : "down";
  }

  /**
   * Compares by reference, so only the literals returned by getSortType and getSortOrder select a
   * column. An equal string built some other way falls through to the expire-date order.
   */
  public static CertCompare getCompare(String sortedBy, String orderedBy)
  {
    // Any order other than the "down" literal, including "up" or null, gives the ascending
    // comparators.
    if ("down" == orderedBy) {
      if ("name" == sortedBy)
        return CertCompare.ORDER_BY_COMMON_NAME_DESC;
      if ("type" == sortedBy)
        return CertCompare.ORDER_BY_CERT_TYPE_DESC;
      if ("status" == sortedBy)
        return CertCompare.ORDER_BY_STATUS_DESC;
      if ("url" == sortedBy) {
        return CertCompare.ORDER_BY_URL_DESC;
      }

      return CertCompare.ORDER_BY_EXPIRE_DATE_DESC;
    }

    if ("name" == sortedBy)
      return CertCompare.ORDER_BY_COMMON_NAME_ASC;
    if ("type" == sortedBy)
      return CertCompare.ORDER_BY_CERT_TYPE_ASC;
    if ("status" == sortedBy)
      return CertCompare.ORDER_BY_STATUS_ASC;
    if ("url" == sortedBy) {
      return CertCompare.ORDER_BY_URL_ASC;
    }

    return CertCompare.ORDER_BY_EXPIRE_DATE_ASC;
  }

  /**
   * Only the column whose sortType is the current sortedBy gets an arrow, and its link flips the
   * order. For example, sortedBy "name", orderedBy "up" and sortType "name" show arrow_down.gif
   * with doSort('name', 'down'). Other columns keep the current order and show spaces instead of
   * an arrow. The first line is written without indent.
   */
  public static String getSortHdr(String indent, String title, String sortedBy, String orderedBy, String sortType, String cssClass)
  {
    StringBuffer sb = new StringBuffer();
    String arrow = null;
    String order = orderedBy;
    if (sortType == sortedBy) {
      if ("up" == orderedBy) {
        arrow = "images/arrow_down.gif";
        order = "down";
      } else {
        arrow = "images/arrow_up.gif";
        order = "up";
      }
    }
    ln(sb, "", "<table>");
    ln(sb, indent, "  <tr>");
    ln(sb, indent, "    <td class=\"", cssClass, "\">");
    ln(sb, indent, "      <a href=\"javascript:doSort('", sortType, "', '", order, "');\">");

    ln(sb, indent, "        ", title);
    ln(sb, indent, "      </a>");
    ln(sb, indent, "    </td>");
    ln(sb, indent, "    <td>");
    if (null != arrow)
      ln(sb, indent, "      <img src=\"" + arrow + "\">");
    else
      ln(sb, indent, "      &nbsp;&nbsp;");
    ln(sb, indent, "    </td>");
    ln(sb, indent, "  </tr>");
    ln(sb, indent, "</table>");
    return sb.toString();
  }

  /**
   * Emits a hidden input and a visible checkbox. For base "pe_", item "x" and checked true, the
   * hidden input is named "Jscan__pe_x" with value "true", and the checkbox is "pe_x_view". The
   * hidden field carries the state as the text "true" or "false".
   */
  public static String genCheckBox(String indent, String base, String item, boolean checked, String onClick)
  {
    String valKey = valKey(base, item);
    String valKeyMPP = valKeyMPP(base, item);

    StringBuffer sb = new StringBuffer();
    ln(sb, "", "<input type=\"hidden\"");
    ln(sb, indent, "       name=\"", valKeyMPP, "\"");
    ln(sb, indent, "       value=\"", "" + checked, "\">");

    ln(sb, indent, "<input type=\"checkbox\"");
    ln(sb, indent, "       name=\"", valKey, "_view\"");
    ln(sb, indent, "       value=\"true\"");

    if (checked) ln(sb, indent, "       checked");
    ln(sb, indent, "       onclick=\"", onClick, "\">");
    return sb.toString();
  }

  /**
   * Every button for the same base and item shares the "Jscan__" name, so a form submits at most
   * one value for the group.
   */
  public static String genRadioButton(String indent, String base, String item, String value, boolean checked, String onClick)
  {
    String valKeyMPP = valKeyMPP(base, item);

    StringBuffer sb = new StringBuffer();
    ln(sb, "", "<input type=\"radio\"");
    ln(sb, indent, "       name=\"", valKeyMPP, "\"");
    ln(sb, indent, "       value=\"", value, "\"");

    if (checked) ln(sb, indent, "       checked");
    ln(sb, indent, "       onclick=\"", onClick, "\">");
    return sb.toString();
  }

  /**
   * Each overload writes indent, then its pieces in order, then a newline.
   */
  public static void ln(StringBuffer sb, String indent, String s1) {
    sb.append(indent).append(s1).append('\n'); } 
  public static void ln(StringBuffer sb, String indent, String s1, String s2) { sb.append(indent).append(s1).append(s2).append('\n'); } 
  public static void ln(StringBuffer sb, String indent, String s1, String s2, String s3) { sb.append(indent).append(s1).append(s2).append(s3).append('\n'); } 
  public static void ln(StringBuffer sb, String indent, String s1, String s2, String s3, String s4) { sb.append(indent).append(s1).append(s2).append(s3).append(s4).append('\n'); } 
  public static void ln(StringBuffer sb, String indent, String s1, String s2, String s3, String s4, String s5) { 
    sb.append(indent).append(s1).append(s2).append(s3).append(s4).append(s5).append('\n');
  }

  /**
   * Turns CR and LF into two-character backslash escapes, so "a\r\nb" becomes a, backslash, r,
   * backslash, n, b.
   */
  public static String escapeLineends(String original)
  {
    String val = replaceIn(original, "\r\n", "\\r\\n");
    val = replaceIn(val, "\n", "\\n");
    return replaceIn(val, "\r", "\\r");
  }

  /**
   * The search resumes after the inserted text, so a replacement containing the target is not
   * rescanned; replaceIn("aa", "a", "aa") gives "aaaa". The target must be non-empty, because an
   * empty target matches at every index and the loop never ends.
   */
  public static String replaceIn(String val, String target, String rep)
  {
    StringBuffer sb = new StringBuffer(val);
    int tlen = target.length();
    int rlen = rep.length();
    int strtIdx = 0;
    while (-1 != (strtIdx = sb.indexOf(target, strtIdx))) {
      sb.replace(strtIdx, strtIdx + tlen, rep);
      strtIdx += rlen;
    }
    return sb.toString();
  }

  /**
   * The same four characters that checkLen treats as break points.
   */
  public static final String WHITESPACE = " \t\n\r";

  /**
   * Builds base + target page + query string. The parameters sit in a TreeMap, so they come out
   * sorted by name whatever the insertion order, and a repeated name replaces the earlier value.
   */
  public static class RedirURL
  {
    private final String m_base;
    private String m_targetPage = "";
    private Map m_params = new TreeMap();

    public RedirURL() { this("/"); }

    public RedirURL(String base) {
      m_base = base;
    }

    public void setRTargetPage(String page) {
      m_targetPage = page;
    }

    /**
     * A null value makes makeParams emit the bare name with no "=".
     */
    public void addParam(String param) {
      m_params.put(param, null);
    }

    /**
     * The value is appended as given; addParamEncoded is the variant that URL-encodes.
     */
    public void addParam(String param, String val) {
      m_params.put(param, val);
    }

    /**
     * Line ends are escaped before UTF-8 URL encoding, so the stored value carries percent-encoded
     * backslashes rather than encoded CR/LF bytes.
     */
    public void addParamEncoded(String param, String val, boolean escapeLineEnds) throws UnsupportedEncodingException
    {
      String encoded = escapeLineEnds ? MMCConfigUtil.escapeLineends(val) : val;
      m_params.put(param, URLEncoder.encode(encoded, "utf-8"));
    }

    /**
     * Stores the request parameter under a different name, tag. An absent parameter leaves any
     * existing entry for tag untouched.
     */
    public void addParam(HttpServletRequest request, String httpparam, String tag)
    {
      String val = request.getParameter(httpparam);
      if (null == val) {
        return;
      }
      addParam(tag, val);
    }

    public void clearParam(String param) {
      m_params.remove(param);
    }

    /**
     * The base given at construction is kept.
     */
    public void clear() {
      m_targetPage = "";
      m_params.clear();
    }

    @Override
    public String toString()
    {
      // For example, base "/", page "a.jsp" and params b=2 then a=1 give "/a.jsp?a=1&b=2".
      return m_base + m_targetPage + makeParams();
    }

    /**
     * An empty map yields "" so no lone "?" is appended; sep makes "&" appear only between
     * entries.
     */
    private String makeParams() {
      if (0 == m_params.size()) return "";

      StringBuffer sb = new StringBuffer();
      sb.append('?');
      Iterator it = m_params.entrySet().iterator();
      String sep = "";
      while (it.hasNext()) {
        Map.Entry ent = (Map.Entry)it.next();
        String key = (String)ent.getKey();
        String val = (String)ent.getValue();

        sb.append(sep).append(key);
        if (null != val)
          sb.append('=').append(ent.getValue());
        sep = "&";
      }
      return sb.toString();
    }
  }
}
