/*
 * Reports true only for a writable directory, but a null path also counts as accessible.
 */
package com.minezo.iwss.gui;

import java.io.File;

public class MyFile
{
	public static boolean IsDirAccessible(String dirname)
	{
		if (dirname==null)
			return true;
		File thisfile = new File(dirname);
		if (thisfile==null)
			return false;
		if (!thisfile.canWrite())
		{
			return false;
		}
		if (!thisfile.isDirectory())
		{
			return false;
		}
		return true;
	}
}
