/*
 * Runs transhash_new_certs_for_https.sh on its own thread, passing the source certificate file,
 * the destination directory and the inactive hash index directory.
 */
package com.minezo.iwss.gui;

import java.io.File;

class SyncNewCertForHTTPS implements Runnable
{
    String m_scriptPath;
	String m_origPEMCertFileName;
    String m_dstPEMCertDir;
    String m_inactiveCertHashIndexDir;

    public SyncNewCertForHTTPS(String scriptPath, String origPEMCertFileName, String dstPEMCertDir, String inactiveCertHashIndexDir )
    {
        m_scriptPath = scriptPath;
		m_origPEMCertFileName = origPEMCertFileName;
        m_dstPEMCertDir = dstPEMCertDir;
        m_inactiveCertHashIndexDir = inactiveCertHashIndexDir;
    }

    @Override
    public void run()
    {
        String cmd = m_scriptPath + "/transhash_new_certs_for_https.sh";
        String[] cmds = {cmd, m_origPEMCertFileName, m_dstPEMCertDir, m_inactiveCertHashIndexDir};
        try
        {
        	System.out.println("Sync New Cert For HTTPS cmd ");

            File scriptDir = new File(m_scriptPath);
            // Arguments go as an array, so paths are not split on spaces. The working directory is
            // the script directory, and waitFor blocks until the script exits; its exit code is
            // only printed.
            Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptDir);
            int rc = cmdp.waitFor();

            System.out.println("Sync New Cert For HTTPS cmd: " + rc);
        }
        catch(Exception e)
        {
            System.out.println("Error Sync New Cert For HTTPS cmd " +e.toString());
        }
    }
}
