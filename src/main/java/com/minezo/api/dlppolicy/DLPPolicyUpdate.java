/*
 * Handles the storage side of the DLP policy endpoints. It saves an uploaded template stream to a
 * fixed file and imports that file, removes the entities of every policy of the DLP type, and
 * inserts a policy with its entities and its rule. Database work goes through JdbcHelper named
 * statements, and each add or delete is recorded with AuditTrailLogger against the calling
 * request. Adding a policy reads back the ID generated by the preceding insert. This binds
 * AddPolicy, GetGeneratedID, AddEntity and SetPolicyRule into one ordered sequence.
 */
package com.minezo.api.dlppolicy;

import com.minezo.iwss.compliancetemplate.model.ComplianceTemplate;
import com.minezo.iwss.compliancetemplate.model.ComplianceTemplateInterface;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DLPPolicyUpdate {

	/**
	 * The same type key is used when inserting and when listing for deletion, so DeleteDlpPolicy
	 * only touches policies of this type.
	 */
	private static final String DLP_POLICY_TYPE = "10";
	private static final String DLP_DEFAULT_NOTE = "DLP Scan Default Policy";
	private static final String TIME_All_DAY = "247";
	private static final String TIME_ALWAYS = "-1";

	private static final String DLP_RULE_PREFIX = "dlp_templates=";
	private static final String DLP_DEFAULT_FILESIZE_LIMIT = "|filesize_limit=30";
	/**
	 * Shared by writeTemplateToFile and UpdateDlpTemplate; each upload overwrites the previous
	 * file.
	 */
	private static final String DLP_TEMPLATE_FILE = "/var/iwss/DlpTemplateFromCM.xml";

	/**
	 * Returns false only when the import call itself reports failure. Templates it rejects are
	 * just logged, as display names joined by ", ", for example "not support template:A, B".
	 */
	public static boolean UpdateDlpTemplate(HttpServletRequest request) {
		ArrayList<ComplianceTemplate> failedTemplates = new ArrayList<ComplianceTemplate>();
		ArrayList<ComplianceTemplate> successedTemplates = new ArrayList<ComplianceTemplate>();
		if (!ComplianceTemplateInterface.importTemplatesFromFileToDb(DLP_TEMPLATE_FILE, request.getLocale(),
				failedTemplates, successedTemplates)) {
			IWSSUtil.UI_out_println("import compliance template failed");
			return false;
		}

		if (!failedTemplates.isEmpty()) {
			StringBuffer strBuf = new StringBuffer();

			for (int i = 0; i < failedTemplates.size(); i++) {
				if (i > 0) {
					strBuf.append(", ");
				}

				strBuf.append(failedTemplates.get(i).getDisplayName());
			}
			IWSSUtil.UI_out_println("not support template:" + strBuf.toString());
		}
		return true;
	}

	/**
	 * Runs DeleteEntity once for each row of the PolicyList query for this type, using that row's
	 * EntityID and PolicyID. It writes one audit entry per row, naming the policy and the account.
	 */
	public static void DeleteDlpPolicy(HttpServletRequest request) throws SQLException, IOException {
		// query all http dlp policy
		ResultSet result = JdbcHelper.query("PolicyList", DLP_POLICY_TYPE);

		try {
			// delete all http dlp policy
			while (result.next()) {
				String PolicyName = result.getString("PolicyName");
				String EntityName = result.getString("EntityName");

				JdbcHelper.update("DeleteEntity", new Integer(result.getInt("EntityID")),
						new Integer(result.getInt("PolicyID")));

				// Log delete policy action to audit trail
				AuditTrailLogger.getInstance().log(request, "Delete policy: " + PolicyName + " Account: " + EntityName);
			}

		} finally {
			// Close ResultSet
			JdbcHelper.closeResultSet(result);
		}
	}

	// Synchronized so that the generated ID read back belongs to the policy just inserted
	public synchronized static void AddOneDlpPolicy(HttpServletRequest request, String policyName,
			List<String> entityType, List<String> entityName, String rule, String isEnable) throws SQLException, IOException {
		// The policy row is inserted first. Its name goes through Convert8859String and
		// unescapeUnicode before storage, while the audit entry below uses the name as received.
		JdbcHelper.update("AddPolicy", DLP_POLICY_TYPE,
				JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(policyName)),
				JdbcHelper.unescapeUnicode(DLP_DEFAULT_NOTE), isEnable);

		// Get the last generated Policy ID
		int policyID = getGeneratedID();

		// Adds and populates entity table
		for (int i = 0; i < entityName.size(); i++) {
			// Types and names are read by the same index, so entityType must be at least as long
			// as entityName.
			JdbcHelper.update("AddEntity", Integer.toString(policyID),
					JdbcHelper.unescapeUnicode(entityName.get(i)), entityType.get(i));
		}

		// The stored rule is prefix + rule + size limit; for rule "X" this gives
		// "dlp_templates=X|filesize_limit=30".
		JdbcHelper.update("SetPolicyRule", Integer.toString(policyID), TIME_ALWAYS, TIME_All_DAY,
				JdbcHelper.unescapeUnicode(DLP_RULE_PREFIX + rule +DLP_DEFAULT_FILESIZE_LIMIT));

		// Log add policy action to audit trail
		AuditTrailLogger.getInstance().log(request, "Add HTTP DLP policy: " + policyName);
	}

	/**
	 * Returns the first column of the first row of GetGeneratedID and throws SQLException if there
	 * is no row; the result set is closed either way.
	 */
	private static int getGeneratedID() throws SQLException {
		ResultSet result = JdbcHelper.query("GetGeneratedID");
		try {
			if (result.next()) {
				return result.getInt(1);
			}

			throw new SQLException("Failed to get inserted ID");

		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}

	/**
	 * Copies the stream into DLP_TEMPLATE_FILE in chunks of up to 1024 bytes until read returns
	 * -1, then closes both streams; an empty upload leaves an empty file.
	 */
	public static void writeTemplateToFile(InputStream inStream) throws IOException {
		IWSSUtil.UI_out_println("dump template to file " + DLP_TEMPLATE_FILE);
		
		byte[] buffer = new byte[1024]; 
		OutputStream outStream = new FileOutputStream(DLP_TEMPLATE_FILE);

		int bytesRead = 0;
			
		while((bytesRead = inStream.read(buffer)) != -1) {     
			outStream.write(buffer, 0, bytesRead); 
		}

		inStream.close();
		outStream.close();
	}
}
