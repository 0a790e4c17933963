/*
 * Pulls configuration from a remote source host and imports it locally.
 * doConfigurationReplicateSynch checks that the item has a source IP, then hands off to
 * doConfigurationReplicateSynchScript. That method logs in over ssh, has the source export a tar
 * under /tmp, downloads it by sftp to a timestamped local file and imports it with migration.sh.
 * The import runs once for the database policy and, when type is 2, a second time for config
 * files. A failure on the source side returns its ConfigurationReplicateActionResult code before
 * any import. drain keeps child process output from blocking, compileFiles compares two files by
 * MD5, and CreatReplicationSource writes an ini key.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.servlet.util.RemoteCmdUtil;
import com.minezo.iwss.gui.servlet.util.RemoteCommand;
import com.minezo.iwss.gui.servlet.util.RemoteCommandResult;
import com.minezo.iwss.gui.servlet.util.Sftp;
import com.minezo.iwss.gui.servlet.util.Ssh;
import com.trilead.ssh2.Connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/***
 * Replicates configuration from a source device: the source exports a package over ssh,
 * the package is downloaded via sftp and imported locally with the migration script.
 ***/
public class ConfigurationReplicateAction{
	//arm tmp file directory path.
	private static final String tmpConfigFilePathOnVA = "/tmp/";
	/**
	 * Joined with tmpConfigFilePathOnVA this gives /tmp/configPackage.tar on the source, the path
	 * the export script is given and the path sftp reads back.
	 */
	private static final String tmpConfigFileNameOnVA = "configPackage.tar";
	/**
	 * Relative to the home folder, giving /usr/iwss/replication/ as the preferred local download
	 * folder.
	 */
	private static final String tmpConfigFilePathOnARM = "replication/";
	/**
	 * Fallback download folder, used when the replication folder cannot be created.
	 */
	private static final String defaultTmpFilePathOnARM = "/tmp/";
	/**
	 * The local package name is prefix + current millis + postfix, such as
	 * Replication<millis>.tar, so that each run gets its own file.
	 */
	private static final String tmpConfigFilePrefix = "Replication";
	private static final String tmpConfigFilePostfix = ".tar";

	/*** Invoke synchronized action.
	 *   Fails if the item has no valid source, otherwise runs the replication script.
	 *
	 * Returns the result code of the replication.
	 ****/
	public static int doConfigurationReplicateSynch(ConfigurationReplicateItem group, int type) throws ConfigurationReplicateSynchException{
		ConfigurationReplicateActionResult action_result = new ConfigurationReplicateActionResult();

		// hasValidSource checks only that source_ip is non-empty, and RESULT_NO_SUCH_DEVICE (1) is
		// passed as the exception's detailed reason.
		if (!group.hasValidSource()){
			System.out.println("CCR: no valid source for replication action");
			action_result.AddActionResult(ConfigurationReplicateActionResult.RESULT_NO_SUCH_DEVICE);
			throw new ConfigurationReplicateSynchException("No valid source device", action_result.GetResultCode());
		}

		return doConfigurationReplicateSynchScript(group, type);
	}

	public static int doConfigurationReplicateSynchScript(ConfigurationReplicateItem group, int type) throws ConfigurationReplicateSynchException
	{
		//decide the temp package path on UI System
		String iwss_home_folder = "/usr/iwss/";
		String temp_filename_on_va = iwss_home_folder + tmpConfigFilePathOnARM;
		File fl_temp_folder = new File(temp_filename_on_va);

		// mkdir creates only the last path level, so it fails when /usr/iwss/ itself is absent,
		// and the package then goes under /tmp/.
		if(!fl_temp_folder.exists())
		{
			//replication tmp folder does not exist, then, try to create it;
			//if that fails, use default temp folder to download temp package on UI System
			if(!fl_temp_folder.mkdir())
			{
				temp_filename_on_va = defaultTmpFilePathOnARM;
			}
		}

		// make sure /tmp/configure exists
		File backup_folder = new File(tmpConfigFilePathOnVA + "configure");

		if(!backup_folder.exists())
		{
			//backup folder does not exist, created it
			backup_folder.mkdir();
		}

		//set the install tmp file path on UI system
		temp_filename_on_va = temp_filename_on_va + tmpConfigFilePrefix + new Long(System.currentTimeMillis()).toString() + tmpConfigFilePostfix;

		// Runs the export script on the source as the iscan user through su, with the remote
		// package path as its only argument.
		RemoteCommand CMD_SOURCE_TO_EXPORT = new RemoteCommand("su - iscan -c \"" + iwss_home_folder + "configureReplicate.sh " + tmpConfigFilePathOnVA + tmpConfigFileNameOnVA + "\"", 240);

		ConfigurationReplicateActionResult action_result = new ConfigurationReplicateActionResult();
		int source_result_code = 0;

		int import_result = 0;

		//run synch action on source
		  // get ssh's port to use
	    int ssh_port = 22;
	    // The port defaults to 22. An unparsable CCR source_ssh_port value throws inside the try,
	    // its stack trace is printed and 22 is kept.
	    try{
				String source_port = IWSSInfo.GetKeyValue("CCR", "source_ssh_port");
				if(source_port != null && source_port.compareTo("") != 0){
		    	ssh_port = new Integer(source_port);
		    }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }

		Connection source_sshConn = null;
		
		try
		{
			source_sshConn = Ssh.doConnect(group.source_ip, ssh_port);
		}
		catch(Exception e)
		{
			System.out.println("CCR: failed to connect ip: " + group.source_ip);
			// A non-zero code here skips the whole remote phase below.
			source_result_code = ConfigurationReplicateActionResult.RESULT_FAIL_TO_CONNECT;
		}
		
		if(source_result_code == 0)
		{
			Ssh source_ssh = null;
			
			Sftp sftp = null;

			try
			{
				// On an auth failure the code is RESULT_FAIL_SSH_AUTH (3) and no command runs on
				// the source.
				if(!Ssh.doAuth(source_sshConn, group.source_username, group.source_passwd))
				{
					System.out.println("CCR: ssh authentication failed for ip " + group.source_ip + " with username " + group.source_username);
					source_result_code = ConfigurationReplicateActionResult.RESULT_FAIL_SSH_AUTH;
				}else{
					source_ssh = Ssh.make(source_sshConn, group.source_ip, group.source_username);
					RemoteCommandResult source_result = CMD_SOURCE_TO_EXPORT.run(source_ssh);

					// Any non-zero exit of the export script gives RESULT_FAIL_ACTION (4), and no
					// download is attempted.
					if(source_result.getRc() != 0)
					{
						System.out.println("CCR: failed to execute export command on source");
						source_result_code = ConfigurationReplicateActionResult.RESULT_FAIL_ACTION;
					}
					else
					{
						System.out.println("CCR: begin to use sftp to get export package on replicate source: " + tmpConfigFilePathOnVA + tmpConfigFileNameOnVA + " to local: " + temp_filename_on_va);
						
						sftp = RemoteCmdUtil.getSftp(source_ssh);
						
						File fl = new File(temp_filename_on_va);
						
						RemoteCmdUtil.copyFileFromRemote(sftp, tmpConfigFilePathOnVA + tmpConfigFileNameOnVA, fl);
						
						// Success of the download is judged only by the local file existing after
						// the copy.
						if(!fl.exists()){
							source_result_code = ConfigurationReplicateActionResult.RESULT_FAIL_ACTION;
							System.out.println("CCR: failed to get package from source");
						}else{
							System.out.println("CCR: Successfully download export package: " + temp_filename_on_va);
						}						
					}
				}
			}catch(Exception e){
				// Any exception during auth, export or download is reported as RESULT_FAIL_ACTION
				// (4).
				System.out.println("CCR: failed to do synch action on ip: " + group.source_ip);
				source_result_code = ConfigurationReplicateActionResult.RESULT_FAIL_ACTION;
			}finally{
				// The ssh and sftp sessions are closed in finally, so they are released on every
				// path through the try.
				if(source_ssh != null)
					source_ssh.close();
				if(sftp != null)
					sftp.close();
			}
		}

		action_result.AddActionResult(source_result_code);

		// Codes 2, 3 or 4 from the source phase are returned directly, and no import is run.
		if(source_result_code != 0) return source_result_code;

		File tempfile_source = new File(temp_filename_on_va);
		File tmp = new File(tmpConfigFilePathOnVA + "configure", tmpConfigFileNameOnVA);

		try
		{
	        File scriptDir = new File(iwss_home_folder+"migration/");

			String cmd = iwss_home_folder+"migration/migration.sh -I " + temp_filename_on_va +" --DBPolicy";
	        // The script runs with migration/ as its working directory.
	        Process cmdp = Runtime.getRuntime().exec(cmd, null, scriptDir);
			// Both output streams are drained on their own threads before waitFor, so the child
			// cannot stall on a full pipe.
			drain(cmdp.getInputStream());
			drain(cmdp.getErrorStream());
			int rc = cmdp.waitFor();
			// import_result becomes 4 on any non-zero exit, while the raw exit value is what goes
			// to action_result.
			if(rc != 0) import_result = ConfigurationReplicateActionResult.RESULT_FAIL_ACTION;

			action_result.AddActionResult(rc);
			System.out.println("CCR: import comd " + cmd + ", cmd exit value: " + rc);

			// also import configuration files when both are synchronized
			if(type == 2){
				// This run uses --ConfigFile on the same package; a failure here sets 4 even when
				// the policy import succeeded.
				cmd = iwss_home_folder+"migration/migration.sh -I " + temp_filename_on_va + " --ConfigFile";
				cmdp = Runtime.getRuntime().exec(cmd, null, scriptDir);
				drain(cmdp.getInputStream());
				drain(cmdp.getErrorStream());
				rc = cmdp.waitFor();
				if(rc != 0) import_result = ConfigurationReplicateActionResult.RESULT_FAIL_ACTION;
				System.out.println("CCR: import config cmd exit value: " + rc);
				action_result.AddActionResult(rc);
			}
		}catch(Exception e){
				System.out.println("CCR: Error Import check cmd " + e.toString());
				// An exception in starting or waiting for the import also marks the import as
				// failed.
				import_result = ConfigurationReplicateActionResult.RESULT_FAIL_ACTION;
		}

		// delete tmp file
		File temp_file = new File(temp_filename_on_va);
		// The downloaded package is removed whether or not the import succeeded.
		if (temp_file.exists()) {
			temp_file.delete();
		}

		// The result is 0 only when every migration.sh run exited 0 and no exception occurred.
		return import_result;
	}

	/**
	 * Reads and discards the stream until end of stream, then closes it, ignoring IO errors; as a
	 * daemon thread it does not keep the JVM alive.
	 */
	static void drain(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[8192];
				try {
					while (in.read(buf) != -1) { }
				} catch (IOException e) {
				} finally {
					try { in.close(); } catch (IOException e) { }
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Hashes each file completely with MD5 and compares the digests as integers. The result is 0
	 * when the digests match and -1 or 1 otherwise, by digest order; a missing file2 returns 1
	 * before anything is opened.
	 */
	public static int compileFiles ( File file1, File file2 ) {
      InputStream is1 = null;
      InputStream is2 = null;
      byte[] buffer = new byte[8192];
      int read = 0;

      //If file2 does not exist, then file1 is larger
      if  (!file2.exists())
        return 1;

      BigInteger bigInt1,bigInt2;
      try {
        is1 = new FileInputStream(file1);
        is2 = new FileInputStream(file2);
        MessageDigest digest1 = MessageDigest.getInstance("MD5");
        MessageDigest digest2 = MessageDigest.getInstance("MD5");
        // The loop stops when read returns 0 or -1.
        while( (read = is1.read(buffer)) > 0)
          digest1.update(buffer, 0, read);
        byte[] md5sum = digest1.digest();
        // Signum 1 makes the digest bytes count as an unsigned number, so the comparison never
        // sees a negative value.
        bigInt1 = new BigInteger(1,md5sum);
        while( (read = is2.read(buffer)) > 0)
          digest2.update(buffer, 0, read);
        byte[] md5sum2 = digest2.digest();
        bigInt2 = new BigInteger(1,md5sum2);

      }
      catch(Exception e) {
        // Any IO or digest algorithm error is rethrown unchecked with this message.
        throw new RuntimeException("Unable to process file for MD5", e);
      }
      finally {
        try {
          is1.close();
          is2.close();
        }
        catch(IOException e) {
          throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
        }
      }

      return bigInt1.compareTo(bigInt2);
    }

  /**
   * Loads intscan.ini from the work path, sets CCR replicate_source to "0" and writes the file
   * back. It returns WriteConfig's result, or false if any exception is thrown.
   */
  public boolean CreatReplicationSource(){
  	try{
		String inifile = IWSSInfo.GetWorkPath()+"intscan.ini";
		IWSSINI pini = new IWSSINI(inifile);
		pini.SetKeyValue("CCR", "replicate_source", "0");
		return pini.WriteConfig(inifile);
  	}catch(Exception e){
  		e.printStackTrace();
  		return false;
  	}
  }  
}
