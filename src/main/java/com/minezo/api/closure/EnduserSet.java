/*
 * Parses a JSON description of end users (single IPs, IP ranges, IP/mask subnets, LDAP users and
 * groups, hostnames) or the word "all", and tests whether one such set is contained in another.
 * readJsonString sorts parsed ranges into a TreeSet, then normalizeSet merges them into
 * IpRangeVector. Users and groups go into LdapUserSet with running counts, and hostnames go into
 * HostnameSet. CheckSubset compares this set with a parent in three parts. Hostnames must be
 * contained, each IP range must fit inside one parent range, and each user or group must equal a
 * parent entry or belong to a parent group via the native group search.
 */
package com.minezo.api.closure;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.policy.JdbcHelper;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class EnduserSet {
/**
 * Holds UserGroups entries; LdapUserNumber and LdapGroupNumber count user and group entries as
 * they are read.
 */
private HashSet LdapUserSet = new HashSet();
private Vector IpRangeVector ;
/**
 * Staging area ordered by IPRange.compareTo (start, then end), so normalizeSet sees ranges in
 * ascending start order; it is emptied after each merge.
 */
private TreeSet IpRangeSet = new TreeSet();
private HashSet HostnameSet;
private int LdapUserNumber,LdapGroupNumber;
/**
 * Set when the input is "all"; CheckSubset returns true for any child of an "all" parent and false
 * for an "all" child of any other parent.
 */
private boolean AllUsers;

public EnduserSet() {
    IpRangeVector = new Vector();
    HostnameSet = new HashSet();
    AllUsers = false;
    LdapUserNumber = 0;
    LdapGroupNumber = 0;
}

public Vector getIpRangeVector() {
    return IpRangeVector;
}
public HashSet getLdapUserSet() {
    return LdapUserSet;
}

public HashSet getHostnameSet() {
    return HostnameSet;
}
public int getLdapUserNumber() {
    return LdapUserNumber;
}
public int getLdapGroupNumber() {
    return LdapGroupNumber;
}
private void normalizeSet() {
    /* Moves the sorted ranges of IpRangeSet into IpRangeVector,
       merging each range into an overlapping or adjacent one already there.
    */
  
    if( IpRangeSet == null )
        return;

    Iterator iter = IpRangeSet.iterator();
    
    while( iter.hasNext()){
                
        IPRange iprange = (IPRange)iter.next();
         
        boolean found =false;
                
        // Because ranges arrive in ascending start order, a range only needs to find the first
        // merged entry whose end plus one reaches its start.
        for( int index=0;index<IpRangeVector.size();++index ){
            IPRange vecitem = (IPRange)IpRangeVector.elementAt(index);
                        
            // Example: entry 10..20 and range 21..30 gives 20+1=21, not below 21, so the range
            // joins the entry, which becomes 10..30; range 25..30 would be skipped past and added
            // separately.
            if( vecitem.IPTo.add(BigInteger.ONE).compareTo(iprange.IPFrom) < 0 )
                continue;
                        
            // A range lying wholly inside the entry, such as 12..18 in 10..20, leaves the entry
            // unchanged.
            if( vecitem.IPTo.compareTo(iprange.IPTo) < 0 ) 
                vecitem.IPTo = iprange.IPTo;                            
                        
            found=true;
            break;
        }
                
        if( !found )
            IpRangeVector.addElement(iprange);
    }
    // Cleared so ranges already moved are not merged again by a later readJsonString call.
    IpRangeSet.clear();
}
/**
 * Accepts "all" in any case, or a JSON object whose keys (matched case-insensitively) map to
 * arrays of strings; repeated calls add to data already read.
 */
public void readJsonString(String jsonString) {
    if (jsonString.toLowerCase().equals("all") ) {
        AllUsers = true;
        return;
    }
    AllUsers = false;
    JSONObject jsonPostData = JSONObject.fromObject( jsonString );

    for(Iterator<?> keyIter = jsonPostData.keys();keyIter.hasNext();)
    {
        String key = (String)keyIter.next();
        JSONArray ja=jsonPostData.getJSONArray(key);
        for (int i=0;i<ja.size();i++)
        {
            String value= (String)ja.get(i);
            if (key.toLowerCase().equals("ip")) {
                value = value.replaceAll(" ", ""); // delete all spaces
                // A single address is stored as a range that starts and ends at that address.
                IpRangeSet.add(new IPRange(IpConvert.stringToBigInt(value),IpConvert.stringToBigInt(value)));
            } else if (key.toLowerCase().equals("ip range")) {
                value = value.replaceAll(" ", ""); // delete all spaces
                // The value must contain "~"; without it substring is called with -1 and throws.
                int index = value.indexOf("~");
                String ipfrom = value.substring(0,index);
                String ipto = value.substring(index+1);
                IpRangeSet.add(new IPRange(IpConvert.stringToBigInt(ipfrom),IpConvert.stringToBigInt(ipto)));
            } else if (key.toLowerCase().equals("ip mask")){
                value = value.replaceAll(" ", ""); // delete all spaces
                int index = value.indexOf("/");
                if (index != -1) {
                    String ip = value.substring(0, index);
                    String strmask = value.substring(index + 1);
                    BigInteger bip = IpConvert.stringToBigInt(ip); //BigInteger format

                    int mask = 32 - Integer.parseInt(strmask); // IPV4 mask
                    if (ip.indexOf(":")!=-1)
                        mask = 128 - Integer.parseInt(strmask); // IPV6 mask
                    // All ones shifted left by the host bits gives a value with the low 8 bits
                    // clear and every higher bit set.
                    BigInteger imask = BigInteger.ZERO.not().shiftLeft(mask);

                    BigInteger fromip = bip.and(imask);
                    BigInteger toip = bip.or(imask.not());
                    
                    IpRangeSet.add(new IPRange(fromip,toip));
                } else {
                    IWSSUtil.UI_out_println("Invalid format");
                }
            } else if (key.toLowerCase().equals("user")) {
                LdapUserNumber = LdapUserNumber +1;
                // Type 0 marks a user and type 1 marks a group, which UserGroups relies on.
                LdapUserSet.add(new UserGroups(0,value));
            } else if (key.toLowerCase().equals("group")) {
                LdapGroupNumber = LdapGroupNumber +1;
                LdapUserSet.add(new UserGroups(1,value));
            } else if (key.toLowerCase().equals("hostname")) {
                //hostname must unique
                HostnameSet.add(value);
            } else {
                IWSSUtil.UI_out_println("Unrecognized data type " + key);
            }
        }
    }
    // Merging runs once after every key has been read.
    normalizeSet();
}
public boolean CheckSubset(EnduserSet parent) {
    
    int matchediprangenumber = 0;
    int matchedusergroupnumber =0;
    boolean hostnamesubset = false;
    
    if (parent.AllUsers) {
        return true;
    }
    // A child holding groups can only fit in a parent that also has groups, since a group cannot
    // be covered by user entries alone.
    if ( (!AllUsers) && (LdapGroupNumber==0 || parent.getLdapGroupNumber()>0) ) {
        // When the parent has no user or group entries the loop is skipped, so any child entries
        // leave the matched count short and the final test fails.
        if ( parent.getLdapUserSet().size()>0 ) { 
            Iterator itr=LdapUserSet.iterator();
            while(itr.hasNext()) {
                UserGroups oneuser = (UserGroups)itr.next();
                
                Iterator itr_parent=parent.getLdapUserSet().iterator();
                boolean matched=false;
                while (itr_parent.hasNext()){
                    UserGroups userparent=(UserGroups)itr_parent.next();
                    if (oneuser.equals(userparent)) {
                        matchedusergroupnumber ++;
                        matched=true;
                        break;
                    }
                }
                // An entry with no exact match falls back to a membership lookup, which needs at
                // least one parent group.
                if (!matched ) {
                    if (parent.getLdapGroupNumber()<=0){
                        IWSSUtil.UI_out_println("User/group name " + oneuser.name + " can not be matched because no Group existing in target!");
                        return false; 
                    }
                    // check whether oneuser belongs to a group of the target
                    if (oneuser.CheckUserGroupBelonged(parent.getLdapUserSet())){
                        matchedusergroupnumber ++;                    
                    } else {
                        IWSSUtil.UI_out_println("User/group name " + oneuser.name + " belongs to none of the target set!");
                        return false;
                    }
                }         
            }
        }
        if (IpRangeVector.size()>0 && parent.getIpRangeVector().size()<=0) {
            IWSSUtil.UI_out_println("None of the ip address/range/subset assigned in target set!");
            return false;  
        }
        // Each child range counts once if it lies inside a single parent range; both sides are
        // merged, so adjacent parent ranges already form one range.
        for( int index=0;index<IpRangeVector.size();++index ){
            IPRange vecitem = (IPRange)IpRangeVector.elementAt(index);
            for (int parentindex=0; parentindex<parent.getIpRangeVector().size();++parentindex){
                IPRange parentitem = (IPRange)parent.getIpRangeVector().elementAt(parentindex);
                if (vecitem.subset(parentitem)){
                    matchediprangenumber++;
                    break;
                }  
            }            
        }
        // An empty hostname set counts as contained in any parent.
        if ( HostnameSet.size()==0) {
            hostnamesubset = true;  
        } else {
            hostnamesubset = parent.getHostnameSet().containsAll(HostnameSet);
        }
        
        IWSSUtil.UI_out_println("checksubset: hostname subset=" + hostnamesubset +",matched ip range number="+ matchediprangenumber+", usergroup number=" + matchedusergroupnumber);
        // All three parts must match fully: every hostname, every IP range and every user or
        // group.
        if ( hostnamesubset && matchediprangenumber == IpRangeVector.size() && matchedusergroupnumber==LdapUserSet.size()) {
            return true;
        } else {
            return false;
        }
    }
    return false;
}
class IPRange implements Comparable {
    BigInteger IPFrom;
    BigInteger IPTo;
    IPRange(BigInteger ipfrom,BigInteger ipto) {
        IPFrom = ipfrom;
        IPTo = ipto;
    }
    /**
     * Bounds are inclusive, so a range equal to the parent counts as a subset.
     */
    boolean subset(IPRange parent){
        if(IPFrom.compareTo(parent.IPFrom) >=0 && IPTo.compareTo(parent.IPTo) <=0 )   
            return true;
        else
            return false;
    }

    public int compareTo(Object obj ){
        IPRange iprange  = (IPRange)obj;
         
        int num = IPFrom.compareTo(iprange.IPFrom);
        
        // Ordering by start and then end lets the TreeSet drop exact duplicate ranges.
        return ((num == 0) ? IPTo.compareTo(iprange.IPTo) : num  );
    }
}
class UserGroups {
    int type;
    String name;
    UserGroups(int type, String name) {
        this.type = type;
        this.name = name;
    }
    /**
     * Overloads rather than overrides equals(Object), so HashSet membership uses identity;
     * CheckSubset calls this overload directly, comparing type and both names after
     * Convert8859String.
     */
    boolean equals(UserGroups target){
        String name_convert =JdbcHelper.Convert8859String(this.name);
        String targetname_convert=JdbcHelper.Convert8859String(target.name);
        if(type==target.type && name_convert.equals(targetname_convert))
            return true;
        return false;     
    }
    /**
     * Fetches the group list for this user or group from the native search, then looks for
     * "<nm>name</nm>" of each parent group in that text, skipping parent user entries.
     */
    boolean CheckUserGroupBelonged(HashSet parent) {
        String usergroups = "";
        if (type ==0 ) { // user case
            usergroups = IWSSJNI.SearchUserGroups(name,1);
        } else {
            usergroups = IWSSJNI.SearchGroupGroups(name,1);
        }
        IWSSUtil.UI_out_println("Search groups for " + name + " results " + usergroups );
        Iterator itr_parent=parent.iterator();
        while (itr_parent.hasNext()){
            UserGroups userparent=(UserGroups)itr_parent.next();
            if (userparent.type == 0) // continue if type is user 
                continue;
            
            String findkey = "<nm>" + userparent.name + "</nm>" ;
            if (usergroups.indexOf(findkey) !=-1){
                //find it
                return true;
            }
        }
        return false;
    }
}
}
