/*
 * Reads and writes category mapping data through IWSSJNI, using the map file named under [vendor]
 * category_map_file in the INI returned by IWSSInfo.GetURL_Dsc(). WriteData sends a vendor id list
 * as an IWSSUI XML string. ReadData fetches and parses the table, and it must run before
 * GetURLMappingData and getLength, which read that parsed result.
 */
package com.minezo.iwss.gui;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UrlCategoryMapping {
  IWSSXML mapdata = null;
  int len;

  public UrlCategoryMapping() throws ParserConfigurationException, SAXException, IOException {
    String urlf_dsc_filename = IWSSInfo.GetURL_Dsc();
    IWSSINI urlfini = new IWSSINI(urlf_dsc_filename);
    mapfilename = urlfini.GetKeyValue("vendor", "category_map_file");
  }
  /**
   * Field initializers run before the constructor body whatever their position, so this null is
   * set first and then replaced by the INI value.
   */
  String mapfilename = null;

  public void WriteData(String[] vid, int tid) {
    // E.g. vid {"3","9"} gives <IWSSUI><vid>3</vid><vid>9</vid></IWSSUI>, and an empty array gives
    // <IWSSUI></IWSSUI>.
    String inputstr = new String("<IWSSUI>");
    for (int i = 0; i < vid.length; i++) {
      inputstr = inputstr.concat("<vid>" + vid[i] + "</vid>");
    }
    inputstr = inputstr.concat("</IWSSUI>");
    IWSSJNI.SetMappingData(mapfilename, inputstr, tid);
  }

  public void ReadData(int sortkey) throws ParserConfigurationException, SAXException, IOException {
    // Keys outside 0 to 6 fall back to 0, e.g. 9 or -1 both read with key 0.
    if (sortkey > 6 || sortkey < 0) {
      sortkey = 0;
    }
    IWSSUtil.UI_out_println("sortkey: " + sortkey + ":" + mapfilename);
    String inputstr = IWSSJNI.GetMappingData(mapfilename, sortkey);

    mapdata = new IWSSXML(inputstr);
    len = mapdata.GetLength("IWSSUI");
    IWSSUtil.UI_out_println("length of data: " + len);
  }

  public URLMappingTable GetURLMappingData(int index) {
    URLMappingTable rd = new URLMappingTable();
    // index counts Cat entries; a non-numeric tid or vid throws NumberFormatException.
    rd.trendid = new Integer(mapdata.GetSubValueByIndex("Cat", "tid", index));
    rd.vendorid = new Integer(mapdata.GetSubValueByIndex("Cat", "vid", index));
    rd.vendorname = mapdata.GetSubValueByIndex("Cat", "cn", index);

    return rd;
  }

  public int getLength() {
    return len;
  }

  public class URLMappingTable {
    public int trendid;
    public int vendorid;
    public String vendorname;
  }
}
