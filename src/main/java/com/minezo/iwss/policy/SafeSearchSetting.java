/*
 * Loads a fixed XML file of search engines and their safe-search levels once, at construction, and
 * answers lookups from what was read. readMapFile fills an ordered vector of engines and a map
 * from engine id to the same engine objects. The name and id lists follow file order, while the
 * level lists are found through the map. If the file cannot be read or parsed, both stay null and
 * every getter returns null.
 */
package com.minezo.iwss.policy;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SafeSearchSetting
{
	private final String m_strFileName = "/etc/iscan/safesearch_engine.xml";
	
	/**
	 * Stays null until readMapFile parses the file; a null value is what every getter checks for.
	 */
	private Vector m_vecSearchEngine = null;
	
	/**
	 * Keyed by the decoded engine id; an engine whose id repeats an earlier one replaces it here,
	 * while both remain in the vector.
	 */
	private Hashtable m_mapSearchEngineID = null;
	
	public SafeSearchSetting()
	{
		readMapFile(m_strFileName);
	}
	
	public Vector getEngineNameList()
	{
		if (null == m_vecSearchEngine)
		{
			return null;
		}
		
		Vector nameList = new Vector();
		for (int i = 0; i < m_vecSearchEngine.size(); i++)
		{
			SearchEngine searchEngine = (SearchEngine)m_vecSearchEngine.get(i);
			nameList.add(searchEngine.m_strEngineName);
		}
		return nameList;
	}
	
	public Vector getEngineIDList()
	{
		if (null == m_vecSearchEngine)
		{
			return null;
		}
		
		Vector idList = new Vector();
		for (int i = 0; i < m_vecSearchEngine.size(); i++)
		{
			SearchEngine searchEngine = (SearchEngine)m_vecSearchEngine.get(i);
			idList.add(searchEngine.m_nEngineID);
		}
		return idList;
	}
	
	public Vector getSafeLevelIDList(int engineid)
	{
		if (null == m_vecSearchEngine)
		{
			return null;
		}

		// Both collections are created together in readMapFile, so a non-null vector means the map
		// exists too; an unknown id yields null.
		SearchEngine searchEngine = (SearchEngine)m_mapSearchEngineID.get(new Integer(engineid));
		if (null == searchEngine 
			|| null == searchEngine.m_vecSafeSearchLevel)
		{
			return null;
		}

		Vector idList = new Vector();
		for (int i = 0; i < searchEngine.m_vecSafeSearchLevel.size(); i++)
		{
			SafeSearchLevel ssLevel = (SafeSearchLevel)searchEngine.m_vecSafeSearchLevel.get(i);
			idList.add(ssLevel.m_nLevelID);
		}
		return idList;
	}

	public Vector getSafeLevelNameList(int engineid)
	{
		if (null == m_vecSearchEngine)
		{
			return null;
		}
		SearchEngine searchEngine = (SearchEngine)m_mapSearchEngineID.get(new Integer(engineid));
		if (null == searchEngine 
			|| null == searchEngine.m_vecSafeSearchLevel)
		{
			return null;
		}
		
		Vector nameList = new Vector();
		for (int i = 0; i < searchEngine.m_vecSafeSearchLevel.size(); i++)
		{
			SafeSearchLevel ssLevel = (SafeSearchLevel)searchEngine.m_vecSafeSearchLevel.get(i);
			nameList.add(ssLevel.m_strLevelName);
		}
		return nameList;
	}
	
	/**
	 * Parses the search engine XML file into the engine list and the id map.
	 */
	private int readMapFile(String p_strFileName)
	{
		try
		{
			DocumentBuilderFactory dd = DocumentBuilderFactory.newInstance();
			// These settings turn off external general and parameter entities and the loading of
			// external DTDs, so the parser does not fetch anything the document refers to outside
			// itself.
			dd.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dd.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dd.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dd.setExpandEntityReferences(false);
			DocumentBuilder db = dd.newDocumentBuilder();
			File file = new File(p_strFileName);
			if (null == file)
			{
				return (-1);
			}

			Document iwssdoc = db.parse(file);
			if (null == iwssdoc)
			{
				return (-1);
			}
			
			if (null == m_vecSearchEngine)
			{
				m_vecSearchEngine = new Vector();
			}
			if (null == m_mapSearchEngineID)
			{
				m_mapSearchEngineID = new Hashtable();
			}
			
			Element safeSearch = iwssdoc.getDocumentElement();
			// getElementsByTagName matches descendants at any depth, in document order, not only
			// direct children.
			NodeList searchEngines = safeSearch.getElementsByTagName("SearchEngine");
			for (int i = 0; i < searchEngines.getLength(); i++)
			{
				SearchEngine searchEngine = new SearchEngine();
				Element engine = (Element)searchEngines.item(i);
				// Integer.decode accepts decimal, hex with a 0x or # prefix, and octal with a
				// leading 0, so "0x10" becomes 16; a non-numeric id throws NumberFormatException,
				// which is not caught here and escapes the constructor.
				searchEngine.m_nEngineID = Integer.decode(engine.getAttribute("id"));
				searchEngine.m_strEngineName = engine.getAttribute("name");
				searchEngine.m_vecSafeSearchLevel = new Vector();
				
				// Only the first SafeSearchParameter and its first RequestParameter are read; if
				// either is missing, item(0) returns null and the following call throws
				// NullPointerException, also uncaught.
				Element safe = (Element)(engine.getElementsByTagName("SafeSearchParameter").item(0));
				Element safeparam = (Element)(safe.getElementsByTagName("RequestParameter").item(0));
				NodeList parameters = safeparam.getElementsByTagName("Parameter");
				for (int j = 0; j < parameters.getLength(); j++)
				{
					SafeSearchLevel level = new SafeSearchLevel();
					Element parameter = (Element)parameters.item(j);
					level.m_nLevelID = Integer.decode(parameter.getAttribute("id"));
					level.m_strLevelName = parameter.getAttribute("name");
					searchEngine.m_vecSafeSearchLevel.add(level);
				}
				
				m_mapSearchEngineID.put(Integer.decode(engine.getAttribute("id")), searchEngine);
				m_vecSearchEngine.add(searchEngine);
			}
		}
		catch (IOException e)
		{
			// Parse failures happen before the collections are created, so they stay null; the
			// method still returns 0.
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	class SearchEngine
	{
		public Integer m_nEngineID;
		public String m_strEngineName;
		public Vector m_vecSafeSearchLevel;
	}
	
	class SafeSearchLevel
	{
		public Integer m_nLevelID;
		public String m_strLevelName;
	}
}
