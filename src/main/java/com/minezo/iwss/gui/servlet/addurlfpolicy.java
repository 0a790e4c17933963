/*
 * Saves the URL-filter settings of the policy held in the session. After the login check,
 * processRequest takes the session PolicySetting and rewrites the item's UrlFilterSet for
 * categories 1 to 256 from the setting's rule properties. It then stores the item through
 * PolicyManager, clears two session entries and redirects to the URL-filter policy list.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicySetting;
import com.minezo.iwss.policy.UIPolicy;
import com.minezo.iwss.policy.UrlFilterSet;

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

public class addurlfpolicy extends HttpServlet {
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

        // The cast needs the item's rule to be a UrlFilterSet; any other rule type throws
        // ClassCastException.
        UrlFilterSet filter = (UrlFilterSet)item.getRule();

        // Each category gets two rules, slot 1 from worktimeN and slot 2 from leisuretimeN. A slot
        // is set to 2 when the property equals true, ignoring case, and to 0 otherwise. For
        // example, worktime12=false and leisuretime12=True give setRule(12,1,0) and
        // setRule(12,2,2). A missing property throws NullPointerException before anything is
        // saved.
        for(int category=1; category<=256; category++)
          {
             int worktime;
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
      // This uses the same wrapping as doGet: every exception reaches the container as a
      // ServletException.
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
