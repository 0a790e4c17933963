/*
 * Builds an administration role from the role form and adds or modifies it, or deletes a role by
 * name. The rights come from one of two modes: with displaytype 0, from per-menu read and write
 * checkboxes; otherwise, from one access level per menu group, which is then applied to every menu
 * in that group. In both modes menu ids map to 1 for read and 3 for write. The role table is then
 * formatted, along with the group table in group mode. AddRole or ModifyRole is called, and the
 * user is redirected to the role management page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.api.administration.AdministrationRole;
import com.minezo.iwss.gui.MenuGroup;
import com.minezo.iwss.gui.MenuIDMapping;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class updaterolemanagement extends HttpServlet
{
	public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, ClassNotFoundException, SQLException,ParserConfigurationException,SAXException
    {
        // These defaults mean an added role keeps id -1, the per-menu mode saves end users as
        // "all", and every role saved here has builtin flag 0.
        int roleid = -1;
        String rolename="";
        String description = "";
        String op = "";
        int displaytype = 1;
        int isbuiltin = 0;
        String rolevalue = "";
        String groupvalue = "";
        String endusers = "all";
        Hashtable<Integer,Integer> roletable = null;
        Hashtable<Integer,Integer> grouptable = null;
        String redirecturl = "";
        AdministrationRole role = null;

        // Any result other than 1 from CheckUser sends the user to the logon page before any role
        // data is read.
        if(Validation.CheckUser(request, response) != 1)
        {
            response.sendRedirect("/logon.jsp");
            return;
        }

        rolename = request.getParameter("rolename");
        description = request.getParameter("description");
        op = request.getParameter("roleop");
        // A missing or non-numeric displaytype makes parseInt throw, and the exception is wrapped
        // by doGet/doPost.
        displaytype = Integer.parseInt(request.getParameter("displaytype"));

        // A missing roleop throws a NullPointerException here; delete returns right after
        // DeleteRole, without calling sendRedirect in this method.
        if (op.equals("delete"))
        {
        	AdministrationRole.DeleteRole(rolename,request);
            return;
        }
		
		role=AdministrationRole.createRole();
        role.setRoleName(JdbcHelper.Convert8859String(rolename));
        role.setRoleDescription(JdbcHelper.Convert8859String(description));
        role.setIsBuiltinFlag(isbuiltin);        
        if(displaytype == 0)
        {
            roletable = new Hashtable<Integer, Integer>();
            MenuIDMapping menuidmapping = new MenuIDMapping();
            // The loop runs over the parent menu keys; each key names a pair of checkbox groups,
            // "read_check<key>_item" and "write_check<key>_item", whose values are menu ids.
            TreeMap parentidmap = menuidmapping.getParentTreeMap();
            Iterator it = parentidmap.keySet().iterator();
            String [] readvalue = null;
            String [] writevalue = null;
            while(it.hasNext())
            {
                Integer key = (Integer)it.next();
	            readvalue = request.getParameterValues("read_check"+key+"_item"); 
                writevalue = request.getParameterValues("write_check" + key + "_item");
                //check item has write right
                if(writevalue!=null)
                {
                	for(int j = 0;j<writevalue.length;j++)
                    {
                		 System.out.println("checked write menu id"+writevalue[j]);
                    	 roletable.put(Integer.valueOf(writevalue[j]), new Integer(3));
                    }
                }                
                //write right has a higher level
                if(readvalue!=null)                	
	            {
	                // A read tick is stored only when no write right was recorded for that id,
	                // including writes from earlier parent keys.
	                for(int i=0;i<readvalue.length;i++)
	                {
	                	Integer iswrite = roletable.get(Integer.valueOf(readvalue[i]));    
                        if(iswrite==null||iswrite.intValue() != 3)
                        { 
                                System.out.println("checked read menu id"+readvalue[i]);
                                roletable.put(Integer.valueOf(readvalue[i]), new Integer(1));
                        }

	                }
	            }
            }
            role.setRoleTable(roletable);
            // formatRoleValue is called only after the table is set, because it builds the role
            // value from that table.
            role.formatRoleValue();
        }
        else
        {
        	//edit by group
            //roletable  menuid:read or write
            //grouptable  groupid:null or read or write
            endusers = request.getParameter("endusersjsondata");
            grouptable = new Hashtable<Integer, Integer>();
            roletable = new Hashtable<Integer, Integer>();
            Collection all_groups = MenuGroup.getMenuGroupList();
            Iterator itr_group = all_groups.iterator();

            while(itr_group.hasNext())
            {
                MenuGroup one_group = (MenuGroup)itr_group.next();
                // Every group must post a numeric value, or Integer.valueOf throws; a menu that
                // belongs to more than one group takes the value of the last group in the
                // iteration order.
                String value = request.getParameter("group"+one_group.getGroupID())  ;
                System.out.println("added group table id "+ one_group.getGroupID() + " values " + value);
                grouptable.put( one_group.getGroupID() , Integer.valueOf(value)  );
                Vector vec = one_group.getMenuIDVector();
                if(vec!=null)
                {
                    for (int vecindex = 0; vecindex<vec.size();vecindex++ )
                    {
                        Integer menuid = (Integer)vec.elementAt(vecindex);
                        //menu 1005 gets read access only, even when the group has write access
                        if(menuid.intValue()== 1005 &&value.equals("3"))
                        	roletable.put(menuid, Integer.valueOf("1"));
                        else
                        	roletable.put(menuid, Integer.valueOf(value));
                    }//for
                }
            }
            // Each table is set before its format call, so the stored group and role values match
            // the tables built above.
            role.setGroupTable(grouptable);
            role.formatGroupValue(); //group_value
            role.setRoleTable(roletable);
            role.formatRoleValue(); //roletable
        }
        
        role.setEndUsers(JdbcHelper.Convert8859String(endusers));
       

        // The role id is read from the request only for review; add keeps -1, and a missing or
        // non-numeric roleid throws.
        if(op.equals("review"))
            roleid = Integer.parseInt( request.getParameter("roleid") );
        role.setRoleID(roleid);
        System.out.println("+++++updaterolemanagement:op="+op+", roleid="+role.getRoleID()+", rolename="+role.getRoleName()+",description="+role.getRoleDescription()
                +", builfin="+role.getIsBuiltinFlag()+",rolevalue"+role.getRoleValue()+",groupvalue"+role.getGroupValue()+",endusers"+role.getEndUsers());
        // Any operation other than add or review is only logged, and the user is still redirected.
        if (op.equals("add"))
        {
        	AdministrationRole.AddRole(role,request);
        }
        else if (op.equals("review"))
        {
        	AdministrationRole.ModifyRole(role,request);
        }
        else
            System.out.println("Unrecognized operation");

        redirecturl = new String("/role_management.jsp");
        response.sendRedirect(redirecturl);
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Every exception from processRequest is rethrown wrapped in a ServletException.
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
            // POST is handled exactly as GET.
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
