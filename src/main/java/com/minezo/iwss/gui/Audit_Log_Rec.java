/*
 * Holds one audit log row for display: user name, date string and action name. The constructor
 * replaces null arguments with empty strings, so it stores no nulls. toString renders the three
 * fields separated by HTML line breaks.
 */
package com.minezo.iwss.gui;

public class Audit_Log_Rec
{
   String nothing="";
   public Audit_Log_Rec(String new_user_name, String new_date_str, String new_action_name)
   {
      if(new_user_name==null) new_user_name=nothing;
      if(new_date_str==null) new_date_str=nothing;
      if(new_action_name==null) new_action_name=nothing;
      user_name=new String(new_user_name);
      date_str=new String(new_date_str);
      action_name=new String(new_action_name);
   }
   public String get_user_name(){return user_name;}
   public String get_date_str(){return date_str;}
   public String get_action_name(){return action_name;}

   @Override
   public String toString()
   {
      return "#####Audit_Log_Rec Information #####<BR> "+
         "user_name: "+user_name+"<BR> "+
         "date_str: "+date_str+"<BR> "+
         "action_name: "+action_name;
   }
   String user_name;
   String date_str;
   String action_name;
};
