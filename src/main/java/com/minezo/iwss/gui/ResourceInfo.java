/*
 * Builds display strings for the product and resource information panels. The constructor asks the
 * native layer for build details or for a named resource's details, then parses the returned XML
 * into retinfo. The instance getters read keys from its IWSSUI section and fall back to a
 * localized "N/A". Localized words come from resource/rb_java.txt under the work path, and several
 * are cached in static fields shared by all instances. The static helpers format times in the
 * configured language, defaulting to "en".
 */
package com.minezo.iwss.gui;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;


public class ResourceInfo {
    public ResourceInfo(String uptype){
    	try{
    		String retstr;
    		// "PRODUCT" (in any case) asks for the build details of iwssd or isftpd, depending on
    		// whether the HTTP flavor is active; any other type is passed on as a resource name.
    		if(uptype.compareToIgnoreCase("PRODUCT") == 0){
    			String p_locale = IWSSInfo.GetKeyValue("Common", "lang");
    			if(p_locale == null || p_locale.compareToIgnoreCase("") == 0){
    				p_locale = new String("en");
    			}
    			String program_name;
    			if(IWSSInfo.ISHTTP()){
    				program_name = new String("iwssd");
    			}else{
    				program_name = new String("isftpd");
    			}
   				retstr = IWSSJNI.GetBuildInfo(p_locale, program_name);
    		}else{
            	retstr = IWSSJNI.GetResourceInfo(uptype);
    		}
			// On any exception retinfo stays null, so the getters return the not-available word or
			// the empty status.
			retinfo = new IWSSXML(retstr);	            
        }catch (Exception e){
            System.out.print(e.toString());
        }
    }
    /**
     * Lazily caches the localized not-available word; a missing file, a missing key or an empty
     * value yields "N/A", which is cached too.
     */
    String GetNAString(){
    	if(na_string != null) return na_string;
		try{
			IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
			na_string = javaini.GetKeyValue("common", "nastring");
			if(na_string == null || na_string.compareToIgnoreCase("") == 0){
				na_string = "N/A";
			}
		}catch (Exception ee){
			na_string = "N/A";
		}
		return na_string;
    }
    String GetBuildLocalizedStr(){
    	if(build_string != null) return build_string;
		try{
			IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
			build_string = javaini.GetKeyValue("common", "buildstring");
			if(build_string == null || build_string.compareToIgnoreCase("") == 0){
				build_string = "Build";
			}
		}catch (Exception ee){
			build_string = "Build";
		}
		return build_string;
    }
    /**
     * Uses the short date and time styles for a Locale built from the language code alone, and
     * returns an empty string on failure.
     */
    public static String GetCurrentTime(){
    	String retstr  = new String("");
        try{
			String p_locale = IWSSInfo.GetKeyValue("Common", "lang");
			if(p_locale == null || p_locale.compareToIgnoreCase("") == 0){
				p_locale = new String("en");
			}
			Date date = new Date();
			Locale locale = new Locale(p_locale);
			DateFormat shortFormat = DateFormat.getDateTimeInstance(
										DateFormat.SHORT, DateFormat.SHORT, locale);
			retstr = shortFormat.format(date);
        }catch (Exception e){
            System.out.print(e.toString());
        }
        return retstr;
    }
    /**
     * Formatting of the time value is handed to the native layer with the configured language; as
     * in GetICUDate, failure gives an empty string.
     */
    public static String GetICUTime(long inputtime){
    	String retstr  = new String("");
        try{
			String p_locale = IWSSInfo.GetKeyValue("Common", "lang");
			if(p_locale == null || p_locale.compareToIgnoreCase("") == 0){
				p_locale = new String("en");
			}
			retstr =IWSSJNI.jniGetICUTime(inputtime, p_locale);
        }catch (Exception e){
            System.out.print(e.toString());
        }
        return retstr;
    }
    public static String GetICUDate(long inputtime){
    	String retstr  = new String("");
        try{
			String p_locale = IWSSInfo.GetKeyValue("Common", "lang");
			if(p_locale == null || p_locale.compareToIgnoreCase("") == 0){
				p_locale = new String("en");
			}
			retstr =IWSSJNI.jniGetICUDate(inputtime, p_locale);
        }catch (Exception e){
            System.out.print(e.toString());
        }
        return retstr;
    }
    public String GetVersion(){
    	String retstr;
	if(retinfo == null) retstr = GetNAString();
	else{
		retstr = retinfo.GetKeyValue("IWSSUI", "ver");
		// An empty value or a literal "N/A" in any case also becomes the localized word.
		if(retstr == null || retstr.compareToIgnoreCase("") == 0 ||
			retstr.compareToIgnoreCase("N/A") == 0){
			retstr = GetNAString();
		}else{

            		// The version is lowercased first, so "6.5 Build 1234" becomes "6.5 build
            		// 1234" before "build" is swapped for the localized word.
            		retstr = IWSSUtil.MyReplace(retstr.toLowerCase(),"build", GetBuildLocalizedStr());
		}
	}

		return retstr;
    }
    public String GetUpdateTime(){
    	String retstr;
	if(retinfo == null) retstr = GetNAString();
	else{
		retstr = retinfo.GetKeyValue("IWSSUI", "uptime");
		if(retstr == null || retstr.compareToIgnoreCase("") == 0 ||
			retstr.compareToIgnoreCase("N/A") == 0){
			retstr = GetNAString();
		}
	}
		return retstr;
    }
    public String GetReturnStatus(){
    	// There is no N/A fallback here: without parsed info the shared empty string is returned,
    	// otherwise the raw status value.
    	if(retinfo == null) return emptystr;
		return retinfo.GetKeyValue("IWSSUI", "status");
    }
    /**
     * Trims the input and matches deny, allow or all case-insensitively, so " Deny " returns the
     * localized deny word; any other input comes back trimmed, and null gives an empty string.
     */
    public static String Get_deny_allow_LocalizedStr(String input_str){
    	String return_str = "";
		if(input_str == null) return return_str;
		// All three words are reloaded whenever any of their caches is null, and each has its own
		// English fallback.
		if(deny_string == null || allow_string == null || all_string == null)
		{
			try{
				IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
				allow_string = javaini.GetKeyValue("common", "allowstring");
				if(allow_string == null || allow_string.compareToIgnoreCase("") == 0){
					allow_string = "allow";
				}
				deny_string = javaini.GetKeyValue("common", "denystring");
				if(deny_string == null || deny_string.compareToIgnoreCase("") == 0){
					deny_string = "deny";
				}
				all_string = javaini.GetKeyValue("common", "allstring");
				if(all_string == null || all_string.compareToIgnoreCase("") == 0){
					all_string = "all";
				}
			}catch (Exception ee){
				deny_string = "deny";
				allow_string = "allow";
				all_string = "all";
			}
		}
		String tmp_input_str = input_str.trim();
		if(tmp_input_str.compareToIgnoreCase("deny")==0){
			return_str = deny_string;
		}else if(tmp_input_str.compareToIgnoreCase("allow")==0){
			return_str = allow_string;
		}else if(tmp_input_str.compareToIgnoreCase("all")==0){
			return_str = all_string;
		}else{
			return_str = tmp_input_str;
			return tmp_input_str;
		}
		return return_str;
    }
    /**
     * This value is not cached, so the resource file is read on every call.
     */
    public static String Get_input_tips_LocalizedStr(){
    	String return_str = "";
    	try{
			IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
			return_str = javaini.GetKeyValue("common", "input_tips");
			if(return_str == null || return_str.compareToIgnoreCase("") == 0){
				return_str = "40 characters maximum";
			}
		}catch (Exception ee){
			return_str = "40 characters maximum";
		}
		return return_str;
    }
    static String na_string = null;
    static String build_string = null;
    static String deny_string = null;
    static String allow_string = null;
    static String all_string = null;
    IWSSXML retinfo = null;
    String emptystr = new String("");
}
