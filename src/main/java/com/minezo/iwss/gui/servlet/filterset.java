/*
 * Handles form posts that manage the HTTP inspection filters held in the session's SDF object:
 * importing filters from an uploaded XML file, exporting selected filters as a download, and
 * deleting, adding or updating filters. Every request first passes a login check, then reads the
 * session SDF, changes its filter list in place and stores it back through UIPolicy.setSessionSDF,
 * optionally followed by a numbered DaemonAction. Multipart posts take the import path and return
 * early, while other posts dispatch on the op parameter. Export writes XML to the response; the
 * other paths end with a redirect to fromurl once isLocalUrl accepts it.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSMultiPartParser;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.inspection.BasicScanSetType;
import com.minezo.iwss.inspection.FilterMode;
import com.minezo.iwss.inspection.FilterType;
import com.minezo.iwss.inspection.HeaderOP;
import com.minezo.iwss.inspection.HeaderSetType;
import com.minezo.iwss.inspection.HeaderType;
import com.minezo.iwss.inspection.HostType;
import com.minezo.iwss.inspection.MethodType;
import com.minezo.iwss.inspection.ObjectFactory;
import com.minezo.iwss.inspection.PathType;
import com.minezo.iwss.inspection.QueryType;
import com.minezo.iwss.inspection.SDF;
import com.minezo.iwss.inspection.ScanSetType;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.UIPolicy;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.EncodingInfo;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.SAXException;

/**
 * Only POST does any work; doGet is empty, so every action has to be submitted by POST.
 */
public class filterset extends HttpServlet {
   
    public void init(ServletConfig config) throws ServletException {        
        super.init(config);
    }
    
    public void destroy(){

    }
   
    /**
     * Performs one filter action against the session SDF; every exception it throws is swallowed
     * by doPost, so a failure ends the response without the redirect.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException{

        // Any result other than 1 sends the browser to the logon page before the session SDF is
        // read or changed.
        if (Validation.CheckUser(request, response) != 1) { // check whether user did login
            response.sendRedirect("/logon.jsp");
            return;
        }       

        String fromurl = request.getParameter("fromurl");
        String op = request.getParameter("op");
        String listid = request.getParameter("listid");
	// All ops below mutate this one object and then store it back into the session, so changes are
	// only kept once setSessionSDF runs.
	SDF sdf = UIPolicy.getSessionSDF(request);
        
        String contenttype = request.getContentType();
        System.out.println("filterset:contenttype=" + contenttype);
        // For multipart bodies the parameters come from IWSSMultiPartParser instead of
        // request.getParameter, and only the import op is acted on; any other op in a multipart
        // post just removes temp files and redirects.
        if(contenttype != null && contenttype.contains("multipart/form-data"))
        {
		IWSSMultiPartParser multip = new IWSSMultiPartParser(request);
		op = multip.GetParameter("op");
		fromurl = multip.GetParameter("fromurl");
		System.out.println("filterset:fromurl=" + fromurl);
		System.out.println("filterset:op=" + op);
		// The postfix gets a leading space, so with "copy" a clashing name "Block" becomes "Block
		// copy".
		String duplicate_postfix = " " + multip.GetParameter("duplicate_postfix");
		String filename = multip.GetFileName("importedfile");
		if(op.compareToIgnoreCase("import") == 0)
		{
			IWSSUtil.UI_out_println("importedfile: " + filename);
			SDF sdfImport = null;
			try {
				// The context is built from the package that holds ObjectFactory and SDF, so the
				// root element must map to SDF for the cast below.
				JAXBContext jaxbContext = JAXBContext.newInstance("com.minezo.iwss.inspection");
				Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
				File srcDoc = new File(filename);
		        if(srcDoc != null)
		        {
                    // DTD processing and external entities are turned off before parsing, so the
                    // uploaded document cannot pull in outside content through entity
                    // declarations.
                    XMLInputFactory xif = XMLInputFactory.newFactory();
                    xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                    XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(srcDoc));
                    // On any failure sdfImport stays null, which leads to the imported=0 redirect
                    // below.
                    sdfImport = (SDF)unMarshaller.unmarshal(xsr);
		        }
			}
	        catch(JAXBException e)
	        {
	        	IWSSUtil.UI_out_println("Error: fail to load importedfile." + e.toString());
	        }
			catch(Exception e)
			{
				IWSSUtil.UI_out_println("unknown error." + e.toString());
			}
			// A file that parses but holds no filters is reported the same way as a parse failure.
			if(sdfImport != null && sdfImport.getFilter().size() != 0)
			{
				for (int i = 0; i < sdfImport.getFilter().size(); i++) 
				{
					ScanSetType filter = sdfImport.getFilter().get(i);
					// Each imported filter gets a fresh ID from IDSeq, replacing the ID in the
					// file; with IDSeq 7 and two filters they become 8 and 9 and IDSeq ends at 9.
					sdf.setIDSeq(sdf.getIDSeq() + 1);
					filter.setID(sdf.getIDSeq());
					String filterName = filter.getName();
					int j = 0;
					// append the postfix until the name no longer clashes with an existing filter
					while(true)
					{
						// The inner loop breaks on a case-insensitive clash, leaving j below size
						// so the while loop retries with the longer name; j equal to size means no
						// clash. With "Block" and "Block copy" present, importing "Block" yields
						// "Block copy copy". Filters added earlier from the same file are already
						// in the list, so they are checked too.
						for(j = 0; j < sdf.getFilter().size(); j++)
						{
							if(sdf.getFilter().get(j).getName().equalsIgnoreCase(filterName) == true)
							{
								filterName += duplicate_postfix;
								break;
							}
						}
						if(j == sdf.getFilter().size())
						{
							filter.setName(filterName);
							sdf.getFilter().add(filter);
							try {
								AuditTrailLogger.getInstance().log(request, "Import HTTP Inspection filter, id: " + filter.getID() + " name: " + filter.getName());
							} catch (Exception e) {}
							break;
						}
					}
				}
				// The version rises once per import, however many filters were added.
				sdf.setVersion(sdf.getVersion() + 1);
				UIPolicy.setSessionSDF(sdf, request);
				int daemon_action = 0;
				if(multip.GetParameter("daemonaction") != null)
				{
					// A non-numeric value throws NumberFormatException, which doPost swallows, so
					// no redirect is sent; the session SDF has already been stored by then.
					daemon_action = Integer.parseInt(multip.GetParameter("daemonaction"));
					IWSSUtil.UI_out_println("daemon action: " + daemon_action);
					if(daemon_action != 0) DaemonAction.TakeAction(daemon_action);    
				}
				// The flag tells the page at fromurl whether the import succeeded.
				fromurl += "?imported=1";
			}
			else
			{
				fromurl += "?imported=0";
			}
		}			
		try {
			// Temp files are removed after every multipart post, import or not, and any error
			// while removing them is ignored.
			multip.CleanallTempFiles();
		} catch (Exception e) {
		}
		// Only a URL that isLocalUrl accepts is followed; anything else goes to the logon page.
		response.sendRedirect(isLocalUrl(request, fromurl) ? fromurl : "/logon.jsp");
		return;        	
        }
	System.out.println("filterset:fromurl=" + fromurl);
	System.out.println("filterset:op=" + op);
	System.out.println("filterset:listid=" + listid);
        // A non-multipart post without op changes nothing and returns to the logon page.
        if(null == op){ // there is no any action submit.
            response.sendRedirect("/logon.jsp");
            return;
        }

	if(op.compareToIgnoreCase("export") == 0)
		{
			ObjectFactory factory = new ObjectFactory();
			SDF sdfExport = factory.createSDF();
			// Each listid value must parse as an int or new Integer throws; an ID listed twice
			// exports the same filter twice, and the exported entries are the session's own filter
			// objects.
			String[] entities = request.getParameterValues("listid");
			if(null != entities) {
				for (int i = 0; i < entities.length; i++) {
					for (int j = 0; j < sdf.getFilter().size(); j++) 
					{
						if (sdf.getFilter().get(j).getID().intValue() == new Integer(entities[i]).intValue()) 
						{
							sdfExport.getFilter().add(sdf.getFilter().get(j));
						}
					}
				}
			} else { 
				IWSSUtil.UI_out_println("nothing selected.");
			}
			// The headers are set before any body is written; with nothing selected the download
			// is an SDF with no filters.
			response.setHeader("Content-Disposition","attachment; filename=inspection_filters.txt");
			response.setContentType("application/octet-stream");

			try {
				JAXBContext jaxbContext;
				jaxbContext = JAXBContext.newInstance("com.minezo.iwss.inspection");
				Marshaller marshaller = jaxbContext.createMarshaller();
				
				OutputFormat format = new OutputFormat();
				// Text of the Value and Advance elements is written as CDATA sections, so pattern
				// text with markup characters stays readable in the file.
				format.setCDataElements(new String[] {"^Value","^Advance"});
				format.setEncoding(new EncodingInfo("UTF-8", "UTF8", 0xFFFF));
				format.setIndenting(true);
				format.setIndent(4);
				XMLSerializer serializer = new XMLSerializer(format);
				serializer.setOutputByteStream(response.getOutputStream());
				// Marshalling into the serializer's SAX handler makes the CDATA, encoding and
				// indent settings above apply to the output.
				marshaller.marshal(sdfExport, serializer.asContentHandler());
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				AuditTrailLogger.getInstance().log(request, "Export HTTP Inspection filters");
			} catch (Exception e) {}
			// The response body is the download, so the shared redirect at the end must not run.
			return;//don't send redirect					
		}
        else if(op.compareToIgnoreCase("delete") == 0 || op.compareToIgnoreCase("save") == 0)
        {
            String[] entities = request.getParameterValues("listid");
            if(null != entities) {
                for (int i = 0; i < entities.length; i++) {
                    for (int j = 0; j < sdf.getFilter().size(); j++) {
                        // Each listid value must parse as an int, and IDs that match nothing are
                        // skipped without notice.
                        if (sdf.getFilter().get(j).getID().intValue() == new Integer(entities[i]).intValue()) {
                            IWSSUtil.UI_out_println("Delete filter: " + entities[i]);
                            try {
                                // The audit entry is written before removal so the filter's name
                                // can still be read from the list.
                                AuditTrailLogger.getInstance().log(request, "Delete HTTP Inspection filter, id: " + entities[i] + " name: " + sdf.getFilter().get(j).getName());
                            } catch (Exception e) {}
                            sdf.getFilter().remove(j);
                        }
                    }                    
                }
                // The version rises once whenever IDs were submitted, even if none of them
                // matched.
                sdf.setVersion(sdf.getVersion() + 1);
            } else { //nothing selected
                IWSSUtil.UI_out_println("nothing selected.");
            }
            // The SDF is stored back even when nothing was selected.
            UIPolicy.setSessionSDF(sdf, request);    

	   //take action
			int daemon_action = 0;
			// A missing daemonaction or a value of 0 triggers no daemon action.
			if(request.getParameter("daemonaction") != null)
			{
				daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
				IWSSUtil.UI_out_println("daemon action: " + daemon_action);
				if(daemon_action != 0) DaemonAction.TakeAction(daemon_action);
			}            
        }
        // add filter
        else if(op.compareToIgnoreCase("add") == 0){             
			// Text fields go through JdbcHelper.Convert8859String, while the checkbox fields
			// (request_method, url_host, url_path, url_query, request_header) are read raw and
			// only tested for presence.
			String filtername = JdbcHelper.Convert8859String(request.getParameter("filtername"));        
			String description = JdbcHelper.Convert8859String(request.getParameter("description"));
            String radiobutton = request.getParameter("radiobutton");

            String httpmode = request.getParameter("httpmode");
                                              
            String request_method = request.getParameter("request_method");
            String request_method_content = JdbcHelper.Convert8859String(request.getParameter("request_method_content"));

            String url_host = request.getParameter("url_host");
            String url_host_content = JdbcHelper.Convert8859String(request.getParameter("url_host_content"));

            String url_path = request.getParameter("url_path");
	      String url_path_content = JdbcHelper.Convert8859String(request.getParameter("url_path_content"));
            
            String url_query = request.getParameter("url_query");
	      String url_query_content = JdbcHelper.Convert8859String(request.getParameter("url_query_content"));

            String request_header = request.getParameter("request_header");
            String[] header_name = request.getParameterValues("header_name");
            String[] header_op = request.getParameterValues("header_op");
            String[] header_value = request.getParameterValues("header_value");
            String advanced_patterns = request.getParameter("advanced_patterns");
           
	
			ScanSetType entity = new ScanSetType();
			BasicScanSetType bsst = new BasicScanSetType();
			MethodType method = new MethodType();
			HostType host = new HostType();
			PathType path = new PathType();
			QueryType query = new QueryType();
			HeaderType header = new HeaderType();
			HeaderSetType headerSet = new HeaderSetType();
			entity.setName(filtername);
			entity.setNote(description);
			// IDSeq is raised before use, so the new ID is one past the highest handed out so far;
			// the version rises with it.
			sdf.setIDSeq(sdf.getIDSeq() + 1);
			sdf.setVersion(sdf.getVersion() + 1);
			entity.setID(sdf.getIDSeq());

			// Any httpmode other than "request" makes this a response filter.
			if (httpmode.equalsIgnoreCase("request")) {
				bsst.setType(FilterType.REQ);
			} else {
				bsst.setType(FilterType.RESP);
			}
			
			// Each basic part follows one rule: a ticked box stores the part enabled even with
			// empty text; an unticked box with text stores it disabled so the text is kept;
			// unticked and empty leaves the part unset. With url_host unticked and "example.com"
			// entered, the host is stored with enable false.
			if (null != request_method) {
				method.setEnable(true);
				method.setValue(request_method_content);
				bsst.setMethod(method);
			} else {
				if (!request_method_content.equalsIgnoreCase("")) {
					method.setEnable(false);
					method.setValue(request_method_content);
					bsst.setMethod(method);
				}
			}

			if(null != url_host) {			
				host.setEnable(true);
				host.setValue(url_host_content);
				bsst.setHost(host);
			} else {
				if (!url_host_content.equalsIgnoreCase("")) {
					host.setEnable(false);
					host.setValue(url_host_content);
					bsst.setHost(host);
				}
			}
			
			if(null!=url_path) {
				path.setEnable(true);
				path.setValue(url_path_content);
				bsst.setPath(path);
			} else {
				if (!url_path_content.equalsIgnoreCase("")) {
					path.setEnable(false);
					path.setValue(url_path_content);
					bsst.setPath(path);
				}
			}
			
			if(null!= url_query) {
				query.setEnable(true);
				query.setValue(url_query_content);
				bsst.setQuery(query);
			} else {
				if (!url_query_content.equalsIgnoreCase("")) {
					query.setEnable(false);
					query.setValue(url_query_content);
					bsst.setQuery(query);
				}
			}
			
			// header_name, header_op and header_value are parallel arrays matched by index, so the
			// op and value arrays must be at least as long as the names; a ticked box with no
			// names still stores an enabled, empty header set.
			if(null != request_header) {
				headerSet.setEnable(true);
				if(null!=header_name) {
					for(int i=0;i<header_name.length;i++) {
						header = new HeaderType();
						header.setName(JdbcHelper.Convert8859String(header_name[i]));
						header.setOp((HeaderOP.fromValue(header_op[i])));
						header.setValue(JdbcHelper.Convert8859String(header_value[i]));
						headerSet.getHeader().add(header);						
					}				
				}
				bsst.setHeaders(headerSet);			
			} else {
				if(null!=header_name) {
					headerSet.setEnable(false);
					for(int i=0;i<header_name.length;i++) {
						header = new HeaderType();
						header.setName(JdbcHelper.Convert8859String(header_name[i]));
						header.setOp(HeaderOP.fromValue(header_op[i]));
						header.setValue(JdbcHelper.Convert8859String(header_value[i]));
						headerSet.getHeader().add(header);
					}
				bsst.setHeaders(headerSet);
				}			
			}
			
			// The basic part is dropped when all four texts are empty and no header rows were
			// sent, even if boxes were ticked, and its REQ/RESP type goes with it.
			if(request_method_content.equalsIgnoreCase("") && url_host_content.equalsIgnoreCase("") && url_path_content.equalsIgnoreCase("") && url_query_content.equalsIgnoreCase("") && null == header_name)
				bsst = null;
			
			// Basic mode always sets the basic part, possibly null, and keeps the advanced
			// patterns only when not empty; advanced mode always sets the patterns and adds the
			// basic part only when one was built.
			if (radiobutton.equalsIgnoreCase("basic")) {
				entity.setMode(FilterMode.BASIC);
				entity.setBasic(bsst);
				if (!advanced_patterns.equalsIgnoreCase("")) { 
					entity.setAdvance(advanced_patterns);
				}
			} else {
				entity.setMode(FilterMode.ADVANCE);
				entity.setAdvance(advanced_patterns);
				if (null != bsst) {
					entity.setBasic(bsst);
				}
			}
			
			// The new filter is appended after all existing filters.
			sdf.getFilter().add(entity);
                    UIPolicy.setSessionSDF(sdf, request);

                    // for auidt trail
                    try {
                        AuditTrailLogger.getInstance().log(request, "Add HTTP Inspection filter, id: " + entity.getID() + " name: " + entity.getName());
                    } catch (Exception e) {}

	           //take action
			int daemon_action = 0;
			if(request.getParameter("daemonaction") != null)
			{
				daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
				IWSSUtil.UI_out_println("daemon action: " + daemon_action);
				if(daemon_action != 0) DaemonAction.TakeAction(daemon_action);        
			}            

        } 
        //update filter
        else if(op.compareToIgnoreCase("update") == 0){
            // The form is read exactly as in the add branch; listid names the filter to change.
            String filtername = JdbcHelper.Convert8859String(request.getParameter("filtername"));        
            String description = JdbcHelper.Convert8859String(request.getParameter("description"));
            String radiobutton = request.getParameter("radiobutton");

            String httpmode = request.getParameter("httpmode");
                                              
            String request_method = request.getParameter("request_method");
            String request_method_content = JdbcHelper.Convert8859String(request.getParameter("request_method_content"));

            String url_host = request.getParameter("url_host");
            String url_host_content = JdbcHelper.Convert8859String(request.getParameter("url_host_content"));

            String url_path = request.getParameter("url_path");
	      String url_path_content = JdbcHelper.Convert8859String(request.getParameter("url_path_content"));
            
            String url_query = request.getParameter("url_query");
	      String url_query_content = JdbcHelper.Convert8859String(request.getParameter("url_query_content"));

            String request_header = request.getParameter("request_header");
            String[] header_name = request.getParameterValues("header_name");
            String[] header_op = request.getParameterValues("header_op");
            String[] header_value = request.getParameterValues("header_value");
            String advanced_patterns = request.getParameter("advanced_patterns");
				
				int index;
				BasicScanSetType bsst = new BasicScanSetType();
				MethodType method = new MethodType();
				HostType host = new HostType();
				PathType path = new PathType();
				QueryType query = new QueryType();
				HeaderType header = new HeaderType();
				HeaderSetType headerSet = new HeaderSetType();

				// Finds the first filter whose ID equals listid, which must parse as an int.
				for (index = 0; index < sdf.getFilter().size(); index++) {				
					if(sdf.getFilter().get(index).getID().intValue() == new Integer(listid).intValue()) {
						break;
					}
				}
								
				// Name and note are overwritten in place, while the filter's ID and IDSeq stay
				// unchanged.
				sdf.getFilter().get(index).setName(filtername);
				sdf.getFilter().get(index).setNote(description);
				sdf.setVersion(sdf.getVersion() + 1);
                           
                // The basic part is rebuilt entirely from the form, not merged with the stored
                // one, using the same rules as the add branch.
                if (httpmode.equalsIgnoreCase("request")) {
					bsst.setType(FilterType.REQ);
				} else {
					bsst.setType(FilterType.RESP);
				}

				if (null != request_method) {
					method.setEnable(true);
					method.setValue(request_method_content);
					bsst.setMethod(method);
				} else {
					if (!request_method_content.equalsIgnoreCase("")) {
						method.setEnable(false);
						method.setValue(request_method_content);
						bsst.setMethod(method);
					}
				}

				if(null != url_host) {			
					host.setEnable(true);
					host.setValue(url_host_content);
					bsst.setHost(host);
				} else {
					if (!url_host_content.equalsIgnoreCase("")) {
						host.setEnable(false);
						host.setValue(url_host_content);
						bsst.setHost(host);
					}
				}
				
				if(null!=url_path) {
					path.setEnable(true);
					path.setValue(url_path_content);
					bsst.setPath(path);
				} else {
					if (!url_path_content.equalsIgnoreCase("")) {
						path.setEnable(false);
						path.setValue(url_path_content);
						bsst.setPath(path);
					}
				}
				
				if(null!= url_query) {
					query.setEnable(true);
					query.setValue(url_query_content);
					bsst.setQuery(query);
				} else {
					if (!url_query_content.equalsIgnoreCase("")) {
						query.setEnable(false);
						query.setValue(url_query_content);
						bsst.setQuery(query);
					}
				}
				
				if(null != request_header) {
					headerSet.setEnable(true);
					if(null!=header_name) {
						for(int i=0;i<header_name.length;i++) {
							header = new HeaderType();
							header.setName(JdbcHelper.Convert8859String(header_name[i]));
							header.setOp((HeaderOP.fromValue(header_op[i])));
							header.setValue(JdbcHelper.Convert8859String(header_value[i]));
							headerSet.getHeader().add(header);
						}				
					}
					bsst.setHeaders(headerSet);			
				} else {
					if(null!=header_name) {
						headerSet.setEnable(false);
						for(int i=0;i<header_name.length;i++) {
							header = new HeaderType();
							header.setName(JdbcHelper.Convert8859String(header_name[i]));
							header.setOp(HeaderOP.fromValue(header_op[i]));
							header.setValue(JdbcHelper.Convert8859String(header_value[i]));
							headerSet.getHeader().add(header);
						}
						bsst.setHeaders(headerSet);
					}			
				}
				
				if(request_method_content.equalsIgnoreCase("") && url_host_content.equalsIgnoreCase("") && url_path_content.equalsIgnoreCase("") && url_query_content.equalsIgnoreCase("") && null == header_name)
					bsst = null;
				
				
				// Because setAdvance runs only for non-empty text in basic mode, a stored pattern
				// survives an empty field; in advanced mode a stored basic part survives when no
				// new one was built.
				if (radiobutton.equalsIgnoreCase("basic")) {
					sdf.getFilter().get(index).setMode(FilterMode.BASIC);
					sdf.getFilter().get(index).setBasic(bsst);
					if (!advanced_patterns.equalsIgnoreCase("")) { 
						sdf.getFilter().get(index).setAdvance(advanced_patterns);
					}
				} else {
					sdf.getFilter().get(index).setMode(FilterMode.ADVANCE);
					sdf.getFilter().get(index).setAdvance(advanced_patterns);
					if (null != bsst) {
						sdf.getFilter().get(index).setBasic(bsst);
					}
				}
				        
                UIPolicy.setSessionSDF(sdf, request);

                // for audit trail
                try {
                    // The audit entry uses the submitted name, which has just replaced the old
                    // one.
                    AuditTrailLogger.getInstance().log(request, "Modify HTTP Inspection filter, id: "+ listid +" name: " + filtername);
                } catch (Exception e) {}

                int daemon_action = 0;
                if (request.getParameter("daemonaction") != null) {
                    daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
                        IWSSUtil.UI_out_println("daemon action: " + daemon_action);
                    if(daemon_action != 0) {
                        DaemonAction.TakeAction(daemon_action);
                    }
                }
        }

        // Delete, save, add, update and any unmatched op all end here; an unmatched op changes
        // nothing.
        response.sendRedirect(isLocalUrl(request, fromurl) ? fromurl : "/logon.jsp");
    }

    /**
     * Decides whether url may be used as a redirect target: relative URLs pass, and URLs with a
     * scheme or a leading "//" pass only when their host is this server's name; null also passes.
     */
    private static boolean isLocalUrl(HttpServletRequest request, String url) {
        if (url == null) return true;
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            // Every character at or below a space is dropped and backslashes become slashes, so "
            // \\host" is judged as "//host".
            if (c > ' ') sb.append(c == '\\' ? '/' : c);
        }
        String u = sb.toString();
        int end = u.length();
        // end marks the first '/', '?' or '#'; a colon before it would mean the URL starts with a
        // scheme.
        for (int i = 0; i < u.length(); i++) {
            char c = u.charAt(i);
            if (c == '/' || c == '?' || c == '#') { end = i; break; }
        }
        int colon = u.indexOf(':');
        // No leading "//" and no colon before end means a relative URL: "/filters.jsp" has no
        // colon, and "page.jsp?a=b:c" has end 8 and its colon at 12, so both pass.
        if (!u.startsWith("//") && (colon < 0 || colon > end)) return true;
        try {
            String host = new URI(u).getHost();
            return host != null && host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }
   
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
      
    }
        
    /**
     * Every exception from processRequest is swallowed, so a failed action leaves whatever was
     * already written, often an empty response.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        try{
            processRequest(request, response);
        }catch (ClassNotFoundException cnf_e){
        }catch(Exception e) {		
        }
    }    
   
}
