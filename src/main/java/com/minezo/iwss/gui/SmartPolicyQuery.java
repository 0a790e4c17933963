/*
 * Resolves a "name|type" search query. For type "3" it looks the name up through the native
 * account search, parses each '|'-separated XML result, and rewrites the query either to a user's
 * login name with type "1" or to the name with type "2". Other types, and names with no matching
 * entry, come back unchanged apart from the charset step.
 */
package com.minezo.iwss.gui;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartPolicyQuery {

	public static String SearchType(String query) 
	{		
		try
		{
			// Re-decodes text whose UTF-8 bytes arrived read as ISO-8859-1, so that non-ASCII
			// names can match the native results.
			query = new String(query.getBytes("ISO-8859-1"), "utf-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return query;
		}
		
		String[] str=query.split("\\|");
					
		System.out.println("QUERY: " + query);
		System.out.println("STR[0]: " + str[0]);
		System.out.println("STR[1]: " + str[1]);
	
		if(str[1].equals("3"))   
		{    				
			String sample=IWSSJNI.SearchAccounts(str[0]);			
			System.out.println("Java sample: " + sample);
			
			Document iwssdoc = null;
			NodeList node = null;
			String idSet = null;
			
			String[] parts = sample.split("\\|");
			DocumentBuilderFactory dd = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs in the account search results
			try
			{
				dd.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dd.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dd.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			dd.setXIncludeAware(false);
			dd.setExpandEntityReferences(false);
		
			for(String part : parts)
			{
				try 
				{
					DocumentBuilder db = dd.newDocumentBuilder();
					iwssdoc = db.parse(new InputSource(new StringReader(part)));   
					
				} 
				catch (ParserConfigurationException e) 
				{   
					e.printStackTrace();   
				} 
				catch (SAXException e) 
				{   
					e.printStackTrace();   
				} 
				catch (IOException e) 
				{   
					e.printStackTrace();   
				}   
				
				if(iwssdoc != null) 
				{
					node=iwssdoc.getElementsByTagName("commonname");
					
					// A parsed result with no commonname element ends the search and returns the
					// decoded query at once.
					if(node.getLength() == 0)
						return query;
					
					for(int i = 0; i < node.getLength(); i++)
					{
						// Relies on the i-th commonname, type and loginname elements of a document
						// describing the same account, since the same index is reused across the
						// three lists.
						if( node.item(i).getChildNodes().item(0).getNodeValue().equals(str[0]) )
						{
							node = iwssdoc.getElementsByTagName("type");
							idSet = node.item(i).getChildNodes().item(0).getNodeValue();
							
							// Example: for "Sales|3" whose matching type is "group", the query
							// becomes "Sales|2"; a "user" entry swaps in its login name instead,
							// giving "<loginname>|1".
							idSet = idSet.trim().replace('\n', ',');

					        if(idSet.equals("user"))
					        {
					        	node = iwssdoc.getElementsByTagName("loginname");
					        	idSet = node.item(i).getChildNodes().item(0).getNodeValue();					        		
								
								idSet = idSet.trim().replace('\n', ',');	
								
								str[0] = idSet;				
					        	str[1] = "1";
					        }
							else
								str[1] = "2";
								
							query = str[0] + "|" + str[1];	
							System.out.println("after modify QUERY: " + query);
							break;
						}
					}
				}
			}		
		}	
		return query;
	}
	
}
