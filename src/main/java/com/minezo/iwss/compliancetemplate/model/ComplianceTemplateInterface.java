/*
 * Loads and stores compliance templates and digital assets through named JdbcHelper queries and
 * converts templates between database rows, in-memory rule objects and XML. A template's XML holds
 * matchRule elements of buildingBlock elements; parseTemplateXml turns these into rule objects,
 * resolving each block against a static cache of entities and keywords, and constructXML and
 * createXMLFile turn rule objects back into XML. Import reads an SAPolicy file, writes its assets
 * to the database and to files under FILE_PATH, clears the cache, then parses and stores its
 * templates. Export writes the chosen templates and copies in the asset files they reference.
 */
package com.minezo.iwss.compliancetemplate.model;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.struts.upload.FormFile;
import org.apache.struts.util.MessageResources;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

public class ComplianceTemplateInterface {

	/**
	 * Lazily built cache of every entity and keyword, shared by all callers; it stays in place
	 * until importTemplatesFromFileToDb sets it back to null so the next lookup re-reads the
	 * tables.
	 */
	private static ArrayList<ComplianceTemplateEntity> supportedEntityKeywordList = null;
	public static final String SOURCE_TYPE_ENTITY = "ENTITY";
	public static final String SOURCE_TYPE_KEYWORD = "KEYWORD";
	/**
	 * Directory holding one definition file per digital asset, named by the asset ID; assetFile
	 * only resolves names inside it.
	 */
	public static final String FILE_PATH = "/etc/iscan/dlp_template/";
	/**
	 * Message bundle that supplies the upload size limit read in writedownUploadFile.
	 */
	private static MessageResources dlpMessage = MessageResources.getMessageResources("iwsvaComplianceTemplate");
	
	/**
	 * Returns one template per row of GetDlpTemplates, keeping the stored definition XML unparsed,
	 * so the returned rules stay empty.
	 */
	public static ArrayList<ComplianceTemplate> getComplianceTemplates() throws SQLException{
		ArrayList<ComplianceTemplate> templates = new ArrayList<ComplianceTemplate>();

		ResultSet rset = JdbcHelper.query("GetDlpTemplates");
		
		try {
			while (rset.next()) {
				ComplianceTemplate tempTemplate = new ComplianceTemplate();
				tempTemplate.setDisplayName(rset.getString("tmpl_displayname"));
				tempTemplate.setGlobalName(rset.getString("tmpl_id"));
				// Every loaded template gets table ID 1, never -1; getTableIdByGlobalName relies
				// on this so that updateTemplateToDB picks the update path for rows that already
				// exist.
				tempTemplate.setTb_object_ID(1);
				tempTemplate.setDescription(rset.getString("description"));
				tempTemplate.setBuiltin(rset.getInt("tmpl_type"));
				
				tempTemplate.setXmlContent(rset.getString("definition"));
				templates.add(tempTemplate);		
				IWSSUtil.UI_out_println("Get current templates for DLP from tb_dlp_templates tmpl_id="+tempTemplate.getGlobalName());
			}
		} catch (SQLException e) {
			IWSSUtil.UI_err_println("Exception happened when get Template Information from tb_dlp_templates");
		}		
		finally
		{
			JdbcHelper.closeResultSet(rset);
		}
		return templates;
	}
	
	/**
	 * Returns every digital asset row with its definition and group; group 1 holds entities and
	 * group 0 holds dictionaries, as set during import.
	 */
	public static ArrayList<Digitalasset> getDA() throws SQLException{
		ArrayList<Digitalasset> das = new ArrayList<Digitalasset>();

		ResultSet rset = JdbcHelper.query("GetDigitalasset");
		
		try {
			while (rset.next()) {
				Digitalasset da = new Digitalasset();
				da.setDisplayName(rset.getString("da_displayname"));
				da.setID(rset.getString("da_id"));
				// Object ID 0 marks a loaded asset as existing, so updateDAToDB would update it
				// rather than insert it.
				da.set_da_object_ID(0);
				da.setDescription(rset.getString("description"));
				da.setBuiltin(rset.getInt("da_type"));
				da.setDefinition(rset.getString("definition"));
				da.setGroup(rset.getInt("da_group"));
				das.add(da);		
				IWSSUtil.UI_out_println("Get current templates for DLP from tb_dlp_templates tmpl_id="+da.getID());
			}
		} catch (SQLException e) {
			IWSSUtil.UI_err_println("Exception happened when get Template Information from tb_dlp_templates");
		}		
		finally
		{
			JdbcHelper.closeResultSet(rset);
		}
		return das;
	}
	
	/**
	 * Returns the cached list when present; otherwise fills it from GetEntity and then GetKeyword.
	 * The locale is only checked for null and does not change the queries.
	 */
	public static ArrayList<ComplianceTemplateEntity> getSupportedEntityKeywordList(Locale loc){
		if(supportedEntityKeywordList!=null)
			return supportedEntityKeywordList;
		else 
		{
			// With no cache and no locale, null is returned and nothing is cached, so a later call
			// with a locale can still build the list.
			if(loc==null)
			{
				IWSSUtil.UI_err_println("In ComplianceTemplateInterface.getSupportedEntityList, the supportedEntityList is not initialized but the Locale passed in is null");
				return null;
			}
			
			// The list is assigned before it is filled, and a query failure is only printed, so a
			// partial list can stay cached until the next import resets it.
			supportedEntityKeywordList = new ArrayList<ComplianceTemplateEntity>();
			ResultSet rs = JdbcHelper.query("GetEntity");
			String displayName="",sourceName="";
			try {
				while(rs.next())
				{
				   displayName = rs.getString("da_displayname");
				   sourceName = rs.getString("da_id");
				   supportedEntityKeywordList.add(new ComplianceTemplateEntity(sourceName,displayName,SOURCE_TYPE_ENTITY));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			rs = JdbcHelper.query("GetKeyword");
			try {
				while(rs.next())
				{
				   displayName = rs.getString("da_displayname");
				   sourceName = rs.getString("da_id");
				   supportedEntityKeywordList.add(new ComplianceTemplateEntity(sourceName,displayName,SOURCE_TYPE_KEYWORD));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return supportedEntityKeywordList;
	}
	
	/**
	 * Loads one template by its tmpl_id and parses its definition into rules. When no row matches,
	 * an empty template is returned instead of null.
	 */
	public static ComplianceTemplate getTemplateByID(String templateID,Locale loc) throws Exception{
		ComplianceTemplate template = new ComplianceTemplate();
		ResultSet rset = JdbcHelper.queryForDlp("GetTemplateByID", templateID);
		try {
			if (rset.next()) {
				template.setDisplayName(rset.getString("tmpl_displayname"));
				template.setTb_object_ID(1);
				template.setBuiltin(rset.getInt("tmpl_type"));
				template.setGlobalName(rset.getString("tmpl_id"));
				
				template.setDescription(rset.getString("description"));
				template.setXmlContent(rset.getString("definition"));
				// The parse result is not checked; on failure the template keeps whatever rules
				// were added before parsing stopped.
				parseTemplateXml(template, loc);
				
				IWSSUtil.UI_out_println("Get current templates for DLP from tb_dlp_templates tmpl_id="+template.getGlobalName());
			}
		} catch (SQLException e) {
			IWSSUtil.UI_err_println("Exception happened when get Template Information from tb_dlp_templates");
		}		
		finally
		{
			JdbcHelper.closeResultSet(rset);
		}
		return template;
	}
	
	/**
	 * Builds rule objects from the template's XML content and appends them to the template's
	 * rules. It returns false on the first building block whose source cannot be resolved, or on
	 * any parse or number error.
	 */
	private static boolean parseTemplateXml(ComplianceTemplate template,Locale loc)
	{
		try {
			//1. Load the XML context first
			StringReader sr = new StringReader(template.getXmlContent());
			InputSource is = new InputSource(sr);
			// The reader already supplies characters, so the encoding set here only serves as a
			// hint.
			is.setEncoding("UTF-8");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			// External general and parameter entities are turned off and any DOCTYPE declaration
			// is rejected, so a definition containing one fails to parse and the method returns
			// false.
			final String FEATURE = "http://xml.org/sax/features/external-general-entities";
			factory.setFeature(FEATURE, false);
			final String FEATURE1 = "http://xml.org/sax/features/external-parameter-entities";
			factory.setFeature(FEATURE1, false);
			final String FEATURE2 = "http://apache.org/xml/features/disallow-doctype-decl";
			factory.setFeature(FEATURE2,true);
			
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			
			//get rules
			Element root = doc.getDocumentElement();
			NodeList ruleNodes = root.getElementsByTagName("matchRule");
			for (int j = 0; j < ruleNodes.getLength() && 0 != ruleNodes.getLength(); j++) {
				Element blocks = (Element)ruleNodes.item(j);
				ComlianceTemplateRule templateRule = new ComlianceTemplateRule();
				// A missing operation attribute reads as an empty string, which constructXML later
				// treats as "no operation" and leaves out.
				templateRule.setOperation((blocks.getAttribute("operation")).equals("") ? "" : blocks.getAttribute("operation"));
				//get buildingBlocks
				NodeList blocksList = blocks.getElementsByTagName("buildingBlock");
				ComplianceTemplateBuildingBlock blockTemp=null;
				for(int k=0; k < blocksList.getLength() && 0 != blocksList.getLength(); k++)
				{
					blockTemp = new ComplianceTemplateBuildingBlock(loc);
					Element buildingBlock = (Element) blocksList.item(k);					
					String sourceName = buildingBlock.getAttribute("sourceName");
					// A missing entityHits counts as 0; a non-numeric value throws
					// NumberFormatException, which the outer catch turns into false.
					blockTemp.setEntityHits(Integer.parseInt(buildingBlock.getAttribute("entityHits").equals("") ? "0" : buildingBlock.getAttribute("entityHits")));
					
					// The lookup accepts the block's sourceName as either an ID or a display name,
					// so XML written with display names still resolves.
					ComplianceTemplateEntity tmpEnctity = getEntityBySourceNameAndType(sourceName, buildingBlock.getAttribute("sourceType"), loc);
					if(tmpEnctity==null)
					{
						IWSSUtil.UI_err_println("failed to parse the content of "+template.getDisplayName()+", found not supported entity");
						return false;
					}
					else 
						blockTemp.setEntity(getEntityBySourceNameAndType(sourceName, buildingBlock.getAttribute("sourceType"), loc));
					blockTemp.setOperation(buildingBlock.getAttribute("operation"));
					// The rule's entity list holds the building blocks in document order; rules
					// are appended to the template only after all of their blocks resolve.
					templateRule.getEntity().add(blockTemp);
				} 
				template.getRules().add(templateRule);
			}	
			return true;
		}catch (Exception ex){
			IWSSUtil.UI_err_println("fail to parse template xml:"+ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Finds a cached entity or keyword whose ID or display name equals sourceName and whose type
	 * equals sourceType. For example, ("X", "KEYWORD") matches a keyword whose display name is X,
	 * but not an entity with that name. It returns null for empty arguments, an unavailable cache
	 * or no match.
	 */
	public static ComplianceTemplateEntity getEntityBySourceNameAndType(String sourceName,String sourceType,Locale loc)
	{
		ComplianceTemplateEntity entity = null;
		if(sourceName==null || sourceName.isEmpty() || 
				sourceType==null|| sourceType.isEmpty())
		{
			IWSSUtil.UI_err_println("In ComplianceTemplateInterface.getEntityBySourceNameAndType, sourceName or loc is null, sourceName="+sourceName
					+",sourceType="+sourceType);
			return null;
		}
		
		// This call may build the cache, so the first lookup after an import hits the database.
		ArrayList<ComplianceTemplateEntity> entityKeywordList = getSupportedEntityKeywordList(loc);
		if(entityKeywordList!=null)
		{
			ComplianceTemplateEntity tmpEntity = null;
			for(int i=0; i<entityKeywordList.size(); i++)
			{
				tmpEntity = entityKeywordList.get(i);
				if((tmpEntity.getSourceName().equals(sourceName) &&
						tmpEntity.getSourceType().equals(sourceType)) || 
						(tmpEntity.getSourceDisplayName().equals(sourceName)&&
						tmpEntity.getSourceType().equals(sourceType)))
				{
					entity = tmpEntity;
					break;
				}		
			}
		}
		
		if(entity==null)
			IWSSUtil.UI_err_println("This sourceName is not supported:"+sourceName);
		
		return entity;
	}
	
	/**
	 * Serializes a template's rules into a standalone template element and returns it as a UTF-8
	 * string without an XML declaration. The shape matches what parseTemplateXml reads.
	 */
	public static String constructXML(ComplianceTemplate template)throws Exception{
		String contentXML = "";
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		final String FEATURE = "http://xml.org/sax/features/external-general-entities";
		factory.setFeature(FEATURE, false);
		final String FEATURE1 = "http://xml.org/sax/features/external-parameter-entities";
		factory.setFeature(FEATURE1, false);
		final String FEATURE2 = "http://apache.org/xml/features/disallow-doctype-decl";
		factory.setFeature(FEATURE2,true);
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer = transFactory.newTransformer();
		
		Document doc = builder.newDocument();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		Element tElement = doc.createElement("template");
		tElement.setAttribute("name", template.getGlobalName()+"");
		tElement.setAttribute("display_name", template.getDisplayName());
		tElement.setAttribute("description",template.getDescription());
		// Only builtin value 1 is written as pre-defined true; import maps true back to 1 and
		// anything else to 0.
		tElement.setAttribute("pre-defined", template.getBuiltin()==1 ? "true": "false");

		//rules
		for(int i=0;i<template.getRules().size();i++)
		{
			Element ruleElement = doc.createElement("matchRule");
			ComlianceTemplateRule ruleTemp = template.getRules().get(i);
			// Empty operations are omitted rather than written as empty attributes.
			if(!("".equals(ruleTemp.getOperation())))
				ruleElement.setAttribute("operation", ruleTemp.getOperation());
			tElement.appendChild(ruleElement);
			
			for(int j=0;j<ruleTemp.getEntity().size();j++)
			{
				ComplianceTemplateBuildingBlock blockTemp = ruleTemp.getEntity().get(j);
				Element blockElement = doc.createElement("buildingBlock");
				blockElement.setAttribute("sourceType", blockTemp.getSourceType());
				blockElement.setAttribute("sourceName", blockTemp.getSourceName());
				// Only entity blocks carry entityHits; keyword blocks are written without it.
				if(SOURCE_TYPE_ENTITY.equals(blockTemp.getSourceType()))
					blockElement.setAttribute("entityHits", blockTemp.getEntityHits()+"");
				if(!("".equals(blockTemp.getOperation())))
					blockElement.setAttribute("operation", blockTemp.getOperation());
				ruleElement.appendChild(blockElement);
			}
		}
		//build document from element
	    doc.appendChild(tElement); 
    	
		//transform the document to String and return
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		
		// The root element is transformed directly, which yields the template element alone as the
		// output string.
		transformer.transform(new DOMSource(tElement), 
				new StreamResult(bos));
		
		contentXML = bos.toString("UTF-8");	
		
		return contentXML;
	}
	
	/**
	 * Saves a template, first generating its XML from its rules if it has none. Table ID -1
	 * selects InsertTemplate; any other value selects UpdateTemplate keyed by global name. The
	 * result is true only when at least one row changed, and any exception gives false.
	 */
	public static boolean updateTemplateToDB(ComplianceTemplate template)
	{
		try {
			if(template.getXmlContent()==null||template.getXmlContent().equals(""))
				template.setXmlContent(constructXML(template));
			int result = 0;
			if(template.getTb_object_ID()==-1)
				result = JdbcHelper.updateForDlp("InsertTemplate", template.getGlobalName(),
						JdbcHelper.Convert8859String(template.getDisplayName(), false), 
						new Integer(template.getBuiltin()),
						JdbcHelper.Convert8859String(template.getDescription(), false),
						template.getXmlContent());
			else
				result = JdbcHelper.updateForDlp("UpdateTemplate",
						JdbcHelper.Convert8859String(template.getDisplayName(), false), 
						JdbcHelper.Convert8859String(template.getDescription(), false),
						template.getXmlContent(), template.getGlobalName());
			
			if(result>0)
				return true;
			else 
			{
				IWSSUtil.UI_err_println("insert or update compliance template to db failed.");
				return false;
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("insertor update compliance template to db failed.");
			return false;
		}
	}
	
	/**
	 * Inserts the asset when its object ID is -1 and otherwise updates the row keyed by its ID;
	 * true means at least one row changed.
	 */
	public static boolean updateDAToDB(Digitalasset da)
	{
		try {

			int result = 0;
			if(da.get_da_object_ID()==-1)
				result = JdbcHelper.updateForDlp("InsertDA", da.getID(),da.getDisplayName(), 
						new Integer(da.getGroup()),
						new Integer(da.getBuiltin()),
						da.getDescription());
			else
				result = JdbcHelper.updateForDlp("UpdateDA", da.getDisplayName(), 
						new Integer(da.getGroup()),
						new Integer(da.getBuiltin()),
						da.getDescription(), da.getID());
			
			if(result>0){
				return true;
		}
			else 
			{
				IWSSUtil.UI_err_println("insert or update compliance template to db failed.");
				return false;
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("insertor update compliance template to db failed.");
			return false;
		}
	}
	
	/**
	 * Overwrites the asset's definition file, named by its ID, under FILE_PATH. Names that resolve
	 * outside that directory are logged and skipped, and write errors are only printed.
	 */
	public static void updateDAToFile(Digitalasset da){
		String filename = da.getID();
		BufferedWriter bw;	
		try {
			File file = assetFile(filename);
			if (file == null)
			{
				IWSSUtil.UI_err_println("Invalid digital asset file name:" + filename);
				return;
			}
			// The writer uses the platform default charset, not an explicit UTF-8.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			bw.write(da.getDefinition());
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a name to a file directly under or below FILE_PATH, or returns null. Both paths are
	 * made canonical before comparing, so "../other" resolves outside the base and gives null. A
	 * name that resolves to the base itself, such as ".", also gives null because the prefix check
	 * requires the trailing separator.
	 */
	private static File assetFile(String name) throws IOException
	{
		if (name == null)
			return null;
		File base = new File(FILE_PATH).getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator))
			return null;
		return file;
	}
	
	/**
	 * Deletes the template with this global name; true when at least one row was removed.
	 */
	public static boolean deleteTemplateByGlobalName(String id) throws Exception
	{
		try {		
			int result = 0;
			result = JdbcHelper.updateForDlp("DeleteTemplate",id);
			if(result>0)
				return true;
			else 
			{
				IWSSUtil.UI_err_println("delete compliance template from db failed.");
				return false;
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("delete compliance template from db failed.");
			return false;
		}
	}
	
	/**
	 * Reports whether any template already uses this display name. The name goes through the same
	 * Convert8859String conversion used when storing, so the comparison matches stored values.
	 */
	public static boolean displayNameExisted(String displayName)
	{
		ResultSet rset = null;
		try {
	        rset = JdbcHelper.queryForDlp("GetTemplateByDisplayName", JdbcHelper.Convert8859String(displayName, false));

			if(rset.next())
			{	 
				IWSSUtil.UI_out_println("Get template by DisplayName from tb_dlp_templates tmpl_id="+rset.getString("tmpl_id"));
				return true;
			}
			else
				return false;
		} catch (SQLException e) {
		
			IWSSUtil.UI_err_println("Exception happened when get template by DisplayName from tb_dlp_templates");
			return false;
		}		
		finally
		{
			JdbcHelper.closeResultSet(rset);
		}
	}
	
	/********************************
	 * return value:   -1 (error);  0(successful);  1(file name is blank or file is empty);  2(file is too large);
	 ********************************/
	public static int writedownUploadFile(FormFile file, String pathname)
	{
		// Returns the codes listed above; the uploaded content is copied into pathname in 64-byte
		// chunks.
		OutputStream bos = null;
		byte buffer[] = new byte[64];
		IWSSUtil.UI_out_println("Enter writedownUploadFile() in Utility.java, pathname="+ pathname);
		IWSSUtil.UI_out_println("Content type=" + file.getContentType());
		IWSSUtil.UI_out_println("File name=" + file.getFileName());
		IWSSUtil.UI_out_println("File size=" + file.getFileSize());
		// A blank name or zero-byte upload is rejected before anything is written.
		if((file.getFileName().trim()).length() == 0 || (file.getFileSize()==0))
			return 1;
		int addrListImportFileLimit = 0;
		// The limit comes from the message bundle and is parsed outside the try block, so a
		// missing or non-numeric value throws NumberFormatException to the caller. A value of 0
		// falls back to 10485760 bytes, which is 10 × 1024 × 1024.
		addrListImportFileLimit = Integer.parseInt(dlpMessage.getMessage("dlp.importFile.sizeLimit"));
		if(addrListImportFileLimit == 0)
			addrListImportFileLimit = 10485760;
		if(file.getFileSize() > addrListImportFileLimit)
			return 2;
		try 
		{
			bos = new FileOutputStream(pathname);
			InputStream stream = file.getInputStream();
			int bytesRead = 0;
			while((bytesRead = stream.read(buffer, 0, 64)) != -1)
			{
				bos.write(buffer, 0, bytesRead);
			}
			stream.close();
		} catch (Exception ex) {
			IWSSUtil.UI_out_println(ex.getMessage());
			return -1;
		} finally
		{
			try
			{
				if (bos != null)
					bos.close();
			} catch (IOException ex) {
				IWSSUtil.UI_out_println(ex.getMessage());
			}
		}
		
		return 0;
	}
	
	/**
	 * Maps a two-letter language code to the locale string used in the localization_language
	 * attribute, such as "ja" to "ja_JP"; other codes give "unknow", and a null code throws
	 * NullPointerException.
	 */
	public static String transfer(String lang){
		if (lang.equals("en"))
			return "en_US";
		else if (lang.equals("zh"))
			return "zh_CN";
		else if (lang.equals("ja"))
			return "ja_JP";
		else if (lang.equals("fr"))
			return "fr_FR";
		else if (lang.equals("de"))
			return "de_DE";
		else if (lang.equals("it"))
			return "it_IT";
		else if (lang.equals("ko"))
			return "ko_KR";    
		else
			return "unknow";
		
	}
	
	/**
	 * Imports an SAPolicy XML file. It checks the file's language against the installed one,
	 * writes every entity and dictionary asset to the database and to asset files, resets the
	 * entity cache, then parses each template and saves the ones that parse. Parsed templates go
	 * into successedTemplates and unparsable ones into failedTemplates. True means the file was
	 * processed, even if some templates failed; false means a language mismatch or an exception.
	 */
	public static boolean importTemplatesFromFileToDb(String fileName, Locale loc,ArrayList<ComplianceTemplate> failedTemplates,ArrayList<ComplianceTemplate> successedTemplates)
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			final String FEATURE = "http://xml.org/sax/features/external-general-entities";
			factory.setFeature(FEATURE, false);
			final String FEATURE1 = "http://xml.org/sax/features/external-parameter-entities";
			factory.setFeature(FEATURE1, false);
			final String FEATURE2 = "http://apache.org/xml/features/disallow-doctype-decl";
			factory.setFeature(FEATURE2,true);
			
			DocumentBuilder builder = factory.newDocumentBuilder();
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			Document doc = builder.parse(fileName);
			
			boolean ErrorFlag = false;
			NodeList templateList1;
			templateList1 = doc.getElementsByTagName("SAPolicy");
			// If the file has no SAPolicy element, item(0) is null and the next line throws, which
			// the outer catch turns into false.
			Element element1 = (Element) templateList1.item(0);
			String outLang = element1.getAttribute("localization_language");
			IWSSINI pini_temp = new IWSSINI(IWSSInfo.GetWorkPath() + "intscan.ini");
			String inLang = pini_temp.GetKeyValue("Common","lang");
			// The import stops before any write when the languages differ, e.g. a file marked
			// "en_US" on a system whose lang is "ja".
			if(!outLang.equals(transfer(inLang)))
				ErrorFlag = true;
			
			if(ErrorFlag)
				return false;
			
			ArrayList<Digitalasset> importedAsset = new ArrayList<Digitalasset>();
			
			NodeList templateList;
			// Entity elements become group-1 assets whose definition is the serialized element
			// itself.
			templateList = doc.getElementsByTagName("entity");
			for(int i=0;i<templateList.getLength();i++)
			{
				Element element = (Element) templateList.item(i);
				
				Digitalasset da = new Digitalasset();
				da.setID(element.getAttribute("name"));
				da.setDisplayName(element.getAttribute("display_name"));
				da.setDescription(element.getAttribute("description"));
				if(element.getAttribute("pre-defined").equals("true"))
					da.setBuiltin(1);
				else
					da.setBuiltin(0);
				da.setGroup(1);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.transform(new DOMSource(element), 
						new StreamResult(bos));
				da.setDefinition( bos.toString("UTF-8"));
				importedAsset.add(da);	
			}

			// Dictionary elements are handled the same way but stored as group 0.
			templateList = doc.getElementsByTagName("dictionary");
			for(int i=0;i<templateList.getLength();i++)
			{
				Element element = (Element) templateList.item(i);
				
				Digitalasset da = new Digitalasset();
				da.setID(element.getAttribute("name"));
				da.setDisplayName(element.getAttribute("display_name"));
				da.setDescription(element.getAttribute("description"));
				if(element.getAttribute("pre-defined").equals("true"))
					da.setBuiltin(1);
				else
					da.setBuiltin(0);
				da.setGroup(0);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.transform(new DOMSource(element), 
						new StreamResult(bos));
				da.setDefinition(bos.toString("UTF-8"));
				importedAsset.add(da);	
			}
			
			
			// Imported assets whose ID is already stored get object ID 0, so updateDAToDB updates
			// them; the others keep the ID from their constructor, and updateDAToDB inserts only
			// when that ID is -1.
			ArrayList<Digitalasset> existingAssetList = getDA();
			ArrayList<Digitalasset> newAssetList = new ArrayList<Digitalasset>();
			for(int i=0;i<importedAsset.size();i++)
			{
				Digitalasset da = importedAsset.get(i);
				
				Digitalasset findDa = null;
				for(int j=0;j<existingAssetList.size();j++)
				{
					if(da.getID().equals(existingAssetList.get(j).getID()))
					{
						findDa = existingAssetList.get(j);
						break;
					}
				}
				
				if(findDa!=null)
				{
						da.set_da_object_ID(0);
				}
				
				newAssetList.add(da);
			}
			
			// Results of the database and file writes are not checked, so a failed asset does not
			// stop the import.
			for(int i=0;i<newAssetList.size();i++)
			{
				Digitalasset da = newAssetList.get(i);
				updateDAToDB(da);
				updateDAToFile(da);
			}
			
			// the entity/keyword cache is rebuilt on next use so the imported assets are found
			supportedEntityKeywordList = null;
			
			// Assets are stored and the cache cleared before templates are parsed, so blocks that
			// refer to newly imported entities or keywords can resolve.
			templateList = doc.getElementsByTagName("template");
			ArrayList<ComplianceTemplate> importedList = new ArrayList<ComplianceTemplate>();
			for(int i=0;i<templateList.getLength();i++)
			{
				Element element = (Element) templateList.item(i);
				ComplianceTemplate template = new ComplianceTemplate();
				
				// The UTF-8 bytes of the attribute are reread as ISO-8859-1, one character per
				// byte, so a two-byte UTF-8 character becomes two characters.
				String displayName=new String(element.getAttribute("display_name").getBytes("utf-8"),"ISO-8859-1");
				template.setGlobalName(element.getAttribute("name"));
				template.setDisplayName(displayName);
				String des = new String(element.getAttribute("description").getBytes("utf-8"), "ISO-8859-1");
				template.setDescription(des);
				if(element.getAttribute("pre-defined").equals("true"))
					template.setBuiltin(1);
				else
					template.setBuiltin(0);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.transform(new DOMSource(element), 
						new StreamResult(bos));
				template.setXmlContent(bos.toString("UTF-8"));
				
				importedList.add(template);
			}
			
			
			
			
			ArrayList<ComplianceTemplate> existingList= getComplianceTemplates();
			ArrayList<ComplianceTemplate> newList = new ArrayList<ComplianceTemplate>();
			for(int i=0;i<importedList.size();i++)
			{
				ComplianceTemplate tempTemplate = importedList.get(i);
				
				ComplianceTemplate findTemplate = null;
				for(int j=0;j<existingList.size();j++)
				{
					if(tempTemplate.getGlobalName().equals(existingList.get(j).getGlobalName()))
					{
						findTemplate = existingList.get(j);
						break;
					}
				}
				
				// Both branches parse the template and rebuild its XML from the parsed rules.
				// Templates not yet stored are also forced to non-built-in.
				if(findTemplate!=null)
				{
					if(parseTemplateXml(tempTemplate, loc)){
						tempTemplate.setGlobalName(findTemplate.getGlobalName());
						tempTemplate.setXmlContent(constructXML(tempTemplate));
						successedTemplates.add(tempTemplate);
						newList.add(tempTemplate);
					}else
					{
						IWSSUtil.UI_out_println("failed to parse the content, cannot import the template:"+tempTemplate.getDisplayName());
						failedTemplates.add(tempTemplate);
					}
				}
				else
				{
					if(parseTemplateXml(tempTemplate, loc)){
						// built-in still is 1, change to 0
						tempTemplate.setBuiltin(0);
						tempTemplate.setGlobalName(tempTemplate.getGlobalName());
						tempTemplate.setXmlContent(constructXML(tempTemplate));
						successedTemplates.add(tempTemplate);
						newList.add(tempTemplate);
					}else
					{
						IWSSUtil.UI_out_println("failed to parse the content, cannot import the template:"+tempTemplate.getDisplayName());
						failedTemplates.add(tempTemplate);
					}
				}
				
			}
				
			// Each saved template's table ID is looked up again: 1 for a global name already
			// stored, giving an update, and -1 otherwise, giving an insert. Save failures are not
			// reported.
			for(int i=0;i<newList.size();i++)
			{
				ComplianceTemplate newTemplate = newList.get(i);
				int tb_id = getTableIdByGlobalName(newTemplate.getGlobalName());
				newTemplate.setTb_object_ID(tb_id);
				updateTemplateToDB(newTemplate);
			}
			
			
			return true;
		} catch(Exception e)
		{
			IWSSUtil.UI_out_println("importTemplatesFromFileToDb got exception:"+e);
			return false;
		}
	}
	
	/**
	 * Reloads all templates and returns the table ID of the one with this global name, or -1 if
	 * none has it. Since loaded templates always carry 1, the result is only ever 1 or -1.
	 */
	public static int getTableIdByGlobalName(String templateGlobalName) throws Exception
	{
		ArrayList<ComplianceTemplate> templates = getComplianceTemplates();
		for(int i=0;i<templates.size();i++)
		{
			if(templateGlobalName.equals(templates.get(i).getGlobalName()))
				return templates.get(i).getTb_object_ID();
		}
		return -1;		
	}
	
	/**
	 * Writes an SAPolicy export of the named templates to fileName, replacing any existing file.
	 * The file holds a complianceTemplates element and then a digitalAssets section built from the
	 * asset files those templates reference. It returns true on completion; errors propagate as
	 * exceptions after the writer is closed.
	 */
	public static boolean createXMLFile(String[] templates,String fileName,Locale locale) throws Exception
	{

		OutputStream outS=new FileOutputStream(fileName,false);
		PrintWriter out=new PrintWriter(outS,true);
		try {

		IWSSINI dsc = new IWSSINI(IWSSInfo.GetDlp_Dsc());
		// The version comes from the DSC configuration and the language from intscan.ini, passed
		// through transfer so that the import's language check can compare them.
		String version = dsc.GetKeyValue("Scan-configuration", "template_version");
		IWSSINI pini_temp = new IWSSINI(IWSSInfo.GetWorkPath() + "intscan.ini");
		String lang = pini_temp.GetKeyValue("Common", "lang");
		StreamResult streamResult = new StreamResult(out);
        SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        TransformerHandler handler = tf.newTransformerHandler();
        Transformer serializer = handler.getTransformer();
        serializer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
        serializer.setOutputProperty(OutputKeys.INDENT,"no");
        handler.setResult(streamResult);
        handler.startDocument();
        AttributesImpl attr = new AttributesImpl();  
        attr.addAttribute("","","template_version","",version);
        attr.addAttribute("","","localization_language","",transfer(lang));
        handler.startElement("", "", "SAPolicy", attr);    
        attr = new AttributesImpl();
        attr.addAttribute("","","command","","overwrite");
        handler.startElement("", "", "complianceTemplates", attr);
        
        Set<String> entitySet=new HashSet<String>();
        Set<String> keywordSet=new HashSet<String>();
        for(int i=0;i<templates.length;i++)
		{
        	String globalName = templates[i];
        	
        	// The given name's ISO-8859-1 bytes are decoded as UTF-8 to query GetGlobalName. When
        	// a row is found its tmpl_id replaces the name; otherwise the name is used as given.
        	ResultSet result = JdbcHelper.query("GetGlobalName", new String(globalName.getBytes("ISO-8859-1"),"utf-8"));
        	try {
				if(result.next()){
					globalName = result.getString("tmpl_id");	
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
        	
			// getTemplateByID parses the rules that are written below, so each building block here
			// is one that resolved against the cache.
			ComplianceTemplate currTemplate = getTemplateByID(globalName,locale);
			attr = new AttributesImpl();
	        attr.addAttribute("","","name","",currTemplate.getGlobalName());
	        attr.addAttribute("","","display_name","",currTemplate.getDisplayName());
	        attr.addAttribute("","","description","",currTemplate.getDescription());
	        attr.addAttribute("","","pre-defined","",currTemplate.getBuiltin()==1 ? "true": "false");
	        handler.startElement("", "", "template", attr);   
	        
	        //rules
			for(int j=0;j<currTemplate.getRules().size();j++)
			{
				ComlianceTemplateRule ruleTemp = currTemplate.getRules().get(j);
				attr = new AttributesImpl();
				if(!("".equals(ruleTemp.getOperation())))
					attr.addAttribute("","","operation","",ruleTemp.getOperation());
				handler.startElement("", "", "matchRule", attr);
				
				for(int k=0;k<ruleTemp.getEntity().size();k++)
				{
					ComplianceTemplateBuildingBlock blockTemp = ruleTemp.getEntity().get(k);
			        attr = new AttributesImpl();
			        attr.addAttribute("","","sourceType","",blockTemp.getSourceType());
			        attr.addAttribute("","","sourceName","",blockTemp.getSourceName());
			        // Every referenced source name is collected once per type, so an entity used
			        // by several templates is exported only once.
			        if(blockTemp.getSourceType().equals(SOURCE_TYPE_ENTITY))
			        	entitySet.add(blockTemp.getSourceName());
			        else 
			        	keywordSet.add(blockTemp.getSourceName());
			        if(SOURCE_TYPE_ENTITY.equals(blockTemp.getSourceType()))
				        attr.addAttribute("","","entityHits","",blockTemp.getEntityHits()+"");
			        if(!("".equals(blockTemp.getOperation())))
				        attr.addAttribute("","","operation","",blockTemp.getOperation());
			        handler.startElement("", "", "buildingBlock", attr); 
			        handler.endElement("", "", "buildingBlock");
				}
				handler.endElement("", "", "matchRule");
			}
			handler.endElement("", "", "template");   
		}
        handler.endElement("", "", "complianceTemplates");
        
        // digital asset definitions are copied verbatim from their files
        out.println("<digitalAssets command=\"overwrite\">");
        String def=null;
        // HashSet order is unspecified, so entity files appear in no fixed order.
        Iterator it=entitySet.iterator();
        while(it.hasNext())
        {
        	String test=it.next().toString();
        	File defFile = assetFile(test);
        	// A source name that resolves outside FILE_PATH aborts the export with
        	// FileNotFoundException; a missing file does too, through FileReader.
        	if (defFile == null)
        		throw new FileNotFoundException("Invalid digital asset file name:" + test);
        	FileReader in = new FileReader(defFile);
        	BufferedReader rd=new BufferedReader(in);
        	while((def=rd.readLine())!=null)
        		out.println(def);        
        	rd.close();
        }
        // Keyword files follow all entity files and are copied the same way.
        Iterator it1=keywordSet.iterator();
        while(it1.hasNext())
        {
        	String test=it1.next().toString();
        	File defFile = assetFile(test);
        	if (defFile == null)
        		throw new FileNotFoundException("Invalid digital asset file name:" + test);
        	FileReader in = new FileReader(defFile);
        	BufferedReader rd=new BufferedReader(in);
        	while((def=rd.readLine())!=null)
        		out.println(def);   
        	rd.close();
        }
        out.println("</digitalAssets>");
        handler.endElement("", "", "SAPolicy");  
        handler.endDocument();  
		} finally {
			out.close();
		}
        
		
		return true;
	}
	
	  /**
	   * Returns the directory part of a path including the last slash, e.g. "a/b/c.txt" gives
	   * "a/b/". A path with no slash is returned unchanged.
	   */
	  private static String path(String pathname)  
	    {  
	        int index;  
	  
	        if ((index = pathname.lastIndexOf('/')) == -1)  
	            return pathname;  
	        else  
	            return pathname.substring(0, index + 1);  
	    }  

    /**
     * Copies src to des, the destination coming first, creating the destination's parent
     * directories when they do not exist. It copies in 512-byte chunks and returns false if the
     * directories cannot be created or an IOException occurs.
     */
    public static boolean copyFile(String des, String src) 
    {
    	IWSSUtil.UI_out_println("Enter copyFile() in Utility.java, des="+ des + ", src=" + src);
        FileInputStream fis = null;  
        FileOutputStream fos = null;  
      
        try {  
        	// The directory is taken from des with path(), which only splits on '/'.
        	File path = new File(path(des));
        	if (!path.exists())
        	{
        		IWSSUtil.UI_out_println("Path " + path.toString() + " does not exist, create it.");
        		if (path.mkdirs() == false)
        		{
        			IWSSUtil.UI_out_println("Create directory "+ path.toString() + " failed.");
        			return false;
        		}
        	}
            File in = new File(src);  
            fis = new FileInputStream(in);  
            File out = new File(des);  
            
            fos = new FileOutputStream(out);  
            byte[] buf = new byte[512];  
            int i = 0;  
            // A read of -1 marks the end of the source; each chunk writes only the bytes actually
            // read.
            while ((i = fis.read(buf)) != -1) {  
                fos.write(buf, 0, i);  
            }  
        } 
        catch (IOException e) {
        	IWSSUtil.UI_err_println(e.getMessage());
			return false;
        }
		finally {  
            // Both streams are closed whether or not the copy succeeded; a close error is only
            // logged and does not change the return value.
            try {  
                if (fis != null) 
                    fis.close();  
                if (fos != null)
                    fos.close();  
            } catch (IOException e) {  
            	IWSSUtil.UI_err_println(e.getMessage());
            }  
        }	
		
        return true;
    } 
}
