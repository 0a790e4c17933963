/*
 * Filename filter accepting names ending in a dot plus the extension given at construction.
 */
package com.minezo.iwss.gui.servlet;

import java.io.File;
import java.io.FilenameFilter;

class FileAccept implements FilenameFilter{
	String filetype = null;

	FileAccept(String type){
		filetype = "." + type;
	}

	public boolean accept(File dir, String name){

		if(name.endsWith(filetype)){
			return true;
		}else
			return false;
	}

}
