/*
 * Records a change to a setting in the audit trail. The constructor does all the work: it decodes
 * both values, replaces null with "", and compares the trimmed forms. When they differ and a
 * request is present, it logs "changed key=new(old)" through AuditTrailLogger. Debug lines go to
 * standard output at each step. main calls the constructor once with sample values and a null
 * request, so it only prints.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Write_Audit_Log_Info {
    String nothing = "";
    public Write_Audit_Log_Info( HttpServletRequest request, String key_name, String old_value, String new_value) throws IOException
    {
        // Decoding runs before the null checks below.
        old_value = JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(old_value));
        new_value = JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(new_value));

        boolean diff_status = false;
        String old_value_trim = nothing;
        String new_value_trim = nothing;
        String msg = nothing;
        if( old_value == null)
        {
            old_value = nothing;
        }
        if( new_value == null)
        {
            new_value = nothing;
        }

        old_value_trim = old_value.trim();
        new_value_trim = new_value.trim();

        System.out.println("Write_Audit_Log_Info:key_name="+key_name);
        System.out.println("Write_Audit_Log_Info:old_value_trim="+old_value_trim);
        System.out.println("Write_Audit_Log_Info:new_value_trim="+new_value_trim);

        // Only the trimmed values are compared, so "80 " and "80" count as unchanged. The message
        // still shows the untrimmed values.
        if( !old_value_trim.equals(new_value_trim) )
        {
            diff_status = true;
        }
        else
        {
            diff_status = false;
        }

        if( diff_status)
        {
            // For example, key "port" with old "80" and new "8080" gives "changed port=8080(80)".
            msg = "changed " + key_name + "="+new_value +"("+old_value+")";
        }
        else
        {
            msg = nothing;
        }

        System.out.println("Write_Audit_Log_Info:msg="+msg);
       try
       {
           // only log when there is a request and the value actually changed
           if(request != null && !msg.equalsIgnoreCase(nothing))
           {
                AuditTrailLogger.getInstance().log(request, msg);
           }
        } catch (IOException e) {
            System.out.println("Write_Audit_Log_Info: Error"+e.getMessage());
        }
    }

    /**
     * Because request is null, the constructor prints the comparison but nothing reaches the audit
     * log.
     */
    public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException
    {
        String nothing = "";
        HttpServletRequest request = null;


        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String old_value = "test1";
        String new_value = "test2";
        String key_name = "key_test";
        Write_Audit_Log_Info write_audit_log_info = new Write_Audit_Log_Info( request, key_name, old_value, new_value);
        System.out.println("key_name="+key_name);
        System.out.println("old_value="+old_value);
        System.out.println("new_value="+new_value);

    }

}
