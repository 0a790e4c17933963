/*
 * Plain holder for a user id, password, numeric group id and description, filled either by the
 * four-argument constructor or by the setters.
 */
package com.minezo.iwss.gui;

public class User {
	 String m_uid;
	 String m_passwd;
	 int m_gid;
     String m_description;

	 /**
	  * Leaves every string null and the group id 0 until the setters are called.
	  */
	 public User(){
	 }
	 public User(String uid, String passwd, int gid, String desc) {
            m_uid = uid;
            m_passwd = passwd;
            m_gid = gid;
            m_description = desc;
     }

     public void setUid(String uid){
        m_uid=uid;
     }
     public void setPasswd(String passwd){
        m_passwd=passwd;
     }
	 public void setGid(int gid){
		m_gid=gid;
	 }
     public void setDescription(String desc){
        m_description=desc;
     }
     public String getUid(){
        return m_uid;
     }
     public String getPasswd(){
        return m_passwd;
     }
	 public int getGid(){
		return m_gid;
	 }
     public String getDescription(){
        return m_description;
     }
}
