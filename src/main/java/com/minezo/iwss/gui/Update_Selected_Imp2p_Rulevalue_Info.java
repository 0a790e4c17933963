/*
 * Collects an imp2p rule value from the request's checkboxes through
 * Get_Imp2p_Selected_Checkbox_Info and passes it, with the policy id and time slot, to
 * Update_Rulevalue_Info. It then logs the change and keeps the value for
 * get_imp2p_output_rulevalue. All of this runs once, in the constructor.
 */
package com.minezo.iwss.gui;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class Update_Selected_Imp2p_Rulevalue_Info 
{
    private final String m_rulevalue;
    
    public Update_Selected_Imp2p_Rulevalue_Info(HttpServletRequest request, String polId, int activeTime, String polName) throws SQLException, ClassNotFoundException, IOException 
    {
       m_rulevalue = init(request, polId, activeTime, polName);
    }
    
    public String get_imp2p_output_rulevalue()
    {
        return m_rulevalue;
    }
  
    private static String init(HttpServletRequest request, String polId, int activeTime, String polName) throws SQLException, 
                                                                                                               ClassNotFoundException, 
                                                                                                               IOException
    {
        // polId must parse as an int, otherwise NumberFormatException is thrown before the
        // checkboxes are read.
        int policyId = Integer.parseInt(polId);
        Get_Imp2p_Selected_Checkbox_Info checkboxInfo = new Get_Imp2p_Selected_Checkbox_Info(request);
        String rulevalue = checkboxInfo.get_imp2p_rule_value();

        /* Save new rule value into DB. */
        new Update_Rulevalue_Info(policyId, activeTime, rulevalue);

        // Logging failures are swallowed, so an audit error never prevents the value from being
        // returned.
        try {
            AuditTrailLogger.getInstance().log(request, polName + " imp2p setting is now: " + rulevalue);
        }catch(Exception e) {}

        return rulevalue;
    }
}
