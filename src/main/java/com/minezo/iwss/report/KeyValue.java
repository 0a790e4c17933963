/*
 * A key-and-count row of a report, written as delimited text; for report type 25 the key is a URL
 * category shown by name. A numeric key becomes the custom category name when categorytype is 1,
 * or otherwise the name ReportGeneration returns for that number, and a non-numeric key is printed
 * as is. The header and title for type 25 come from resource/rb_java.txt under the work path.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportGeneration;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;

public class KeyValue implements IWSSReport {
    
    public String key;
    public int value;
    public int categorytype;        // 1: custom url category, otherwise default url category
    public String custom_ct_name;   // Store the category name for custom url category
    
    public KeyValue() { }
    /**
     * The arguments come in the order key, custom name, category type, value, which differs from
     * the field order; a null key throws NullPointerException from the String copy.
     */
    public KeyValue(String keyValue, String inputcustom_ct_name, int inputcategorytype, int intValue) {
       key = new String(keyValue);
       value = intValue;
       categorytype = inputcategorytype;
       custom_ct_name = inputcustom_ct_name;
    }

    public String generateCSV(int reportType, String delimiter, String dateFormatString) {
   
        StringBuffer logEntryBuffer = new StringBuffer();

        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
        FieldPosition fieldpos = new FieldPosition(0);

        if (reportType == 25)
        {
            String keyVal = null;
            try
            {
		
            	// The parse comes first, so a non-numeric key falls to the catch and is used as
            	// written, even when categorytype is 1.
            	int keyNum = Integer.parseInt(key);
            	if(categorytype == 1)
            	{
                    keyVal = custom_ct_name;
            	}
            	else
            	{
                    keyVal = ReportGeneration.staticGetUrlCategory(keyNum);
            	}
            }
            catch (NumberFormatException e)
            {
            	keyVal = key;
            }
		
            logEntryBuffer.append(keyVal);
        }
        else
        {
            // Other report types write the raw key without any lookup.
            logEntryBuffer.append(key); 
        }
        // Both columns end with the delimiter, matching the two header columns.
        logEntryBuffer.append(delimiter);
        logEntryBuffer.append(value);
        logEntryBuffer.append(delimiter);

        return logEntryBuffer.toString();
    }
    
    public String generateHeader(int reportType, String delimiter)
    {
        StringBuffer logEntryBuffer = new StringBuffer();
        
        String categoryHeader = null;
        String valueHeader = null;
        
        try
        {   
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
            
            // Only type 25 has a header; other types, and read errors after they are printed, give
            // an empty string.
            if (reportType == 25)
            {
                categoryHeader = javaini.GetKeyValue("csv_header", "MostPopularCategories_Category");
                valueHeader = javaini.GetKeyValue("csv_header", "MostPopularCategories_Value");
                
                logEntryBuffer.append(categoryHeader);
                logEntryBuffer.append(delimiter);
                logEntryBuffer.append(valueHeader);
                logEntryBuffer.append(delimiter);
            }
        }
        catch(Exception e)
        {        
            e.printStackTrace();
        }
        
        return logEntryBuffer.toString();
    }

    public String generateTitle(int reportType)
    {
        String result = null;
      
        try
        {
            IWSSINI javaini = new IWSSINI(IWSSInfo.GetWorkPath() + "resource/rb_java.txt");
   
            // Other report types, and any exception while reading the file, give an empty title
            // rather than null.
            if (reportType == 25)
            {
                result = javaini.GetKeyValue("csv_header", "MostPopularCategories_Title");
            }
            else
            { 
                result = ""; 
            }        
        }
        catch(Exception e)
        {        
            result = "";
        }
    
        return result;
    }
    
}
