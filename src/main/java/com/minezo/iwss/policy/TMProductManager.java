/*
 * Keeps an in-memory list of up to eight products and mirrors it to and from an INI file in the
 * work path. Initialize clears the list and fills it from sections Product_0 through Product_7.
 * Add and delete change only the list; WriteTMProducts then rewrites all eight sections by list
 * position and stores the written count in the Setting section. Every method locks on the class,
 * so list changes and file writes from different threads do not interleave.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

import java.util.Iterator;
import java.util.Vector;

public class TMProductManager
{
	private static final String LDAP_DAEMON_INI = "LdapDaemonCfg.ini";
	/**
	 * Fixed number of Product_N sections scanned on read and rewritten on write; list entries past
	 * this index are never written.
	 */
	public final static int MAX_TMPRODUCTS_IN_INI = 8;

	private static final String INI_SETTING_SECTION = "Setting";
	private static final String INI_KEY_TMPRODUCTNUMBER = "TMProductNumber";

	private static final String INI_TMPRODUCT_SECTION_BASE = "Product_";
	private static final String INI_KEY_TMPRODUCT_VALID = "Valid";
	private static final String INI_KEY_TMPRODUCT_NAME = "ProductName";
	private static final String INI_KEY_TMPRODUCT_IP = "ProductIP";
	private static final String INI_KEY_TMPRODUCT_PORT = "ProductPort";
	private static final String INI_KEY_TMPRODUCT_PUSHDATATYPE = "PushDataType";

	/**
	 * Set once in the static block; if GetWorkPath throws there, the exception is printed and this
	 * stays null.
	 */
	private static String ldap_ini_path;

	/**
	 * Shared by every static method; its order decides which Product_N section each entry lands in
	 * on the next write.
	 */
	private static Vector<TMProduct> tmproductVector = new Vector<TMProduct>();

	static
	{
		try
		{
			String iniPath = IWSSInfo.GetWorkPath();
			System.out.println("iniPath is:" + iniPath);
		    ldap_ini_path = iniPath + LDAP_DAEMON_INI;
		}
		catch(Exception pce)
		{
			System.out.println("Exception in TMProductManager static section" + pce.toString());
		}
	}

	public static synchronized int Initialize()
	{
		tmproductVector.removeAllElements();
		// Returns the number of products read, or -1 if reading failed; after a failure the list
		// keeps any products added before the error.
		int nTMProducts = readTMProductsFromIni(tmproductVector);
		return nTMProducts;
	}

	public static synchronized Iterator<TMProduct> GetTMProductIterator()
	{
		// The iterator runs over the shared vector itself and is used outside the lock once
		// returned, so adding or deleting while a caller iterates can throw
		// ConcurrentModificationException.
		return tmproductVector.iterator();
	}

	public static synchronized int GetNumberOfTMProducts()
	{
		return tmproductVector.size();
	}

	public static synchronized int WriteTMProducts()
	{
		return writeTMProductsToIni(tmproductVector);
	}

	public static synchronized String GetIPsOfTMProducts()
	{
		// Builds a comma-separated list in list order, e.g. IPs "a" and "b" give "a,b"; an empty
		// list gives an empty string.
		String ipsAsCSV = "";
		int index = 0;
		Iterator itr = GetTMProductIterator();
		while(itr.hasNext())
		{
			TMProduct product = (TMProduct)itr.next();
			if(0 != index)
			{
				ipsAsCSV += ",";
			}

			ipsAsCSV += product.getIP();

			index++;
		}

		return ipsAsCSV;
	}

	public static synchronized boolean DeleteTMProduct(String iStr)
	{
		// The string is a list index: a non-number throws NumberFormatException and an
		// out-of-range index throws ArrayIndexOutOfBoundsException. Later entries shift down one
		// place, so they move to lower Product_N sections on the next write.
		int i = Integer.parseInt(iStr);

		tmproductVector.removeElementAt(i);

		return true;
	}

	public static synchronized boolean AddTMProduct(TMProduct theTMP)
	{
		tmproductVector.add(theTMP);
		return true;
	}

	// following methods update the vector ONLY, not synchronize with .ini file
	// =====================================================================
	protected static synchronized int readTMProductsFromIni(Vector tmproducts)
	{
		try
		{
			String iniPath = IWSSInfo.GetWorkPath();
			System.out.println("iniPath is:" + iniPath);
		    IWSSINI ldap_daemon_cfg_ini = new IWSSINI(iniPath + LDAP_DAEMON_INI);

			int retval = getTMProducts(ldap_daemon_cfg_ini, tmproducts);
			System.out.println("TMProductManager.readTMProductsFromIni : " + retval);

			return retval;
		}
		catch(Exception pce)
		{
			System.out.println("Exception in TMProductManager.readTMProductsFromIni():" + pce.toString());
			return -1;
		}
	}

	protected static synchronized int getTMProducts(IWSSINI ldap_daemon_cfg_ini,
			Vector tmproducts)
	{
		int numTMProductsAdded = 0;

		for(int tmproductIndex = 0; tmproductIndex < MAX_TMPRODUCTS_IN_INI; tmproductIndex++)
		{
			String tmproductSection = INI_TMPRODUCT_SECTION_BASE + tmproductIndex;

			// Sections are checked independently, so an invalid Product_1 between valid Product_0
			// and Product_2 is skipped and Product_2 becomes the second list entry.
			if(isTMProductDefined(tmproductSection, ldap_daemon_cfg_ini))
			{
				String tmproductValid = ldap_daemon_cfg_ini.GetKeyValue(tmproductSection, INI_KEY_TMPRODUCT_VALID);
				String tmproductName  = ldap_daemon_cfg_ini.GetKeyValue(tmproductSection, INI_KEY_TMPRODUCT_NAME );
				String tmproductIP  = ldap_daemon_cfg_ini.GetKeyValue(tmproductSection, INI_KEY_TMPRODUCT_IP );
				String tmproductPort  = ldap_daemon_cfg_ini.GetKeyValue(tmproductSection, INI_KEY_TMPRODUCT_PORT );
				String tmproductPDT  = ldap_daemon_cfg_ini.GetKeyValue(tmproductSection, INI_KEY_TMPRODUCT_PUSHDATATYPE );
				
				// Port and push data type must be integers; an empty or non-numeric value throws
				// NumberFormatException, which reaches readTMProductsFromIni and makes it return
				// -1.
				tmproducts.add(new TMProduct(tmproductValid, tmproductName, tmproductIP, Integer.parseInt(tmproductPort), Integer.parseInt(tmproductPDT)));

				numTMProductsAdded++;
			}
		}

		return numTMProductsAdded;
	}

	protected static synchronized boolean isTMProductDefined(String tmproductSection, IWSSINI ldap_daemon_cfg_ini)
	{
		// we assume there's a TMProduct unless it's NOT valid
		String tmproductValid = ldap_daemon_cfg_ini.GetKeyValue(tmproductSection, INI_KEY_TMPRODUCT_VALID);
		// Only a trimmed value of exactly "0" counts as undefined; any other text, including an
		// empty string, counts as a defined product.
		if(!tmproductValid.trim().equals("0"))

		{
			return true;
		}

		return false;
	}

	// following methods write changes in the vector to .ini file
	// ==========================================================
	protected static synchronized int writeTMProductsToIni(Vector tmproducts)
	{
		try
		{
			String iniPath = IWSSInfo.GetWorkPath();
			System.out.println("iniPath is:" + iniPath);
		    IWSSINI ldap_daemon_cfg_ini = new IWSSINI(iniPath + LDAP_DAEMON_INI);

			int retval = writeTMProducts(ldap_daemon_cfg_ini, tmproducts);
			System.out.println("TMProductManager.writeTMProductsToIni :" + retval);

			// The count stored in Setting is the number of sections filled, at most eight, not the
			// list size.
			String tmproductNumber = "" + retval;
			updateTMProductNumberInIni(tmproductNumber);

			return retval;
		}
		catch(Exception pce)
		{
			System.out.println("Exception in TMProductManager.writeTMProductsToIni():" + pce.toString());
			return -1;
		}
	}

	protected static synchronized int writeTMProducts(IWSSINI ldap_daemon_cfg_ini, Vector<TMProduct> tmproducts)
	{
		int numTMProductsWritten = 0;
		int numTMProductsAdded   = 0;

		for(int tmproductIndex=0; tmproductIndex<MAX_TMPRODUCTS_IN_INI; tmproductIndex++)
		{
			String tmproductSection  = INI_TMPRODUCT_SECTION_BASE + tmproductIndex;
			String tmproductIndexStr = ""+tmproductIndex;

			try
			{
				// elementAt throws ArrayIndexOutOfBoundsException, a subclass of
				// IndexOutOfBoundsException, once the index passes the list end; that is how slots
				// beyond the list get cleared.
				TMProduct tmproduct = tmproducts.elementAt(tmproductIndex);
				addTMProductToIni(tmproduct, tmproductIndexStr);
				numTMProductsAdded++;
			}
			catch(IndexOutOfBoundsException ie)
			{
				deleteTMProductFromIni(tmproductIndexStr);
			}
			catch(Exception e)
			{
				System.out.println("Exception in TMProductManager: " + e);
			}

			numTMProductsWritten++;
		}

		return numTMProductsAdded;
	}

	protected static synchronized boolean addTMProductToIni(TMProduct theTMP, String iStr)
	{
		String sectionName = INI_TMPRODUCT_SECTION_BASE + iStr;

		try
		{
			// Each call reopens the file at ldap_ini_path and writes it back, so a full write
			// reads and rewrites the file once per section and once more for the count.
			IWSSINI ldap_daemon_cfg_ini = new IWSSINI(ldap_ini_path);

			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_VALID, theTMP.getValid());
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_NAME, theTMP.getName());
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_IP, theTMP.getIP());
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_PORT, Integer.toString(theTMP.getPort()));
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_PUSHDATATYPE, Integer.toString(theTMP.getPushDataType()));

			ldap_daemon_cfg_ini.WriteConfig(ldap_ini_path);
			System.out.println("TMProductManager.addTMProductToIni(): added: " + sectionName);

			return true;
		}
		catch(Exception e)
		{
			System.out.println("Exception in TMProductManager.addTMProductToIni():" + e.toString());
			return false;
		}
	}

	protected static synchronized boolean deleteTMProductFromIni(String iStr)
	{
		String sectionName = INI_TMPRODUCT_SECTION_BASE + iStr;

		try
		{
			IWSSINI ldap_daemon_cfg_ini = new IWSSINI(ldap_ini_path);

			// Clears the slot by writing valid "0", which isTMProductDefined reads as empty, and
			// blanking the other keys.
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_VALID, "0");		//  "0" means not valid
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_NAME, "");
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_IP, "");
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_PORT, "");
			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCT_PUSHDATATYPE, "0");

			ldap_daemon_cfg_ini.WriteConfig(ldap_ini_path);
			System.out.println("TMProductManager.deleteTMProductFromIni(): deleted: " + sectionName);

			return true;
		}
		catch(Exception e)
		{
			System.out.println("Exception in TMProductManager.deleteTMProductFromIni():" + e.toString());
			return false;
		}
	}

	protected static synchronized boolean updateTMProductNumberInIni(String iStr)
	{
		String sectionName = INI_SETTING_SECTION;

		try
		{
			IWSSINI ldap_daemon_cfg_ini = new IWSSINI(ldap_ini_path);

			ldap_daemon_cfg_ini.SetKeyValue(sectionName, INI_KEY_TMPRODUCTNUMBER, iStr);

			ldap_daemon_cfg_ini.WriteConfig(ldap_ini_path);
			System.out.println("TMProductManager.updateTMProductNumberInIni(): updated to: " + iStr);

			return true;
		}
		catch(Exception e)
		{
			System.out.println("Exception in TMProductManager.updateTMProductNumberInIni():" + e.toString());
			return false;
		}
	}

}
