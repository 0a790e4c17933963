/*
 * Lists the regular files in the dump directory named by the dump_path key of the debug section of
 * intscan.ini. Names are sorted and each is paired with its size in kilobytes. Several failures
 * all fall through to an empty result: the ini cannot be read, the key is missing, the path is not
 * a directory, or it holds no regular files. In that case getFileNames returns null rather than an
 * empty array.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CoreDumpList
{
    /**
     * Static, so every constructor call resets the one shared formatter to two fraction digits,
     * and getFileNames uses whatever setting it holds.
     */
    private static NumberFormat nformat = NumberFormat.getInstance();

    public CoreDumpList()
    {
	nformat.setMaximumFractionDigits(2);
    }

    public String[][] getFileNames()
    {
	IWSSINI pini = null;
	String[][] list = null;
	String dumpPath = null;
	String sizeKStr;
	Vector tempVec = new Vector();
	// Maps each file name to its length in bytes, captured while listing so the sorted names can
	// be paired with sizes without revisiting the File objects.
	Map tempMapLen = new HashMap();
	try {
	    pini = new IWSSINI(IWSSInfo.GetWorkPath() + "intscan.ini");
	} catch (Exception ex){
  	    ex.printStackTrace();
	}
	if (pini != null) {
	    dumpPath = pini.GetKeyValue("debug","dump_path");
	    if (dumpPath != null){
	        File dumpDir = new File(dumpPath);
	        if (dumpDir.isDirectory()) {
	            File[] fList = dumpDir.listFiles();
	            if ((fList != null) && (fList.length > 0)) {
	                for (int i=0; i<fList.length; i++) {
		            if (!fList[i].isDirectory()) {
		                tempVec.add(fList[i].getName());
		                tempMapLen.put(fList[i].getName(),new Long(fList[i].length()));
		            }
                        }
	            }
	        }
	    }
	}
	if (tempVec.size() > 0) {
            // Natural String order is case-sensitive, so upper-case names sort before lower-case
            // ones.
            Collections.sort(tempVec);
            list = new String[tempVec.size()][2];
            for (int j=0; j<tempVec.size(); j++) {
	        list[j][0] = (String) tempVec.get(j);
	        Long sizeObj = (Long)tempMapLen.get((String) tempVec.get(j));
		String sizeStr = null;
	        if (sizeObj != null) {
	            // Bytes are divided by 1024 and formatted with at most two decimals and the
	            // locale's grouping. For example, 1536 bytes gives "1.5" in an English locale, so
	            // the cell is "[1.5K]".
	            sizeKStr = nformat.format(sizeObj.doubleValue()/1024);
	        } else {
	            // The map is filled alongside the vector, so this branch only shows a missing size
	            // as "[0K]".
	            sizeKStr = nformat.format((double)0);
		}
	        sizeStr = "["+ sizeKStr+"K]";
		list[j][1] = sizeStr;
	    }
        }
	return list;
    }

  }
