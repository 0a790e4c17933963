/*
 * Holds threat counts for one time slot of a weekly or daily summary and renders them as a CSV
 * row. Report type 20 means week-wise and 21 means day-wise. generateHeader and generateTitle read
 * their labels for these types from resource/rb_java.txt under the work path. addDayHeader gives
 * each summary in a result vector a time-frame label before rows are generated. generateCSV writes
 * that label as the first column, followed by twelve counts in the same order that generateHeader
 * writes its labels.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;

import java.util.Vector;

public class ThreatSummary implements IWSSReport
{
	public int	spyware_count;
	public int	virus_count;
	public int	trojan_count;
	public int	other_count;
	public int	macro_count;
	public int	phish_count;
	public int	mmc_count;
	public int	urlf_count;
	public int	imp2p_count;
	public int	intellitrap_count;
	public int	phish_urlf_count;
	public int	pharming_count;
	public int wsr_violation_count;
	
	/**
	 * Label for the first column, set by addDayHeader; while null, the first column is empty.
	 */
	public String		timeFrameString;

	// constructors
	public ThreatSummary()
	{
	}

	public ThreatSummary( int ispyware_count, int ivirus_count,	int itrojan_count, int iother_count,
		int imacro_count, int iphish_count,	int immc_count, int iurlf_count, 
		int imp2p_count, int intellitrap_count, int iphish_urlf_count, int ipharming_count, int iwsr_violation_count )
	{
		spyware_count   = ispyware_count;
		virus_count     = ivirus_count;
		trojan_count    = itrojan_count;
		other_count     = iother_count;
		macro_count     = imacro_count;
		phish_count		= iphish_count;
		mmc_count		= immc_count;
		urlf_count		= iurlf_count;
		this.imp2p_count = imp2p_count;
		this.intellitrap_count = intellitrap_count;
		this.phish_urlf_count = iphish_urlf_count;
		this.pharming_count = ipharming_count;
		this.wsr_violation_count = iwsr_violation_count;
		// Cleared here so the label comes only from addDayHeader.
		timeFrameString = null;
	}

	// functions implemented
	public String generateCSV( int reportType, String delimiter, String dateFormatString )
	{
		StringBuffer logEntryBuffer = new StringBuffer();

		// The delimiter is written even without a label, so the counts always start in the second
		// column.
		if(timeFrameString != null)
		{
			logEntryBuffer.append( timeFrameString );			
		}
		logEntryBuffer.append( delimiter );		
		// This order must stay in step with generateHeader: virus, macro, trojan, intellitrap,
		// other, spyware, mmc, pharming, phish_urlf, phish, urlf, wsr_violation.
		logEntryBuffer.append( virus_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( macro_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( trojan_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( intellitrap_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( other_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( spyware_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( mmc_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( pharming_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( phish_urlf_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( phish_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( urlf_count );
		logEntryBuffer.append( delimiter );
		logEntryBuffer.append( wsr_violation_count );
		logEntryBuffer.append( delimiter );
		
		return logEntryBuffer.toString();
	}

	public String generateHeader( int reportType, String delimiter )
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		String spywareHeader, virusHeader, trojanHeader, otherHeader, macroHeader, phishHeader, mmcHeader, urlfHeader;
		String imp2pHeader, timeframeHeader, intelltrapHeader, phishUrlfHeader, pharmHeader, wsrViolationHeader;
		spywareHeader =  virusHeader = trojanHeader = otherHeader = macroHeader = phishHeader = mmcHeader = 
			        urlfHeader = imp2pHeader = timeframeHeader = intelltrapHeader = phishUrlfHeader = 
			        pharmHeader = wsrViolationHeader = null;

		try 
		{
			IWSSINI javaini = new IWSSINI( IWSSInfo.GetWorkPath() + 
					"resource/rb_java.txt" );
		    
			// Only types 20 and 21 have a time-frame label; any other type leaves the first header
			// cell empty.
			if( reportType == 20)
			{
				timeframeHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Timeframe_Week" );
			}
			else if( reportType == 21)
			{
				timeframeHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Timeframe_Day" );
			}
			else
				timeframeHeader = "";
			
			spywareHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Spyware" );	
			virusHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Virus" );
			trojanHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Trojan" );
			otherHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Other" );
			macroHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Macro" );
			phishHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Phish" );
			mmcHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Mmc" );
			urlfHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Urlf" );
			imp2pHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Imp2p" );
			intelltrapHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Intellitrap" );
			phishUrlfHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_PhishUrlf" );
			pharmHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_Pharm" );
			wsrViolationHeader = javaini.GetKeyValue( "csv_header", "ThreatSummary_WSRViolation" );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Every label lookup except the time frame must be non-empty, or the whole header becomes
		// an empty string. An exception while reading leaves the labels null with the same result.
		// Because the time-frame label is not checked, it may be empty in an otherwise full
		// header.
		if( spywareHeader != null && !spywareHeader.equals("") && 
			virusHeader != null && !virusHeader.equals("") && 
			trojanHeader != null && !trojanHeader.equals("") &&
			otherHeader != null && !otherHeader.equals("") && 
			macroHeader != null && !macroHeader.equals("") && 
			phishHeader != null && !phishHeader.equals("") && 
			mmcHeader != null && !mmcHeader.equals("") && 
			urlfHeader != null && !urlfHeader.equals("") &&
			imp2pHeader != null && !imp2pHeader.equals("") &&
			intelltrapHeader != null && !intelltrapHeader.equals("") &&
			phishUrlfHeader != null && !phishUrlfHeader.equals("") &&
			pharmHeader != null && !pharmHeader.equals("") &&
			wsrViolationHeader != null && !wsrViolationHeader.equals("")
			)
		{

			logEntryBuffer.append( timeframeHeader );
			logEntryBuffer.append( delimiter );

			logEntryBuffer.append( virusHeader );
			logEntryBuffer.append( delimiter );
			
			logEntryBuffer.append( macroHeader );
			logEntryBuffer.append( delimiter );

			logEntryBuffer.append( trojanHeader );
			logEntryBuffer.append( delimiter );
			
			logEntryBuffer.append( intelltrapHeader );
			logEntryBuffer.append( delimiter );
			
			logEntryBuffer.append( otherHeader );
			logEntryBuffer.append( delimiter );

			logEntryBuffer.append( spywareHeader );
			logEntryBuffer.append( delimiter );

			logEntryBuffer.append( mmcHeader );
			logEntryBuffer.append( delimiter );

			logEntryBuffer.append( pharmHeader );
			logEntryBuffer.append( delimiter );
			
			logEntryBuffer.append( phishUrlfHeader );
			logEntryBuffer.append( delimiter );
			
			logEntryBuffer.append( phishHeader );
			logEntryBuffer.append( delimiter );

			logEntryBuffer.append( urlfHeader );
			logEntryBuffer.append( delimiter );
			
			logEntryBuffer.append( wsrViolationHeader );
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
		    
		
			// The title follows the same 20/21 split; other types and read failures give "".
			if( reportType == 20)
			{				
				result = javaini.GetKeyValue( "csv_header", "ThreatSummary_Title_Week" );
			}
			else if( reportType == 21)
			{				
				result = javaini.GetKeyValue( "csv_header", "ThreatSummary_Title_Day" );
			}
			else
			{
				result = "";
			}
		}
		catch( Exception e )
		{
			result = "";
		}
		
		return result;				
	}
	
	/**
	 * Minimum number of entries addDayHeader needs for a week-wise vector (4) or a day-wise vector
	 * (7).
	 */
	private static int WEEK_SIZE = 4;
	private static int DAY_SIZE  = 7;
	
	// available for day-wise report or week-wise report
	public static int addDayHeader( Vector resultVector, int reportType )
	{
		int result = 0;
		
		try
		{		
			IWSSINI javaini = new IWSSINI( IWSSInfo.GetWorkPath() + 
					"resource/rb_java.txt" );

			String rbTextString; 
			int vectorSize = resultVector.size();
				
			// Example: type 21 with 5 entries fails the size test, so -1 is returned and no entry
			// is touched.
			if(reportType == 20 && vectorSize >= WEEK_SIZE) // week-wise
			{
				rbTextString = "ThreatSummary_Timeframe_Week";
			}
			else
			    if(reportType == 21 && vectorSize >= DAY_SIZE) // day-wise
			    {
			    	rbTextString = "ThreatSummary_Timeframe_Day";
			    }
			    else
			    {
			    	rbTextString = "";
			    	result = -1;
			    }
			
			if(result != -1)	// the input parameters are correct
			{
				// Each key is built by appending the 1-based position, such as
				// "ThreatSummary_Timeframe_Week1" for the first entry. The loop covers the whole
				// vector, so a 5-entry week vector also looks up "ThreatSummary_Timeframe_Week5".
				for(int i = 1; i<=vectorSize ; i++)
				{
		    		String tempString = javaini.GetKeyValue( "csv_header", rbTextString+i );
					// Entries that are not ThreatSummary objects are skipped but still use up
					// their position number.
					if(resultVector.elementAt(i-1) instanceof ThreatSummary)
					{
						((ThreatSummary)resultVector.elementAt(i-1)).timeFrameString = new String(tempString);
			    	}					
				}
			}				
		}
		catch( Exception e )
		{
			// If a lookup returns null, new String throws and -1 is returned, with earlier entries
			// already labelled.
			result = -1;
		}		
		
		return result;
	}	
}
