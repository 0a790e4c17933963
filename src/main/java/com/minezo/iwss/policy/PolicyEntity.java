/*
 * Base for the entities a policy applies to: users, groups, hostnames and IP forms, each carrying
 * an ID, its owning PolicyItem and a priority. createEntity maps a numeric type code to a concrete
 * subclass. Type codes also index a shared name table, which the first constructed entity
 * overwrites from a resource file.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;

public abstract class PolicyEntity
{
    public final static int typeUser = 1;
    public final static int typeGroup = 2;
    public final static int typeHostname = 3;
    public final static int typeIPAddress = 4;
    public final static int typeIPRange = 5;
    public final static int typeIPMask = 7;

    private static boolean EntityNameInitialized = false;
    /**
     * Indexed by type code minus one; slot 5 is empty because no type code 6 is defined, and slot
     * 6 belongs to typeIPMask (7).
     */
    protected static String[] EntityTypeNames = 
        {"USER", "GROUP", "HOSTNAME", "IP ADDRESS", "IP RANGE", "", "IP MASK"};

    private int ID;
    private PolicyItem Policy;
    private int Priority;

    public abstract String toString();
    public int getID()
    {
        return ID;
    }
    public void setID(int id) {
        ID = id;
    }
    public PolicyItem getPolicy()
    {
        return Policy;
    }
    public int getPriority()
    {
        return Priority;
    }
    public abstract int getEntityTypeID();
    
    protected static String getEntityTypeName(int type)
    {
        // Type 6 yields the empty name; codes below 1 or above 7 throw
        // ArrayIndexOutOfBoundsException.
        return EntityTypeNames[type - 1];
    }

    public String getEntityType()
    {
        return getEntityTypeName(getEntityTypeID());
    }

    //factory of createEntity()
    public static PolicyEntity createEntity(int type, int id, String value,
                                            PolicyItem pi,int priority) 
    {

        // An IP address value containing ':' is treated as IPv6; for this type the value must be
        // non-null.
        if ((type == typeIPAddress) && (value.contains(":") )) 
        {
             return new IPv6Entity(id,value,pi,priority);
        }
        
        switch (type) {
            case typeUser: 
                return new UserEntity(id, value, pi,priority);
            case typeGroup: 
                return new GroupEntity(id, value, pi,priority);
            case typeHostname: 
                return new HostnameEntity(id, value, pi,priority);
            case typeIPAddress:
            // Single addresses and ranges share one class.
            case typeIPRange:
                return new IPAddressEntity(id, value, pi,priority);
            case typeIPMask:
                return new IPMaskEntity(id, value, pi,priority); 
            
            default: 
                // Unknown codes, including 6, give null, so callers must check the result.
                return null;
        }
    }

    private static void InitializeEntityTypeName()
    {
        if (EntityNameInitialized)
            return;
        // The flag is set before loading, so a failed load is not retried and the built-in names
        // remain.
        EntityNameInitialized = true;
        try
        {
            IWSSINI rb = new IWSSINI(IWSSUtil.CheckPathEndSlash(IWSSInfo.GetWorkPath())
                                   + "resource" + File.separator + "rb_java.txt");
            // Keys line up with EntityTypeNames slot by slot; a missing or empty value keeps the
            // built-in name.
            String[] keys = {"user", "group", "hostname", "ip", "iprange", "", "ipmask"};
            for (int i = 0; i < keys.length; i++)
            {
                String tmp = rb.GetKeyValue("acctype", keys[i]);
                if (null == tmp || tmp.length() == 0) continue;
                EntityTypeNames[i] = tmp;
            }
        }
        catch (Exception e){
            System.err.println(e.getMessage());
        }
    }

    protected PolicyEntity(int id)
    {
        // Names load on first construction, so getEntityTypeName called before any entity exists
        // returns the built-in names.
        InitializeEntityTypeName();
        ID = id;
    }

    protected PolicyEntity(int id, PolicyItem pi, int priority)
    {
        InitializeEntityTypeName();
        ID = id;
        Policy = pi;
        Priority = priority;
    }


    
}
