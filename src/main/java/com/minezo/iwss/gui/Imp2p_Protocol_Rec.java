/*
 * Holds a protocol id, name and value as strings. The constructor replaces any null argument with
 * an empty string, so none of the three fields is null after construction.
 */
package com.minezo.iwss.gui;

public class Imp2p_Protocol_Rec
{
  String nothing = "";
  String protocol_id;
  String protocol_name;
  String protocol_value;
  
  public Imp2p_Protocol_Rec(String new_protocol_id, String new_protocol_name, String new_protocol_value)
  {
    // Nulls must be replaced before the copies below, because new String(null) throws a
    // NullPointerException.
    if(new_protocol_id == null)
	   new_protocol_id = nothing;
	  if(new_protocol_name == null)
	   new_protocol_name =nothing;
	  if(new_protocol_value == null)
	   new_protocol_value =nothing;

    protocol_id = new String(new_protocol_id);
    protocol_name = new String(new_protocol_name);
    protocol_value = new String(new_protocol_value);
  }

  public String get_protocol_id()
  {
    return protocol_id;
  }

  public String get_protocol_name()
  {
    return protocol_name;
  }

  public String get_protocol_value()
  {
    return protocol_value;
  }

  @Override
  public String toString()
  {
    // The fields are joined with HTML <BR> breaks, so the text is meant for display in an HTML
    // page. The heading label reads Url_protocol_Rec regardless of this class's name.
    return "#####Url_protocol_Rec Information #####" +
      "<BR> protocol_id: " + protocol_id +
      "<BR> protocol_name: " + protocol_name +
      "<BR> protocol_value: " + protocol_value;
  }
}
