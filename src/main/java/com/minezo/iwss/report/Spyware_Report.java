/*
 * Produces a spyware ranking table for CSV export: one row per name with its infection count, plus
 * the header and title for that table. Report types 16, 17 and 18 choose which header and title
 * keys are read from resource/rb_java.txt under the work path. Type 16 also localises each row's
 * name. Any other type yields an empty header and an empty title.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

public class Spyware_Report implements IWSSReport
{
	public String	name;
	public int		infection_count;
	public int		clean_count;

	// constructors
	public Spyware_Report()
	{
	}

	public Spyware_Report( String inputName, int inputInfectCount, int inputCleanCount )
	{
		name  = new String( inputName );
		infection_count = inputInfectCount;
		clean_count     = inputCleanCount;
	}

	// functions implemented
	public String generateCSV( int reportType, String delimiter, String dateFormatString )
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String itemname;

		// Only type 16 passes the name through ReportLogLocalizedStr.GetLocalizedStr; types 17 and
		// 18 write it as stored.
		if ( reportType == 16 )
			itemname = ReportLogLocalizedStr.GetLocalizedStr(name);
		else
			itemname = name;

		// The swap runs after localising, so the text actually written has no commas; for example
		// "X,Y" becomes "X;Y".
		if ( itemname != null )
			itemname = itemname.replace(',', ';');

		logEntryBuffer.append( itemname ); 
		logEntryBuffer.append( delimiter );

		// Only the infection count follows the name, which gives two columns to match the two
		// labels from generateHeader.
		logEntryBuffer.append( infection_count );
		logEntryBuffer.append( delimiter );

		return logEntryBuffer.toString();
	}

	public String generateHeader( int reportType, String delimiter )
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String nameHeader, infectionCountHeader;
		nameHeader = infectionCountHeader = null;

		try 
		{
			IWSSINI javaini = new IWSSINI( IWSSInfo.GetWorkPath() + 
					"resource/rb_java.txt" );
		    
		
			if( reportType == 16)
			{
				nameHeader = javaini.GetKeyValue( "csv_header", "SpywareReport_Name_Category" );
				infectionCountHeader = javaini.GetKeyValue( "csv_header", "SpywareReport_InfectionCount_Category" );
			}
			else if( reportType == 17)
			{
				nameHeader = javaini.GetKeyValue( "csv_header", "SpywareReport_Name" );
				infectionCountHeader = javaini.GetKeyValue( "csv_header", "SpywareReport_InfectionCount" );
			}
			else if( reportType == 18 )
			{
				nameHeader = javaini.GetKeyValue( "csv_header", "SpywareReport_Name_User" );
				infectionCountHeader = javaini.GetKeyValue( "csv_header", "SpywareReport_InfectionCount_User" );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Both labels must be found and non-empty. If either is missing, or reading the file
		// threw, the header is an empty string rather than half a row.
		if( nameHeader != null && !nameHeader.equals("") && 
			infectionCountHeader != null && !infectionCountHeader.equals("") )
		{
			logEntryBuffer.append( nameHeader );
			logEntryBuffer.append( delimiter );
	
			logEntryBuffer.append( infectionCountHeader );
			logEntryBuffer.append( delimiter );
		}

		return logEntryBuffer.toString();
	}

	public String generateTitle( int reportType )
	{
		String result = null;
		
		try 
		{
			IWSSINI javaini = new IWSSINI( IWSSInfo.GetWorkPath() + 
					"resource/rb_java.txt" );
		    
		
			// Title keys follow the same 16/17/18 split as the header. An exception while reading
			// gives "" rather than null.
			if( reportType == 16)
			{				
				result = javaini.GetKeyValue( "csv_header", "SpywareReport_Title_Category" );
			}
			else if( reportType == 17)
			{				
				result = javaini.GetKeyValue( "csv_header", "SpywareReport_Title" );
			}
			else if( reportType == 18 )
			{				
				result = javaini.GetKeyValue( "csv_header", "SpywareReport_Title_User" );				
			}
			else			
				result = "";
		}
		catch( Exception e )
		{
			result = "";
		}
		
		return result;		
	}
}
