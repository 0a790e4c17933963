/*
 * Declares the Java entry points into the IWSSUIJNI native library; every method is static and
 * native, so all logic lives in the library and this class only fixes names, parameter types and
 * return types. Loading the class runs the static block, which loads the library and then runs its
 * initialisation, so the first reference to any method triggers both. Callers pass and receive
 * plain strings, ints, int arrays, a string array and Vector references, and the Java side does no
 * validation or conversion of any argument.
 */
package com.minezo.iwss.gui;

import java.util.Vector;

/**
 * Native methods of the IWSS UI library.
 */
public class IWSSJNI
{
	static {
		// The library name is mapped to a platform file name (libIWSSUIJNI.so on Linux,
		// IWSSUIJNI.dll on Windows) and searched on java.library.path; if it is not found, an
		// UnsatisfiedLinkError escapes the static block, the class fails to initialise, and every
		// later use of it throws NoClassDefFoundError.
		System.loadLibrary("IWSSUIJNI");

		// Must come after loadLibrary, because a native method can only be bound once the library
		// holding it is loaded; callers therefore never need to call initIWSSJNI themselves.
		initIWSSJNI();
	}

	/**
	 * Each native method is bound to the library symbol derived from the package, class and method
	 * name, so renaming a method or moving this class breaks the binding at first call with
	 * UnsatisfiedLinkError unless the library registers the methods itself.
	 */
	public static native String	GetMD5AUTH(int iformat, String sInput1, long lInput2);

	public static native String	GetDCSGUID(String serverName, String product, String sPort);

	public static native String GetFtpPath();
	
	public static native int	UpdateIPToServer(String ip);

	public static native void	ServiceAction(String servicename, String action);
	/**
	 * The only synchronized method here: it locks the IWSSJNI class object, so concurrent
	 * GetServiceStatus calls run one at a time, while every other native method, ServiceAction
	 * included, can run alongside it.
	 */
	public static synchronized native int	    GetServiceStatus(String servicename);
	public static native String	 ImportURLBlockList(String importfilename, String backupfilename);
	public static native String	 ImportURLList(String importfilename, String backupfilename);
	public static native String	 GetURLBlockList(String action, String Option);
	public static native String	 SetURLBlockList(String action, String Option);
	public static native String	 SetHttpsTunnelList(String action, String fileName);
	public static native void	 PurgeExceptionTempList();
	public static native void	 WriteEventLog(String ModuleName, String LogDate, String LogPosition, int Index, String EventLog);
	public static native String	 GetWorkPath();
	public static native int	 Logon(String Account, String Password, int lockframe);
	public static native int     ChangePasswd(String Account, String OldPasswd, String newPassword);
	public static native String	 GetUserPassword(String Account);
	/**
	 * The Vector is passed by reference, so any change the native code makes to it is seen in the
	 * caller's own object; the raw Vector type means nothing checks element types.
	 */
	public static native int	 GetUsers(Vector newVectorList);
	public static native int     DeleteUser(String account);
	public static native int     AddUser(String account, String passwd);
	public static native int     GetUser(String account, Vector newVectorList);
	public static native int     ModifyUser(String account, String passwd);

	/**
	 * Same parameter lists as AddUser and ModifyUser; nothing on the Java side changes the
	 * password string, so the form it must arrive in is decided by the native implementation.
	 */
	public static native int     AddUserWithEncryptPass(String account, String passwd);
	public static native int     ModifyUserWithEncryptPass(String account, String passwd);

	public static native String	 GetMappingData(String maptype, int lvnum );
	public static native int	 SetMappingData(String maptype, String valuemap, int lvnum);
	public static native int[]   UrlCustomRuleStrToArray(String rulestr);
	public static native int[]   UrlRuleStrToArray(String	rulestr);
	/**
	 * The two int arrays are passed as separate references and no Java code checks that their
	 * lengths agree.
	 */
	public static native String  UrlRuleArrayToStr(int[]    catarray, int[] posarray);

	public static native String  GetPRInfo( String mode );
	public static native String  ActivateProduct(String mode, String code);
	public static native String  OnlineUpdateProduct(String mode);
	public static native String  GetPRReminder(String mode);
	public static native String  WriteLogAgentEventLog(int index);
	public static native void    WriteCREventLog(int index);

	// directory service

	public static native String  SearchUsers(String ldapcondition, String ldapversion);
	public static native String  SearchAllUsers(String ldapserver, int ldaplimit);
	public static native String  SearchUsersInfo(String ldapservers, String name);
	public static native String  SearchGroups(String ldapcondition, String ldapversion);
	public static native int     TestLDAP(String ldapserver, int ldapport, String basedn, String binddn, String password, int useSSL);
	public static native String  SearchUserGroups(String ldapserver, int ldapport);
	public static native String  SearchGroupGroups(String ldapserver, int ldapport);

	// password
	public static native String  EncryptPasswd(String password);
	public static native String  DecryptPasswd(String password);

	// resource and build info
	public static native String  GetResourceInfo(String mode);
	public static native String  GetBuildInfo(String mode, String path );

	public static native String  GetOSInfo();
	public static native String  jniGetCurrentTime( String mode);
	public static native String  jniGetICUTime( long mode, String sformat );
	public static native String  jniGetICUDate( long mode,String sformat);

	public static native String	DoActiveUpdate(String component, String Path);
	public static native String	GetDefaultExt();
	public static native void	SendNotification(String from, String to, String subject, String message, String attachlist);
	public static native String	GetLogList(String LogType, String option);
	/**
	 * Public, but already invoked once by the static initialiser when the class loads.
	 */
	public static native void	initIWSSJNI();
	public static native String	checkdbconnection(int DBType, String Ipaddr, String InstanceName, String PortNumber);

	public static native String	GetVLANSettings();
	public static native int	AddVLANItem(String VItem);
	public static native int	ModifyVLANItem(String VItem,String NewItem);
	public static native int	DeleteVLANItem(String VlanID);
	public static native int	FindVLANItem(String VlanID);
	public static native int	GetVLANCount();
    /**
     * The int returned here is the only link to the native lock; it is passed to LockFile,
     * UnlockFile and CloseFileLockHandle, and since nothing on the Java side tracks it, a handle
     * never passed to CloseFileLockHandle is never closed from Java.
     */
    public static native int    GetFileLockHandle(String filename);
    public static native int    LockFile(int filehandle);
    public static native int    UnlockFile(int filehandle);
    public static native void   CloseFileLockHandle(int filehandle);

	public static native int    SetRedirectReload();

	// static routes
	public static native String GetSRouteSettings(String mode);
	public static native int AddSRouteItem(String mode, String item);
	public static native int ModifySRouteItem(String mode, String oldItem, String newItem, String option);
	public static native int DeleteSRouteItem(String mode, String item);
	public static native int FindSRouteItem(String mode, String item);
	public static native int GetSRouteCount(String mode);

	public static native String GetDataNic();
	public static native String GetMgmtNic();
	public static native String GetManageIPInfo();
        public static native int GetEntityStatus();
        public static native String GetEntityDisplayName( );
        public static native String GetTMCMServer( );
        public static native int GetTMCMPort();
        public static native String GetTMCMSSL();
        public static native String GetForwardSSL( );
        public static native String GetWebUserName( );
        public static native String GetWebUserPwd();
        public static native int GetProxyEnable();
        public static native String GetProxyServer();
        public static native String GetProxyType();
        public static native int GetProxyPort();
        public static native String GetProxyUserName();
        public static native String GetProxyPwd();
	public static native String GetForwardIP();
	public static native int GetForwardPort();
	/**
	 * Sixteen positional arguments with several neighbouring Strings and ints; swapping two of the
	 * same type still compiles, so argument order must be checked against the native side by hand.
	 */
	public static native int SetRRPSetting( String displayName, String server, int port, String ssl, String webUser, String webPwd, int proxyEnable, String proxyServer, String proxyType, int proxyPort, String proxyUser, String proxyPwd, String forwardSSL, int forwardEnable, String forwardIP, int forwardPort);

	public static native String GetSyslogEnable(int enable);
        public static native String GetSyslogServerIP(int serverindex );
        public static native int GetSyslogServerPort(int serverindex);
        public static native int GetSyslogServerByOpt(int serverindex);
        public static native String GetSyslogServerEventFilter(int serverindex);
        public static native String GetSyslogServerLevelFilter(int serverindex);
        public static native int SetSyslogRemove(int serverindex);
        public static native int SetSyslogSetting(int facility, String serverip, String serveropt, int serverport, int serverindex, String serverevent, String serverlevel);
        public static native int SystemEventLog(int level, int eventid);
        public static native int SystemEventLogF(int level, int eventid, String arg);

	public static native int SaveTMCMInfo( String info );
	public static native int LogonSSO( );
	public static native int ClearData( );
        public static native int IsSessionExpired();
        public static native int ParseSessionData();
        public static native String CreateSessionResponse();
        public static native String GetTMCMUserID();
        public static native int GetTMCMUserGroup();
        public static native int GetTMCMUserPrivilege();

	public static native int ExecuteCDT();
        public static native int IsAnotherCDTRunning();
	public static native int IsAnotherImExRunning( int mode );
        public static native int ExecuteDiagnosticTool();
        public static native int IsAnotherDiagnosticToolRunning();

	public static native int IsImExSuccess( int mode );
	public static native String GetImExResult(int mode, int filter_mode);
	public static native String GetImportedList();
	public static native String GetNotImportedList();
	public static native String GetFailedList();
	public static native int StartPollingProgress();
        public static native String[] GetVSAPITypeTable();
	public static native String WmiTesting( String serverlist, String userlist, String sendresult, String urlpath );
	public static native String GetDirectories( String command );
        public static native String GetQueryPolicy( String sUser );
        public static native String SearchAccounts( String keyword );

        public static native String AESDecrypt (String sinput, String skey);
        public static native String AESEncrypt (String sinput, String skey);

        public static native int SmartProtectionServerTest( String server, int port );

}
