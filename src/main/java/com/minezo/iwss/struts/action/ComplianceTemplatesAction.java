package com.minezo.iwss.struts.action;

import com.minezo.iwss.compliancetemplate.model.ComlianceTemplateRule;
import com.minezo.iwss.compliancetemplate.model.ComplianceTemplate;
import com.minezo.iwss.compliancetemplate.model.ComplianceTemplateBuildingBlock;
import com.minezo.iwss.compliancetemplate.model.ComplianceTemplateEntity;
import com.minezo.iwss.compliancetemplate.model.ComplianceTemplateInterface;
import com.minezo.iwss.compliancetemplate.model.ComplianceTemplateList;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.MessageResources;

/**
 * Struts action for the DLP compliance template pages. List, detail, lookup lists and import
 * errors are kept in the HTTP session, under keys that all begin with "dlp".
 */
public class ComplianceTemplatesAction extends DispatchAction {
	/**
	 * The resource bundle that every errorMsg text in this action comes from.
	 */
	private static MessageResources dlpMessage = MessageResources.getMessageResources("iwsvaComplianceTemplate");
		
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
	    // The action mapping's parameter value itself is the command, not a request parameter. It
	    // is compared case-insensitively.
	    String parameter = mapping.getParameter();
	    
	    if(parameter.equalsIgnoreCase("init")){
            return init(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("initEdit")){
            return initEdit(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("initAdd")){
            return initAdd(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("addOrEdit")){
            return addOrEdit(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("delete")){
            return delete(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("copy")){
            return copy(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("import")){
            return importTemplates(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("export")){
            return exportTemplates(mapping,form,request,response);
        }else if(parameter.equalsIgnoreCase("pageNum")){
            return pageNum(mapping, form, request, response);
        }else if(parameter.equalsIgnoreCase("nextPage")){
            return nextPage(mapping, form, request, response);
        }else if(parameter.equalsIgnoreCase("prevPage")){
            return prevPage(mapping, form, request, response);
        }else if(parameter.equalsIgnoreCase("lastPage")){
            return lastPage(mapping, form, request, response);
        }else if(parameter.equalsIgnoreCase("firstPage")){
            return firstPage(mapping, form, request, response);
        }else if(parameter.equalsIgnoreCase("pageSize")){
            return pageSize(mapping, form, request, response);
        }
	    
		// An unrecognised command does nothing and forwards to "success".
		return mapping.findForward("success");
	}
	
	public ActionForward init(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		IWSSUtil.UI_out_println("Enter init() in ComplianceTemplatesAction.");

        //get the template list from session, create it if not exists
        ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request, "dlpTemplateList");
        if( templateList==null )
        {
            // With no HTTP session, setSessionObject stores nothing and this list lasts only for
            // this request.
            templateList = new ComplianceTemplateList();
            setSessionObject(request, "dlpTemplateList", templateList);
        }
        
        ArrayList<ComplianceTemplate> allTemplates = ComplianceTemplateInterface.getComplianceTemplates();
        // The list is re-read from the DB on each visit, so it reflects changes made by other
        // sessions.
        templateList.setTemplateList(allTemplates);
        
        //Get the page size and page num to set to the pagination tag.
        ((DynaActionForm) form).set("numPerPage", templateList.getPageSize());
        ((DynaActionForm) form).set("pageNum", templateList.getPageNum());
        
        // The import page forwards here with checkImportError so the names stored by
        // importTemplates are shown. The session entry is cleared either way, so the message
        // appears at most once.
        String type = request.getParameter("checkImportError");
        //if there is the "checkImportError" in request, then check whether there are templates which are not accepted.
        if (type != null && !type.isEmpty()) {
        	//get the not imported template list which is saved in session when perform import operation.
        	String notImportedTemplate = (String) getSessionObject(request, "dlpNotImportedTemplateList");
        	//if the session is not null, get it and set into request to show out the error message in jsp page
        	if (notImportedTemplate != null && !notImportedTemplate.isEmpty()) {
        		request.setAttribute("errorMsg", dlpMessage.getMessage(getLocale(request), "errors.policy.compliance.import.unsupportedEntity",notImportedTemplate));
        	}
        }
        
        //anyway, clear the session variable before return.
        removeSessionObject(request, "dlpNotImportedTemplateList");

		return mapping.findForward("success");
	}

	public ActionForward initEdit(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {

	    String id = request.getParameter("id");

		IWSSUtil.UI_out_println("Enter initEdit() in ComplianceTemplatesAction.");
		
		//init supported Entity and Keyword, save in session, don't need to get it again when enter add or edit page.
		initSupportedEntityKeywordList(request);
		
		//get the template which is going to be modified by template id.
		ComplianceTemplate currTemplate = ComplianceTemplateInterface.getTemplateByID(id, getLocale(request));
		//save the template in session
		setSessionObject(request,"dlpTemplateDetail",currTemplate);

		return mapping.findForward("success");
	}

	public ActionForward initAdd(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		IWSSUtil.UI_out_println("Enter initAdd() in ComplianceTemplatesAction.");
		
		//new an empty template
		ComplianceTemplate currTemplate = new ComplianceTemplate();
		//set the builtin property for new add template
		currTemplate.setBuiltin(0);
		
		//init supported Entity and Keyword, save in session, don't need to get it again in edit page.
		initSupportedEntityKeywordList(request);
		
		//save the template in session object
		removeSessionObject(request,"dlpTemplateDetail");
		setSessionObject(request,"dlpTemplateDetail",currTemplate);

		return mapping.findForward("success");
	}

	public ActionForward addOrEdit(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		IWSSUtil.UI_out_println("Enter addorEdit() in ComplianceTemplatesAction.");
		
		//get the parameters from request by parameter name
		String templateName = request.getParameter("TemplateName");
		String templateDesc = request.getParameter("TemplateDescription");
		String[] rules = request.getParameterValues("lstContent");
		String[] operations = request.getParameterValues("lstSelectedRelation");
		if (rules == null) rules = new String[0];
		if (operations == null) operations = new String[0];
		
		// rules and operations are parallel arrays: operations[i] is read for rules[i], so their
		// lengths must match.
		if (null == templateName || null == templateDesc || rules.length != operations.length) {
		    IWSSUtil.UI_err_println("Add one compliance template failed.Get parameters failed in ComplianceTemplatesAction.");
			return mapping.findForward("failure");
		}
		
		//get the template object from session.
		ComplianceTemplate currTemplate = (ComplianceTemplate)getSessionObject(request,"dlpTemplateDetail");
		//update the template properties
		currTemplate.setDisplayName(templateName.trim());
		// The name is trimmed but the description is stored as submitted.
		currTemplate.setDescription(templateDesc);
		
		//check whether the template is a new add one
		if(currTemplate.getTb_object_ID() == -1){
			//if it is a new add template, set it's builtin property to false.
			//builtin value 0 is false.
			currTemplate.setBuiltin(0);
			
			//generate a random UUID String, set as it's globalName
			String globalName = UUID.randomUUID().toString();
			// Only a template with ID -1 is new and gets a fresh random global name. Edited
			// templates keep their existing one, so references by global name stay valid.
			currTemplate.setGlobalName(globalName);
		}
		
		//reset the rules with a new empty list
		currTemplate.setRules(new ArrayList<ComlianceTemplateRule>());
		//init the block, relation in rules.
		for (int i=0;i<rules.length;i++){
			//new an empty rule.
			ComlianceTemplateRule newRule = new ComlianceTemplateRule();
			//split the rule by "AND"
			String[] sTemp = rules[i].trim().split("AND(?=\\s*[PK]:)");
			
			//for each blocks in this rule 
			for(int j=0;j<sTemp.length;j++){
				//split the block by "OR"
				String[] ssTemp = sTemp[j].trim().split("OR(?=\\s*[PK]:)");
				
				//for each entity in this block
				for(int k=0;k<ssTemp.length;k++) {
					//new an empty block
					ComplianceTemplateBuildingBlock block = new ComplianceTemplateBuildingBlock(getLocale(request));
					
					//split the entity or keyword with ":"
					String[] sssTemp = ssTemp[k].trim().split(":");
					
					//check whether it is an entity or keyword. "P" is entity, "K" is keyword.
					if("P".equals(sssTemp[0])){
						//if it is an entity, split the entity's name and hits num by "("
						String[] s = sssTemp[1].split("\\(");
						
						//get the entity's based on "sourceName" and "sourceType"
						block.setEntity(ComplianceTemplateInterface.getEntityBySourceNameAndType(s[0].trim(), "ENTITY", getLocale(request)));
						
						//get entity hits
						String[] hitsTemp = s[1].split("\\)");
						// A hit count that is not an integer throws NumberFormatException, which
						// leaves this action with no forward chosen.
						block.setEntityHits(Integer.parseInt(hitsTemp[0].trim()));
					}
					
					// An item whose prefix is neither "P" nor "K" still adds a block, but that
					// block has no entity set.
					if("K".equals(sssTemp[0])){
						//if it is an keyword, get the keyword's based on "sourceName" and "sourceType"
						block.setEntity(ComplianceTemplateInterface.getEntityBySourceNameAndType(sssTemp[1].trim(), "KEYWORD", getLocale(request)));
					}
					
					// Worked example: "P:A(2) OR P:B(1) AND K:C" splits into blocks "P:A(2) OR
					// P:B(1)" and "K:C". A gets "" (first of the rule), B gets "OR", and C gets
					// "AND" as the first entity of the second block.
					if(k==0){//the first entity of a block is joined with "AND"
						block.setOperation("AND");
					}else{//the other entities of a block are joined with "OR"
						block.setOperation("OR");
					}
					
					//the very first entity of the rule has no operation.
					if(k==0 && j==0){
						// This overrides the "AND" set just above, so every rule starts with an
						// operation-less entity.
						block.setOperation("");
					}


					//add the block to the rule
					newRule.getEntity().add(block);
				}
			}
			
			//set the operation of this rule unless it is "SKIP".
			if(!operations[i].equals("SKIP")){
				// "SKIP" leaves the rule operation at whatever the new ComlianceTemplateRule
				// starts with.
				newRule.setOperation(operations[i]);
			}
			
			//add this rule to template's rule list
			currTemplate.getRules().add(newRule);
		}
		
		//construct the xml content for the template before write to DB, 
		currTemplate.setXmlContent(ComplianceTemplateInterface.constructXML(currTemplate));
		//write to DB
		if(ComplianceTemplateInterface.updateTemplateToDB(currTemplate))
		{
			//ok, and write one audit log
			AuditTrailLogger.getInstance().log(request,"Add DLP Template, name: "+JdbcHelper.Convert8859String(currTemplate.getDisplayName()) );
			// Both outcomes forward to "success". A failed write is only signalled by errorMsg in
			// the request.
			return mapping.findForward("success");
		}
		else
		{
		    request.setAttribute("errorMsg", dlpMessage.getMessage(getLocale(request),"erroes.policy.compliance.dlp_template_no_template_added" ));
			return mapping.findForward("success");
		}
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		IWSSUtil.UI_out_println("Enter delete() in ComplianceTemplatesAction.");
		
		//get the delete Template name from request based on parameter "selectedTemplates"
		String templateNames[] = request.getParameterValues("selectedTemplates");
		//no template is selected
		if (templateNames == null || templateNames.length == 0 ) {
		    IWSSUtil.UI_err_println("Delete compliance templates failed.Get parameters failed in ComplianceTemplatesAction.");
			return mapping.findForward("failure");
		}
		
		//get the current template list
		ArrayList<ComplianceTemplate> allTemplates = ComplianceTemplateInterface.getComplianceTemplates();
		
		//String buffer is to save the built-in templates.
		StringBuffer strBuf = new StringBuffer();
		boolean deleted = false;
		
		for(int i=0; i<templateNames.length; i++){
			//get the current template
			ComplianceTemplate template = getTemplateByGlobalName(allTemplates, templateNames[i]);
			
			// Names that match no template are skipped silently.
			if (template != null) {
				//if the current template is a built-in template , save it's name to strBuf and continue next one.
				if (template.getBuiltin() == 1) {
					// Built-in templates (builtin 1) are never deleted. Their names are collected
					// for the error message instead.
					strBuf.append(template.getDisplayName());
					strBuf.append(",");
					continue;
				} 
				
				//If it is not a built-in one, directly delete it.
				if (ComplianceTemplateInterface.deleteTemplateByGlobalName(template.getGlobalName())) {
					// The local list is kept in step so the session list rebuilt below leaves out
					// deleted templates.
					allTemplates.remove(template);
					deleted = true;
					//Write one audit log
					AuditTrailLogger.getInstance().log(request, "Delate DLP Template, name: " + template.getGlobalName());
				}
			}
		}

		// The session list is refreshed here only when a built-in blocked part of the delete. The
		// success path leaves the refresh to whatever page it forwards to.
		if (strBuf.length() > 0) {
			//if there are built-in template selected for delete, we will show out error message.
	        //get the template list from session, create it if not exists
	        ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request, "dlpTemplateList");
	        if( templateList==null )
	        {
	            templateList = new ComplianceTemplateList();
	            setSessionObject(request, "dlpTemplateList", templateList);
	        }
	        
	        //refresh the list with the templates left after deleting, the built-in templates are kept.
	        templateList.setTemplateList(allTemplates);
	        
	        //Get the page size and page num to set to the pagination tag.
	        ((DynaActionForm) form).set("numPerPage", templateList.getPageSize());
	        ((DynaActionForm) form).set("pageNum", templateList.getPageNum());
	        
	        //remove the last char "," and escape the double quotes.
	        String strTmp = strBuf.substring(0, strBuf.length()-1).replaceAll("\"", "\\\\\"");
			// strTmp drops the trailing comma and puts a backslash before each double quote. For
			// example, A,B"C, becomes A,B\"C, so the names can sit inside a quoted string on the
			// page.
			request.setAttribute("errorMsg",
							dlpMessage.getMessage(getLocale(request), "errors.policy.compliance.common.referenced", strTmp));
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
		
	}

	public ActionForward copy(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		IWSSUtil.UI_out_println("Enter copy() in ComplianceTemplatesAction.");
		
		//get the copy Template name from request based on parameter "selectedTemplates"
		String templateNames[] = request.getParameterValues("selectedTemplates");
		//no template is selected
		if (templateNames == null || templateNames.length == 0 ) {
		    IWSSUtil.UI_err_println("Copy compliance templates failed.Get parameters failed in ComplianceTemplatesAction.");
			return mapping.findForward("failure");
		}
		
		for(int i=0; i<templateNames.length;i++){
			//get the current template
			String globalName = templateNames[i];
			//look up the template id by the submitted name, converted from "ISO-8859-1" to "utf-8".
			ResultSet result = JdbcHelper.query("GetGlobalName", new String(globalName.getBytes("ISO-8859-1"),"utf-8"));
		
			try {
				if (result.next()) {
					globalName = result.getString("tmpl_id");
				}
			} catch (SQLException e1) {
				// A query error is only printed, and the loop goes on with the submitted value as
				// the ID.
				e1.printStackTrace();
			}
		
			ComplianceTemplate newtemplate = ComplianceTemplateInterface.getTemplateByID(globalName, getLocale(request));
			//reset the builtin property as false
			newtemplate.setBuiltin(0);
			//reset the ID to -1 to mark it as a new template.
			newtemplate.setTb_object_ID(-1);
			//change the global name of this one
			String newGlobalName = UUID.randomUUID().toString();
			newtemplate.setGlobalName(newGlobalName);
			
			// The name is turned back into the ISO-8859-1 form stored in the DB, so the existence
			// check below compares like with like.
			String displayName = new String(newtemplate.getDisplayName().getBytes("utf-8"), "ISO-8859-1");
			
			//change the displayName of cloned one
			String newDisplayName = "";
			//need to reset the display name for above new template.
			//add the number which start from 1 after the display name.
			String copyOf = "Copy of";
			// Tries "Copy of Foo(1)", "Copy of Foo(2)", and so on, stopping at the first name not
			// already in the DB. There is no upper bound.
			for(int j=1; ;j++){
				newDisplayName = copyOf+" "+displayName+"("+j+")";
				if (ComplianceTemplateInterface.displayNameExisted(newDisplayName)) {
					continue;
				} else {
					//finally, break out.
					break;
				}
			}
			
			newtemplate.setDisplayName(newDisplayName);
			//encode the description to ISO-8859-1 for saving into DB.
			newtemplate.setDescription( new String(newtemplate.getDescription().getBytes("utf-8"), "ISO-8859-1") );
			
			//construct the xml content of the cloned template.
			newtemplate.setXmlContent(ComplianceTemplateInterface.constructXML(newtemplate));
			//write new one into DB.
			ComplianceTemplateInterface.updateTemplateToDB(newtemplate);
			//write one audit log
			AuditTrailLogger.getInstance().log(request, "Copy DLP Template, name: " + newtemplate.getDisplayName());
		}
		
		return mapping.findForward("success");
	}

	public ActionForward importTemplates(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		IWSSUtil.UI_out_println("Enter importTemplates() in ComplianceTemplatesAction.");
		//first, remove the session variable before begin import operation
		removeSessionObject(request, "dlpNotImportedTemplateList");
		
		FormFile formFile = (FormFile)((DynaActionForm) form).get("importFile");
		String upload_filename = "dlpTemplates.xml";
		
		if(formFile==null || formFile.getFileSize()==0)
		{
			IWSSUtil.UI_out_println("mapping.findForward(Constants.FAILURE_KEY)");
			return mapping.findForward("failure");
		}
		
		//write the upload into a temporary file outside the web application
		File upload_file;
		try {
			// createTempFile gives each upload a unique name, so concurrent imports do not
			// overwrite each other. The finally block deletes it on every path after this point.
			upload_file = File.createTempFile("dlpTemplates", ".xml");
		} catch (IOException e) {
			IWSSUtil.UI_out_println("failed to make temporary file for "+upload_filename);
			return mapping.findForward("failure");
		}
		String upload_filepath = upload_file.getPath();
		
		try {
			// A non-zero return means the upload could not be written out.
			if( ComplianceTemplateInterface.writedownUploadFile(formFile, upload_filepath) != 0 )
			{	
				IWSSUtil.UI_out_println("Utility.writedownUploadFile(formFile, "+upload_filepath+") != 0" );
				return mapping.findForward("failure");
			}
			
			//initialize the failedTemplates and successedTemplates arraylist
			ArrayList<ComplianceTemplate> failedTemplates = new ArrayList<ComplianceTemplate>(); 
			ArrayList<ComplianceTemplate> successedTemplates = new ArrayList<ComplianceTemplate>(); 
			//Import the xml file into DB
			if(!ComplianceTemplateInterface.importTemplatesFromFileToDb(upload_filepath, getLocale(request), failedTemplates, successedTemplates)){
				//if the import fails, display a warning message.
				request.setAttribute("errorMsg", dlpMessage.getMessage(getLocale(request), "errors.policy.compliance.import.invalidfilecontent"));
				IWSSUtil.UI_out_println("import compliance template failed");
				return mapping.findForward("failure");
			} else {
				// A partial import still counts as success. Names that were not imported are
				// joined with ", " (for example "A, B") and kept in session until init shows them
				// once.
				if (!failedTemplates.isEmpty()) {
					//some templates from the file are not imported.
					//we will store these template's name in session, because we will return to template list page.
					//name are split by ", "
					StringBuffer strBuf = new StringBuffer();
					for (int i=0; i<failedTemplates.size(); i++) {
						if (i>0) {
							strBuf.append(", ");
						}
						strBuf.append(failedTemplates.get(i).getDisplayName());
					}
					//save to session
					setSessionObject(request, "dlpNotImportedTemplateList", strBuf.toString());
				}
				if (!successedTemplates.isEmpty()) {
					//done, and write one audit log
					for (int i=0; i<successedTemplates.size(); i++) {
						ComplianceTemplate newTemplate = successedTemplates.get(i);
						AuditTrailLogger.getInstance().log(request, "Import DLP Template, name: " + newTemplate.getDisplayName());
					}
				}
				return mapping.findForward("success");
			}
		} finally {
			upload_file.delete();
		}
	}

	public ActionForward exportTemplates(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		IWSSUtil.UI_out_println("Enter exportTemplates() in ComplianceTemplatesAction.");
		
		//get the template's name which are going to be exported based on parameter 'selectedTemplates"
		String templateNames[] = request.getParameterValues("selectedTemplates");
		//no template is selected
		if( templateNames==null || templateNames.length == 0 ) 
		{
		    IWSSUtil.UI_err_println("exportTemplates failed.Get parameters failed in ComplianceTemplatesAction.");
			return mapping.findForward("failure");
		}
		
		String filename = File.createTempFile("ComplianceTemplates", ".xml").getPath();
		
		//create the xml file for exported template
		if(request!=null)
		{
		    try {
		        ComplianceTemplateInterface.createXMLFile(templateNames, filename, request.getLocale());
		    } catch (Exception e) {
		        new File(filename).delete();
		        throw e;
		    }
		}
		
        //check that the xml file has been created.
	    File exportFile = new File(filename);
	    if(!exportFile.isFile() || exportFile.length() == 0) {
	    	exportFile.delete();
	    	return mapping.findForward("failure");
	    }
	    
	    //write one audit log
	    AuditTrailLogger.getInstance().log(request, "Export DLP Templates" );

		//send the xml file content as an xml attachment.
	    response.setHeader("Content-disposition", "attachment; filename=ComplianceTemplates.xml"); 
	    response.setContentType("application/xml");
	    
	    // The file is copied in 4096-byte chunks. Only the input stream is closed here; the
	    // response stream is left to the container.
	    InputStream in = new FileInputStream(exportFile);
	    try {
	    	OutputStream out = response.getOutputStream();
	    	byte[] buf = new byte[4096];
	    	int len;
	    	while ((len = in.read(buf)) != -1) {
	    		out.write(buf, 0, len);
	    	}
	    	out.flush();
	    } finally {
	    	in.close();
	    	exportFile.delete();
	    }
		
	    // Returning null tells Struts the response has already been written, so no forward is
	    // rendered.
	    return null;
	}

	private ComplianceTemplate getTemplateByGlobalName(ArrayList<ComplianceTemplate> templateList, String globalName) {
		//check the template List and globalName is empty 
		if (templateList == null || globalName == null || globalName.isEmpty()) {
		    IWSSUtil.UI_err_println("getTemplateByGlobalName, templateList is null or globalName is null");
		    return null;
		}
		
		try {
			// The container decodes parameters as ISO-8859-1, so the bytes are re-read as UTF-8 to
			// recover non-Latin names. If that fails, the raw value is compared.
			globalName = new String(globalName.getBytes("ISO-8859-1"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for (int i=0; i<templateList.size();i++) {
		    // This matches on display name, not global name, because the list page submits display
		    // names. The first match wins; no match returns null.
		    if (templateList.get(i).getDisplayName().equals(globalName)) {
		    	return templateList.get(i);
		    }
		}
		
		return null;
	}
	
	//goto the input page
	public ActionForward pageNum(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
	    int num = ((Integer)((DynaActionForm) form).get("pageNum")).intValue();
	    ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request,"dlpTemplateList");
	    IWSSUtil.UI_out_println( "Enter pageNum() in DomainListAction, pageNum = "+num );
	    
	    //get current page num and total page num
	    int currentPageNum = templateList.getPageNum();
	    int totalPage = templateList.getTotalPage();
	    // The form already holds the requested number, so unlike the other paging actions only the
	    // session list is updated. Numbers above the total page count are ignored.
	    if (num != currentPageNum) {
	    	if (num <= totalPage) {
	    		templateList.setPageNum(num);
	    	}
	    }
	    
	    return mapping.findForward("success");
	}

	//forward page
   public ActionForward nextPage(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
	    IWSSUtil.UI_out_println( "Enter nextPage() in DomainListAction" );
	    ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request,"dlpTemplateList");
	    
	    //get current page num and total page num
	    int pageNum = templateList.getPageNum();
	    int totalPage = templateList.getTotalPage();
	    // Stays on the last page rather than going past it.
	    if (pageNum < totalPage ) {
	    	templateList.setPageNum(pageNum + 1 );
	    	((DynaActionForm) form).set("pageNum", pageNum + 1);
	    }
	    
	    return mapping.findForward("success");
	}

	//backward page
	public ActionForward prevPage(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		IWSSUtil.UI_out_println( "Enter prevPage() in DomainListAction" );
		ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request,"dlpTemplateList");
		
		//get current page num
		int pageNum = templateList.getPageNum();
		// Stays on page 1 rather than going below it.
		if (pageNum > 1 ) {
			templateList.setPageNum(pageNum - 1);
			((DynaActionForm) form).set("pageNum", pageNum - 1);
		}
		
		return mapping.findForward("success");
	}

	//last page
	public ActionForward lastPage(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		IWSSUtil.UI_out_println( "Enter lastPage() in DomainListAction" );
		ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request,"dlpTemplateList");
		
		//get current page num and total page num
		int pageNum = templateList.getPageNum();
		int totalPage = templateList.getTotalPage();
		if (pageNum != totalPage) {
			templateList.setPageNum(totalPage);
			((DynaActionForm) form).set("pageNum", totalPage);
		}
		
		return mapping.findForward("success");
	}

	//first page
	public ActionForward firstPage(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		IWSSUtil.UI_out_println( "Enter firstPage() in DomainListAction" );
		ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request,"dlpTemplateList");
		
		//get current page num.
		int pageNum = templateList.getPageNum();
		if (pageNum != 1) {
			templateList.setPageNum(1);
			((DynaActionForm) form).set("pageNum", 1);
		}
		
		return mapping.findForward("success");
	}

	//change page size
	public ActionForward pageSize(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		int pageSize = ((Integer)((DynaActionForm) form).get("numPerPage")).intValue();
		IWSSUtil.UI_out_println( "Enter pageSize() in DomainListAction., pageSize = "+pageSize );
		//get the template list from session
		ComplianceTemplateList templateList = (ComplianceTemplateList)getSessionObject(request,"dlpTemplateList");
		// After a size change the old page number may lie beyond the new total, so paging restarts
		// at 1.
		templateList.setPageSize(pageSize);
		//when change page size, need reset the page num to 1.
		templateList.setPageNum(1);
		//set the new page num to pagination tag.
		((DynaActionForm) form).set("pageNum",1);
		return mapping.findForward("success");
	}

	private boolean initSupportedEntityKeywordList(HttpServletRequest request){
        //get the supported entity/keyword list from session
		ArrayList<ComplianceTemplateEntity> supportedEntityList = (ArrayList<ComplianceTemplateEntity>)getSessionObject(request,"dlpSupportedEntityList");
		ArrayList<ComplianceTemplateEntity> supportedKeywordList = (ArrayList<ComplianceTemplateEntity>)getSessionObject(request,"dlpSupportedKeywordList");
		
		// The lists are cached per session. Both are reloaded if either one is missing or empty.
		if(supportedEntityList==null || supportedEntityList.isEmpty() || 
		   supportedKeywordList==null || supportedKeywordList.isEmpty())
		{
			ArrayList<ComplianceTemplateEntity> supportedEntityKeywordList = ComplianceTemplateInterface.getSupportedEntityKeywordList(getLocale(request));
		    if(supportedEntityKeywordList==null || supportedEntityKeywordList.isEmpty())
		    {
		    	IWSSUtil.UI_err_println("get empty supportedEntityKeywordList in initSupportedEntityKeywordList");
		    	// Returns false and caches nothing when the source list is empty, so the next call
		    	// tries again.
		    	return false;
		    }
		    
		    supportedEntityList = new ArrayList<ComplianceTemplateEntity>();
		    supportedKeywordList = new ArrayList<ComplianceTemplateEntity>();
		    ComplianceTemplateEntity tmpEntity = null;
		    
		    for(int i=0; i<supportedEntityKeywordList.size(); i++)
		    {
		    	tmpEntity = supportedEntityKeywordList.get(i);
		    	// Source types other than ENTITY and KEYWORD are logged and left out of both
		    	// lists.
		    	if(tmpEntity.getSourceType().equals("ENTITY"))
		    		supportedEntityList.add(tmpEntity);
		    	else if(tmpEntity.getSourceType().equals("KEYWORD"))
		    		supportedKeywordList.add(tmpEntity);
		    	else
		    		IWSSUtil.UI_err_println("get not supported sourceType in initSupportedEntityKeywordList:"+tmpEntity.getSourceType());
		    }
		    
		    //sort ascending
		    Collections.sort(supportedEntityList, new EntityComparator(1));
		    Collections.sort(supportedKeywordList, new EntityComparator(1));

		    //save in session, so don't get it again next time.
		    setSessionObject(request,"dlpSupportedEntityList",supportedEntityList);
		    setSessionObject(request,"dlpSupportedKeywordList",supportedKeywordList);
		}
		
		return true;
	}
	
	/**
	 * Entities with a null source name sort first. The rest are ordered by display name, ascending
	 * when orderType is 1 and reversed otherwise.
	 */
	private class EntityComparator implements Comparator<ComplianceTemplateEntity>
	{
	    private int orderType;

	    public EntityComparator(int order)
	    {
	        this.orderType = order;
	    }

	    public int compare(ComplianceTemplateEntity entity1, ComplianceTemplateEntity entity2){
	    	int compareResult = 0;
	    	
	        if (entity1.getSourceName() == null)
	        {
	            compareResult = -1;
	        }
	        else if (entity2.getSourceName() == null)
	        {
	            compareResult = 1;
	        }
	        else
	        {
	            compareResult = entity1.getSourceDisplayName().compareTo(entity2.getSourceDisplayName());
	        }
	        
	        //orderType 1 is ascending, otherwise descending
	        return orderType==1 ? compareResult : (-1 * compareResult);
	    }
	}
	
	private Object getSessionObject(HttpServletRequest request, String objName) {
		Object retObj=null;
		
		if( request!=null && objName!=null )
		{
			// getSession(false) never creates a session. Without one, this returns null.
			HttpSession session = request.getSession( false );
			if(session != null)
				retObj = session.getAttribute(objName);
		}
		return retObj;
	}
	
	private void setSessionObject(HttpServletRequest request,String name,Object obj) {
	    // A null obj is ignored rather than clearing the key, so use removeSessionObject to clear.
	    if((request!=null) && (obj!=null) && (name!=null) )
	    {
	        HttpSession session = request.getSession(false);
	        if( session!=null )
	        	session.setAttribute(name, obj);
	    }
	}
	
	private void removeSessionObject(HttpServletRequest request,String name) {
		if((request!=null) && (name!=null) )
	    {
	        // This never creates a session. With none, there is nothing to remove.
	        HttpSession session = request.getSession(false);
	        if( session!=null )
	        	session.removeAttribute(name);
	    }
	}
}
