package com.minezo.iwss.gui;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class IWSSLockFile
{
	long halfhour = 30*60*1000; // 30 min.
	boolean lockstatus = false;
	File lockfile;	


	/*  This constructor() will check the file is locked or not. If not locked, create
		the locked file directly. If locked before, check the file is date time is over 30 minutes
		or not, if the locked is 30 minutes. Delete the lock file and create it again. Else
		just return the lock status is false. 
	*/
	public IWSSLockFile(String lockfilename) throws IOException
	{
		lockfile = new File(lockfilename); 
		if(lockfile == null){ lockstatus = false; }
		else if( lockfile.createNewFile() ) {
			lockstatus = true;
		}
		else {	
			long lastmodifiedtime = lockfile.lastModified();
			Date localnow = new Date();
			long nowtime = localnow.getTime(); 

			// A lock file whose last-modified time is at least 30 minutes old (1,800,000 ms) is
			// treated as stale and re-created. If the timestamp lies in the future, the difference
			// is negative and the file stays locked.
			if( (nowtime - lastmodifiedtime) >= halfhour ){
				// Deleting and re-creating are separate steps, so another process can create the
				// file in between. In that case createNewFile returns false and this instance
				// reports the file as not locked.
				lockfile.delete();
				if( lockfile.createNewFile() ){
					lockstatus = true;
				}
				else { lockstatus = false; }
                        }
                        else {  lockstatus = false; }
		}
	}

	/**
	 * Returns true only when this instance created the lock file itself.
	 */
	public boolean IsLocked()
	{
		return lockstatus;
	}

	public void UnLock()
	{
		if(lockfile != null) {
			lockfile.delete();
		}
	}
}
