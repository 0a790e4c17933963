/*
 * Applies policy changes posted from the policy pages after a login check, working on a policy
 * item loaded with a UrlFilterSet rule. The account operations add the posted entities, remove
 * stored entities whose ids were not posted back, and save. The URL filter rule operation sets the
 * enable flag, the name, an action for every category and the note, and then saves. The remaining
 * known operations only redirect. Each path finishes with a redirect to the chosen page with
 * policyid appended.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.GroupEntity;
import com.minezo.iwss.policy.HostnameEntity;
import com.minezo.iwss.policy.IPAddressEntity;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;
import com.minezo.iwss.policy.UserEntity;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class updatepolicy extends HttpServlet
{
	public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }
    
    /**
     * Returns true when any entry in timelist parses to category, and false for a null list; for
     * example, {"3","7"} with category 7 gives true, while a non-numeric entry throws
     * NumberFormatException.
     */
    private boolean IsChecked(String[] timelist,int category)
    {
        if(timelist==null)
        {
            return false;
        }
        for(int i=0;i<timelist.length;i++)
        {
            if(Integer.parseInt(timelist[i])==category)
                return true;
        }
        return false;
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, ClassNotFoundException, SQLException,ParserConfigurationException,SAXException
    {
        // Any result other than 1 sends the user to the logon page before the policy is loaded.
        if(Validation.CheckUser(request, response) != 1)
        {
            response.sendRedirect("/logon.jsp");
            return;
        }

        String policyop = request.getParameter("policyop");  
        String redirecturl = "";
        // A missing or non-numeric policyid throws here, and doGet/doPost rethrow it as a
        // ServletException.
        int policyid = new  Integer( request.getParameter("policyid") );
        // The item is always loaded with a UrlFilterSet rule, whatever the operation is.
        PolicyItem item = PolicyManager.getPolicyItem(policyid, new UrlFilterSet());
        // A missing policyop throws a NullPointerException on this first comparison; the three
        // account operations share the entity update code.
        if(policyop.compareToIgnoreCase("updateurlfacc")==0||policyop.compareToIgnoreCase("updatemmcacc")==0||policyop.compareToIgnoreCase("updatescanacc")==0)
        {
            String []entitytype =  request.getParameterValues("entitytype");
            String []entityname =  request.getParameterValues("entityname");
            IWSSUtil.UI_out_println("-----------------startinh------------------");
            // entitytype and entityname are read as parallel arrays, so each type at index i needs
            // a name at the same index or the lookup throws; codes 4 and 5 both create IP address
            // entities, 3 a host, 2 a group, 1 a user, and any other code is logged and skipped.
            if ( entitytype != null )
            {
	            for(int i=0;i<entitytype.length;i++)
	            {
	                if(entitytype[i].compareTo("4")==0)//ip address
	                {
	                    item.addEntity(new IPAddressEntity( entityname[i] ));
	                }
	                else if(entitytype[i].compareTo("5")==0)//ip address
	                {
	                    item.addEntity(new IPAddressEntity( entityname[i] ));
	                }
	                else if(entitytype[i].compareTo("3")==0)//host
	                {
	                    item.addEntity(new HostnameEntity(entityname[i]));
	                }
	                else if(entitytype[i].compareTo("2")==0)//group
	                {
	                    // Only group and user names are converted from 8859; IP and host names are
	                    // used as sent.
	                    item.addEntity(new GroupEntity( JdbcHelper.Convert8859String(entityname[i]))) ;
	                }
	                else if(entitytype[i].compareTo("1")==0)//user
	                {
	                    item.addEntity(new UserEntity( JdbcHelper.Convert8859String(entityname[i])));
	                }
	                else
	                {
	                    IWSSUtil.UI_out_println("wrong case"); 
	                }
	            }
            }

            // entityid lists the ids the page kept; if the parameter is absent, no entity is
            // removed.
            String [] existing_entity_list = request.getParameterValues("entityid");
            if(existing_entity_list!=null)
            {
                if(item.getEntities()!=null)
                {
                    java.util.Iterator itr = item.getEntities().iterator();
                    while (itr.hasNext())
                    {
                        PolicyEntity pe = (PolicyEntity)itr.next();
                        boolean isdeleted = true;

                        int eid = pe.getID();

                        // Entities with id -1 are always kept; every other entity is removed
                        // unless its id is in the posted list.
                        if( -1 != eid )
                        {
                            for(int i=0;i<existing_entity_list.length;i++)
                            {
                                // The match is on strings, so a posted "12" keeps entity 12 but
                                // "012" would not.
                                if(existing_entity_list[i].compareTo( new Integer(eid).toString())==0)
                                {
                                    isdeleted=false;
                                    break;
                                }
                            }
                        }
                        else
                        	isdeleted = false;

                        if(isdeleted)//not found in the id list, then delete
                        {
                            // Removing through the iterator lets entities be dropped during the
                            // loop without a ConcurrentModificationException.
                            itr.remove();
                        }
                    }
                }
            }
            
            // The parameter name here is the capitalised "Isaccchanged"; the value "no", in any
            // case, sets ignoreentity before the save.
            if ( null != request.getParameter("Isaccchanged") && request.getParameter("Isaccchanged").compareToIgnoreCase("no")==0)
            	item.ignoreentity = true;
            PolicyManager.updatePolicyItem(item);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);

            // The redirect page depends on which of the three account operations was requested.
            if(policyop.compareToIgnoreCase("updateurlfacc")==0)
                redirecturl = new String("/urlf_policy_account.jsp");
            else if(policyop.compareToIgnoreCase("updatemmcacc")==0)
                redirecturl = new String("/mmc_policy_account.jsp");
            else if(policyop.compareToIgnoreCase("updatescanacc")==0)
                redirecturl = new String("/scan_policy_account.jsp");
            else
                redirecturl = new String("/scan_policy_account.jsp");
        }
        else if(policyop.compareToIgnoreCase("updateurlfrule")==0)
        {
            String []wt = request.getParameterValues("worktime");
            String []lt = request.getParameterValues("leisuretime");
            // An unticked checkbox is not sent at all, so a missing isenable parameter disables
            // the policy.
            if ( request.getParameter("isenable") == null )
            	item.setEnable(false);
            else
            	item.setEnable(true);
            item.setName( JdbcHelper.Convert8859String(request.getParameter("policyname")));
            // Each of categories 1 to 256 is rewritten, so an unticked category is reset. A ticked
            // category gets action 2 and an unticked one gets 0, stored in slot 1 for work time
            // and slot 2 for leisure time. For example, worktime {"5"} gives category 5 action 2
            // in slot 1, and every other category 0 in slot 1.
            for(int category=1;category<=256;category++)
            {
                // The rule is cast from the item on each pass; the cast throws if the item's rule
                // is not a UrlFilterSet.
                UrlFilterSet filter = (UrlFilterSet)item.getRule();
                int workaction;
                if(IsChecked(wt,category))
                    workaction=2;
                else
                    workaction=0;

                filter.setRule(category, 1, workaction);

                int leisureaction;
                if(IsChecked(lt,category))
                    leisureaction=2;
                else
                    leisureaction=0;

                filter.setRule(category, 2, leisureaction);
            }
            // The note is taken as sent, so a missing notes parameter is passed straight to
            // Convert8859String.
            item.setNote(JdbcHelper.Convert8859String(request.getParameter("notes")));
            PolicyManager.updatePolicyItem(item);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            redirecturl = new String("/urlf_policy_rule.jsp");
        }
        else if(policyop.compareToIgnoreCase("updatemmcjava")==0)
        {
            redirecturl = new String("/mmc_policy_java.jsp");
        }
        else if(policyop.compareToIgnoreCase("updatemmcactivax")==0)
        {
            redirecturl = new String("/mmc_policy_activex.jsp");
        }
        else if(policyop.compareToIgnoreCase("updatescanrule")==0)
        {
            redirecturl = new String("/scan_policy_rule.jsp");
        }
        else if(policyop.compareToIgnoreCase("updatescanaction")==0)
        {
            redirecturl = new String("/scan_policy_action.jsp");
        }
        else
        {
            // An unknown operation leaves redirecturl empty, so the redirect below goes to
            // "?policyid=N" alone.
            IWSSUtil.UI_out_println("Not implemented yet" );
        }

        IWSSUtil.UI_out_println(redirecturl+"?policyid="+policyid );
        // The policyid used to load the item is always passed on to the next page.
        response.sendRedirect(redirecturl+"?policyid="+policyid);
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Every exception from processRequest, checked or not, is rethrown wrapped in a
        // ServletException.
        try
        {
            processRequest(request, response);
        } catch (ClassNotFoundException e)
        {
            throw new ServletException(e);
        }catch (Exception e)
        {
            throw new ServletException(e);
        }
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // POST uses the same path as GET.
            processRequest(request, response);
        } catch (ClassNotFoundException e)
        {
            throw new ServletException(e);
        }catch (Exception e)
        {
            throw new ServletException(e);
        }
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo()
    {
        return "Short description";
    }
    // </editor-fold>
}
