/*
 * Completes a URL-filter policy held in the session and stores it. After the login check,
 * processRequest takes the item and rule properties from the session PolicySetting and adds one
 * entity for each submitted type and name pair. It then rewrites the item's UrlFilterSet for
 * categories 1 to 256 from those properties. Finally it saves the item through PolicyManager,
 * clears two session entries and redirects to the URL-filter policy list.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.GroupEntity;
import com.minezo.iwss.policy.HostnameEntity;
import com.minezo.iwss.policy.IPAddressEntity;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicySetting;
import com.minezo.iwss.policy.UIPolicy;
import com.minezo.iwss.policy.UrlFilterSet;
import com.minezo.iwss.policy.UserEntity;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class addpolicy extends HttpServlet {
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }

   public void destroy() {
   }

   /**
    * Returns true when any entry of timelist, parsed as a decimal integer, equals category. A null
    * list gives false, and a non-numeric entry throws NumberFormatException.
    */
   private boolean IsChecked(String[] timelist, int category)
   {
      if(timelist == null)
         return false;
      for(int i=0; i< timelist.length; i++)
      {
         if(Integer.parseInt(timelist[i]) == category)
            return true;
      }
      return false;
   }
   
   protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException
   {
	    if (Validation.CheckUser(request, response) != 1) {
		    response.sendRedirect("/logon.jsp");
		    return;
		}
       PolicySetting psetting = UIPolicy.getSessionPolicy(request, new UrlFilterSet());
       PolicyItem item = psetting.getItem();
       Properties rule = psetting.getRule();
       
       // entitytype and entityname are parallel arrays matched by position, so entityname needs at
       // least as many values as entitytype. When entitytype is absent, no entities are added.
       String[] entitytype = request.getParameterValues("entitytype");
       String[] entityname = request.getParameterValues("entityname");
       
       if(entitytype != null)
         {
          for(int i=0; i<entitytype.length; i++)
             {
                // Types 4 and 5 both pass the whole name string to the one-argument
                // IPAddressEntity constructor.
                if(entitytype[i].compareTo("4") == 0)
                {
                   IPAddressEntity en = new IPAddressEntity(entityname[i]);
                   item.addEntity(en);
                }
                else if (entitytype[i].compareTo("5") == 0)
                {
                   IPAddressEntity en = new IPAddressEntity(entityname[i]);
                   item.addEntity(en);
                }
                else if (entitytype[i].compareTo("3") == 0)
                {
                   HostnameEntity en = new HostnameEntity(entityname[i]);
                   item.addEntity(en);
                }
                else if (entitytype[i].compareTo("2") == 0)
                {
                   // Group and user names go through Convert8859String before use, while hostnames
                   // and addresses are used as received.
                   GroupEntity en = new GroupEntity(JdbcHelper.Convert8859String(entityname[i]));
                   item.addEntity(en);
                }
                else if (entitytype[i].compareTo("1") == 0)
                {
                   UserEntity en = new UserEntity(JdbcHelper.Convert8859String(entityname[i]));
                   item.addEntity(en);
                }
                else
                {
                   // A pair with an unknown type is printed and skipped.
                   IWSSUtil.UI_out_println("wrong case");
                }
             }
          }
	   
        UrlFilterSet filter = (UrlFilterSet)item.getRule();
        request.getParameterValues("worktime");
        request.getParameterValues("leisuretime");
       // Categories 1 to 256 are set from the session rule properties, not from the request. Slot
       // 1 is work time and slot 2 is leisure time. Each slot is set to 2 when the property equals
       // true, ignoring case, and to 0 otherwise. For example, worktime7=TRUE and
       // leisuretime7=false give setRule(7,1,2) and setRule(7,2,0).
       for(int category=1; category<=256; category++)
          {
             int worktime;
             // Both properties must exist for every category. A missing one makes getProperty
             // return null, compareToIgnoreCase then throws NullPointerException, and nothing is
             // saved.
             if(rule.getProperty("worktime"+category).compareToIgnoreCase("true") == 0)
                worktime = 2;
             else
                worktime = 0;             
             filter.setRule(category,1,worktime);
             
             int leisuretime;
             if(rule.getProperty("leisuretime"+category).compareToIgnoreCase("true") == 0)
                leisuretime = 2;
             else
                leisuretime = 0;
             filter.setRule(category,2,leisuretime);   
          }

       PolicyManager.updatePolicyItem(item);

       // These entries are cleared only after updatePolicyItem returns, so a save that throws
       // leaves them as they were.
       IWSSSession.setSession("HasPolicy", null, request);
       IWSSSession.setSession("PolicySetting", null, request);

       response.sendRedirect("/urlf_policy_list.jsp");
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
      // Exceptions are passed on to the container as a ServletException.
      try
      {
         processRequest(request, response);
      }
      catch (ClassNotFoundException ex)
      {
         throw new ServletException(ex);
      }
      catch (ServletException ex)
      {
         // ServletException and IOException pass through unchanged; only other exceptions are
         // wrapped.
         throw ex;
      }
      catch (IOException ex)
      {
         throw ex;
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
      try
      {
         processRequest(request, response);
      }
      catch (ClassNotFoundException ex)
      {
         throw new ServletException(ex);
      }
      catch (ServletException ex)
      {
         throw ex;
      }
      catch (IOException ex)
      {
         throw ex;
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
