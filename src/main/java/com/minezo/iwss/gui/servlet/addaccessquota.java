/*
 * Builds a new quota policy from a submitted form and stores it. After the login check,
 * processRequest creates a PolicyItem with id -1 and a new QuotaRule, then fills in the name,
 * notes and enable flag. It adds one entity for each listed row index, sets the quota size, and
 * saves the item through PolicyManager. It then clears two session entries and redirects to the
 * quota page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.GroupEntity;
import com.minezo.iwss.policy.HostnameEntity;
import com.minezo.iwss.policy.IPAddressEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.QuotaRule;
import com.minezo.iwss.policy.UserEntity;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class addaccessquota extends HttpServlet {
	
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }

   public void destroy() {
   }

   protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException
   {
	    if (Validation.CheckUser(request, response) != 1) {
		    response.sendRedirect("/logon.jsp");
		    return;
		}
	    
       IWSSINI ini = new IWSSINI(request);
       PolicyItem item = new PolicyItem(-1, new QuotaRule());


       item.setName(ini.GetKeyValue("NOSECTION", "policyname"));
       item.setNote(ini.GetKeyValue("NOSECTION", "notes"));
       // Only presence matters here: any isenable value, even an empty one, enables the item.
       if(request.getParameter("isenable") == null)
          item.setEnable(false);
       else
          item.setEnable(true);

      // Each entityindex value is a suffix for that row's fields. For entityindex values 0 and 3,
      // the loop reads entitytype0 and entitytype3, then the fields for each type, such as addr3
      // or fromaddr3 and toaddr3.
      String[] new_entity_index = request.getParameterValues("entityindex");
      IWSSUtil.UI_out_println("-----------------startinh------------------");
      if(new_entity_index != null)
      {
            for(int i=0; i<new_entity_index.length; i++)
            {
               String entitytype = request.getParameter("entitytype"+new_entity_index[i]);
               // Every listed index needs an entitytype parameter, because compareTo is called on
               // it directly. Type 4 is a single address, stored as a range whose start and end
               // are the same value.
               if(entitytype.compareTo("4")==0)
               {
                  String ipaddr = request.getParameter("addr"+ new_entity_index[i]);
                  IWSSUtil.UI_out_println("ip:" + ipaddr);
                  item.addEntity(new IPAddressEntity(ipaddr,ipaddr));
               }
               else if(entitytype.compareTo("5")==0)
               {
                  String fromaddr = request.getParameter("fromaddr"+new_entity_index[i]);
                  String toaddr = request.getParameter("toaddr"+new_entity_index[i]);
                  IWSSUtil.UI_out_println("ip range: " + fromaddr + " ~ " + toaddr);
                  item.addEntity(new IPAddressEntity(fromaddr,toaddr));
               }
               else if (entitytype.compareTo("3")==0)
               {
                 String hostname = request.getParameter("hostname"+ new_entity_index[i]);
                 IWSSUtil.UI_out_println("hostname: " + hostname);
                 item.addEntity(new HostnameEntity(hostname));
               }
               else if(entitytype.compareTo("2")==0)
               {
                 String groupname = request.getParameter("groupname"+new_entity_index[i]);
                 IWSSUtil.UI_out_println("groupname: " + groupname);
                 item.addEntity(new GroupEntity(groupname));
               }
               else if(entitytype.compareTo("1")==0)
               {
                 String username = request.getParameter("username"+new_entity_index[i]);
                 IWSSUtil.UI_out_println("username: " + username);
                 item.addEntity(new UserEntity(username));
               }
               else
               {
                    // A row with an unknown type adds nothing. The item may therefore be saved
                    // with fewer entities than indexes, or with none.
                    IWSSUtil.UI_out_println("wrong case");
               }
            }//end of for
       }//end of if(new_entity_index != null)
       QuotaRule qrule = (QuotaRule)item.getRule();
       // quotasize must be present and a decimal integer. A missing or non-numeric value throws
       // NumberFormatException, which doGet or doPost turns into a ServletException, and nothing
       // is saved.
       int quotasize = (new Integer(request.getParameter("quotasize"))).intValue();
       qrule.setQuotaSize(quotasize);

       PolicyManager.updatePolicyItem(item);

       // Both session entries are cleared only after updatePolicyItem returns. If the save throws,
       // they keep their values.
       IWSSSession.setSession("HasPolicy", null, request);
       IWSSSession.setSession("PolicySetting", null, request);

       response.sendRedirect("/accessquota.jsp");
       return;
   }

   // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
   /** Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      // Every exception from processRequest is passed on to the container as a ServletException,
      // so the client gets an error page.
      try
      {
         processRequest(request, response);
      }
      catch (ClassNotFoundException ex)
      {
         throw new ServletException(ex);
      }
      catch (Exception ex)
      {
         throw new ServletException(ex);
      }
   }

   /** Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      // Same handling as doGet: exceptions are passed on to the container as a ServletException.
      try
      {
         processRequest(request, response);
      }
      catch (ClassNotFoundException ex)
      {
         throw new ServletException(ex);
      }
      catch (Exception ex)
      {
         throw new ServletException(ex);
      }
   }

   /** Returns a short description of the servlet.
    */
   public String getServletInfo()
   {
      return "Short description";
   }
   // </editor-fold>
}
