/*
 * Holds the shared string vocabulary for a servlet layer: an enum of error and warning tags that
 * each derive a message key, plus constants for request names, request parameter, property and
 * attribute names, result tag names, result attribute names and values, remote directory and
 * resource subdirectory names, and two user names. The class cannot be instantiated, and every
 * member is static. One helper closes any Closeable and discards the IOException that closing may
 * throw.
 */
package com.minezo.iwss.gui.servlet.util;

import java.io.Closeable;
import java.io.IOException;

public class RequestConstants
{
    /**
     * A private constructor stops instantiation, so the class is only a holder for its static
     * members.
     */
    private RequestConstants() {}

    /**
     * Each constant names a failure or warning condition. The key that msgKey returns comes
     * straight from the constant's name, so renaming a constant changes its key, and anything that
     * looks up the old key stops matching.
     */
    public enum ErrorTag {

        /**
         * Constants get ordinal values in declaration order. Inserting one shifts the ordinal of
         * every later constant, which matters to any code that relies on ordinal() or on stored
         * ordinals.
         */
        SERVLET_TEMPDIR_MISSING,
        IWARM_CONFIG_FILE_MISSING,

        // Servlet/Server configuration problems
        SERVER_CONFIGURATION_PROBLEM,
        SERVER_INITIALIZATION_PROBLEM,
        SERVER_CONFIGURATION_FILE_PROBLEM,
        SERVER_CONFIGURATION_RESOURCE_PROBLEM,
        SERVER_CONFIGURATION_ITEM_MISSING,
        SERVER_CONFIGURATION_ITEM_INVALID,

        SQL_OPERATION_FAILURE,
        SQL_SCHEMA_PROBLEM,
        DB_CONNECTION_FAILURE,
        DB_COMMIT_FAILURE,

        MISSING_VALUE_FOR_COLUMN,
        INVALID_VALUE_FOR_COLUMN,
        NO_COLUMN_FOR_XML_PROPERTY, // Looking for a db column name, and finding none.

        // Testable on server or client
        PARENT_DEVICE_DELETE_REJECTED,

        // Client data problem
        DEVICE_NOT_FOUND,
        
        HAPAIR_CREATION_FAILED,
        DEVICE_CREATION_FAILED,
        DEVICE_NAME_MISSING,

        // Client data problem OR corrupted Arm database
        CLIENT_DATA_ERROR,

        // Other server Internal
        SERVER_PROCESSING_ERROR,

        // Arm database problem
        DATABASE_ACCESS_ERROR,
        STATEMENT_EXECUTION_ERROR,
        INCOMPLETE_DEVICE_INFORMATION_IN_DB,
        INVALID_DEVICE_INFORMATION_IN_DB,

        // Unrecoverable server problems
        SERVLET_CONTEXT_PROBLEM,

        REMOTE_CMD_FAILURE, // Failed to run a remote command on iWSX
        REMOTE_CMD_EXEC_FAILED,
        REMOTE_DEVICE_COMMUNICATION_PROBLEM, // something failed communicating with the remote iWSX - connection, sftp.

        REPLICATION_POLICY_VERSION_MISMATCH,
        REPLICATION_VERSION_MISMATCH,
        REPLICATION_BAD_HOST_USERID,
        REPLICATION_FAILURES,
        
        OPERATION_FAILED_VERSIONS_NOT_SAME,
        ACTIVATION_EXPORT_FAILED,
        ACTIVATION_IMPORT_FAILED,
        DEACTIVATION_EXPORT_FAILED,
        DEACTIVATION_IMPORT_FAILED,
        ANONYMOUS_ENABLE_FAILED,
        ANONYMOUS_DISABLE_FAILED,
        ACTIVATION_FAILED_DEVICE_VERSION_MISMATCH,  
        ACTIVATION_FAILED_TWO_DEV_IN_PAIR,
        ACTIVATION_FAILED_CONNECTED_TO_OTHER_ARM,
        DEACTIVATION_FAILED_CONNECTED_TO_OTHER_ARM,
        ACTIVATION_FAILED_DEVICE_USING_REMOTE_DB,
        ACTIVATION_FAILED_DEV_NOT_HA_MEMBER,
        ACTIVATION_FAILED_DEV_IS_HA_MEMBER,
        ACTIVATION_FAILED_DEV_NOT_MEMBER_OF_REGISTERED_HA,
        ACTIVATION_FAILED_DIFF_TZ,

        /**
         * The WARN_ prefix is part of the name and so carries into the key. For example,
         * WARN_DEVICE_NOT_ACTIVE yields "msg_warn_device_not_active".
         */
        WARN_DEVICE_ALREADY_ACTIVATED,
        WARN_DEVICE_NOT_ACTIVE,
        WARN_DEVICE_WITH_CLUSTER_IP,

        DOWNLOAD_TARGET_FILE_NOT_IN_SESSION,
        DOWNLOAD_TARGET_FILE_NOT_IN_REQUEST,
        UPLOAD_DATA_INVALID,
        
        // Host login mechanism results
        REMOTE_LOGIN_NOT_ENABLED,
        HOST_AUTO_ACTIVATION_NOT_CAPABLE,
        HOST_SSH_LOGIN_NOT_CAPABLE,
        HOST_ALREADY_ACTIVATED,
        HOST_NOT_ACTIVATED,

        // SSH login errors
        SSH_NO_PASSWORD,
        SSH_CONNECT_FAILED,
        SSH_AUTH_FAILED,
        SSH_CONNECTION_FAILED,
        SSH_NO_ISCAN_USER_ON_HOST,
        SSH_NOT_SUPERUSER,
        SSH_SU_TO_ISCAN_FAILED,
        SSH_IWSX_CONFIG_UNRECOGNIZED,
        SSH_IWSX_ADMIN_NOT_FOUND,
        
        FETCH_UI_PORT_FAILED,
        FETCH_UI_PROTOCOL_FAILED;

        /**
         * Builds the key by prefixing "msg_" to the lowercased constant name. For example,
         * DEVICE_NOT_FOUND gives name() "DEVICE_NOT_FOUND", which lowercases to "device_not_found"
         * and yields "msg_device_not_found". The no-argument toLowerCase() follows the JVM's
         * default locale.
         */
        public String msgKey() { return "msg_" + this.name().toLowerCase(); }
    }

    /**
     * The prefix and the extension are kept as two separate strings, with no separator in either
     * one.
     */
    public static final String IWSX_ACTIVATION_REMOTE_DIR_PREFIX = "activation";
    
    public static final String IWSX_ACTIVATION_REMOTE_DIR_EXT = "dir";

    /**
     * A single file name that carries both the .tar and .gz extensions.
     */
    public static final String ACTIVATION_31_TARBALL_FILENAME = "activation.tar.gz";

    /**
     * The values differ from the constant names in case and punctuation. For example,
     * RESOURCE_SUBDIR_IWSX51SP1 maps to "IWSx51_SP1", with an underscore that the constant name
     * lacks, so code must use the value exactly as written.
     */
    public static final String RESOURCE_SUBDIR_IWSX51 = "IWSx51";
    public static final String RESOURCE_SUBDIR_IWSX51SP1 = "IWSx51_SP1";
    public static final String RESOURCE_SUBDIR_IWSX55 = "IWSx55";
    public static final String RESOURCE_SUBDIR_IWSX56 = "IWSx56";
    public static final String RESOURCE_SUBDIR_IWSX50 = "IWSx50";
    public static final String RESOURCE_SUBDIR_IWSX31 = "IWSx31";

    /**
     * The request name values mix styles: some use underscores ("server_info") and some run words
     * together ("deletedev"). Some values also differ from their constant names, for example
     * REQUEST_ACTIVATION is "iwsx_activation". A new name must be spelled out, not derived from
     * its constant name.
     */
    public static final String REQUEST_SERVER_INFO = "server_info";
    public static final String REQUEST_REPLICATE = "replicate";
    public static final String REQUEST_LEFT_NAV_LIST = "left_nav_list";
    public static final String REQUEST_CHECK_AC = "check_ac";
    public static final String REQUEST_GROUP_SUMMARY_LIST = "group_summary_list";
    public static final String REQUEST_IWSX_VERSION_LIST = "iwsx_version_list";
    public static final String REQUEST_DELETEDEV = "deletedev";
    public static final String REQUEST_DEVICEDETAIL = "devicedetail";
    public static final String REQUEST_HADEVICEDETAIL = "hadevicedetail";
    public static final String REQUEST_DELETE_HAPAIR = "deletehapair";
    public static final String REQUEST_UPDATE_HAPAIR = "updatehapair";
    public static final String REQUEST_LOGINTODEVICE = "logintodevice";
    public static final String REQUEST_TESTSSHACCESS = "testsshaccess";
    public static final String REQUEST_DEVICEINVENTORY = "deviceinventory";
    public static final String REQUEST_FML = "fml";
    public static final String REQUEST_FP = "fp";
    public static final String REQUEST_SETFP = "setfp";
    public static final String REQUEST_FILE_DOWNLOAD = "file_download";
    public static final String REQUEST_FILE_UPLOAD = "file_upload";
    public static final String REQUEST_IWSX_RESTORE = "iwsx_restore";
    public static final String REQUEST_IWSX_BACKUP = "iwsx_backup";
    public static final String REQUEST_ACTIVATION = "iwsx_activation";
    public static final String REQUEST_NOOP_RESPONDER = "noop_responder";
    public static final String REQUEST_ANONYMOUS = "iwsx_anonymous";

    public static final String REQUEST_REP_RULE_LIST = "rep_rule_list";
    public static final String REQUEST_REP_RULE_MEMBER_LIST = "rep_rule_member_list";
    public static final String REQUEST_REPRULEUPDATE = "rep_rule_update";
    /**
     * This value is the same string, "name", as REQUEST_PROP_NAME, so a lookup by either constant
     * reads the same key.
     */
    public static final String REQUEST_PARM_NAME = "name";
    public static final String REQUEST_PARM_SCHEDULE = "scheduled";
    public static final String REQUEST_PARM_FREQUENCY = "frequency";
    public static final String REQUEST_PARM_SOURCE = "source";
    public static final String REQUEST_PARM_DESTINATION = "destination";
    public static final String REQUEST_PARM_COMPONENT = "component";
    public static final String REQUEST_REPRULEDELETE = "rep_rule_delete";
    public static final String REQUEST_REPRULERSLTADD = "rep_rule_result_add";
    /**
     * These two parameter values use camelCase, unlike the all-lowercase parameter values above
     * them.
     */
    public static final String REQUEST_PARM_STATUS = "synchStatus";
    public static final String REQUEST_PARM_REASON="detailReason"; 
    public static final String REQUEST_ATTR_APPLIANCE_ID = "appliance_id";
    public static final String REQUEST_ATTR_TYPE = "type";
    public static final String REQUEST_ATTR_HA_NAME = "hapair_name";
    public static final String REQUEST_ATTR_SOURCEID = "sourceId";
    public static final String REQUEST_ATTR_SOURCETYPE = "sourceType";
    public static final String REQUEST_ATTR_ACTION = "action";
    public static final String REQUEST_ATTR_DESTID = "destId";
    public static final String REQUEST_ATTR_DESTTYPE = "destType";
    public static final String REQUEST_ATTR_EXPORTBUNDLETAG = "exportBundleTag"; // request for return XML tag name
    public static final String REQUEST_ATTR_DOWNLOADFILETAG = "downloadFileTag"; // resource attribute "return downloaded_file tag name"
    public static final String REQUEST_ATTR_UPLOADFILETAG = "uploadFileTag"; 
    public static final String REQUEST_ATTR_RULEID="ruleId";
    public static final String REQUEST_ATTR_RULENAME = "rule_by_name";
    
    /**
     * Note that "uploadTag" and "downloadTag" are different strings from
     * REQUEST_ATTR_UPLOADFILETAG ("uploadFileTag") and REQUEST_ATTR_DOWNLOADFILETAG
     * ("downloadFileTag"). Using one constant in place of the other reads or writes a different
     * key.
     */
    public static final String REQUEST_PROP_UPLOADTAG = "uploadTag"; 
    public static final String REQUEST_PROP_DOWNLOADTAG = "downloadTag";
    public static final String REQUEST_PROP_OP = "op";
    public static final String REQUEST_PROP_NAME = "name";
    public static final String REQUEST_PROP_CLUSTERIP = "haIp";
    public static final String REQUEST_PROP_NEWPARENT = "newParent";
    public static final String REQUEST_PROP_ISHAPAIR = "isHapair";
    public static final String REQUEST_PROP_IPADDR = "ipAddr";
    public static final String REQUEST_PROP_PORT = "port";
    public static final String REQUEST_PROP_ISHTTPS = "isHttps";
    public static final String REQUEST_PROP_USER = "user";
    public static final String REQUEST_PROP_PW = "pw";
    public static final String REQUEST_PROP_IP = "ip";
    public static final String REQUEST_PROP_ACTIVATE = "activate";
    public static final String REQUEST_PROP_RUN_REMOTE = "runRemote";
    public static final String REQUEST_PROP_DO_MIGRATION = "doMigration";
    public static final String REQUEST_PROP_START = "start";
    public static final String REQUEST_PROP_ANONYMOUS = "anonymous";

    public static final String REQUEST_ATTR_MIGRATIONFILETAG = "migrationFileTag";

    /**
     * These are values carried inside an attribute, not attribute names.
     */
    public static final String REQUEST_ATTRVAL_POLICY = "policy";
    public static final String REQUEST_ATTRVAL_CONFIG = "config";

    /**
     * This value is identical to REQUEST_DEVICEINVENTORY. RESULT_TESTSSHACCESS and RESULT_CHECK_AC
     * likewise repeat their REQUEST_ counterparts, so changing one constant without the other
     * makes the pair diverge.
     */
    public static final String RESULT_TAG_DEVICEINVENTORY = "deviceinventory";
    public static final String RESULT_TAG_DEVICE = "device";
    public static final String RESULT_TAG_GROUP = "group";
    public static final String RESULT_TAG_MEMBER = "member";
    public static final String RESULT_TAG_IWSX_VERSIONS = "iwsx_versions";
    public static final String RESULT_TAG_HA_MEMBERSHIP = "ha_membership";
    public static final String RESULT_TAG_GROUP_SUMMARY = "group_summary";
    public static final String RESULT_TAG_LEFT_NAV = "left_nav";
    public static final String RESULT_TAG_REPLICATION_RULE = "replication_rule";

    /**
     * Status words, all lowercase. RESULT_FAILED here has the same value as RESULT_ATTRVAL_FAILED
     * below, even though the two sit in different groups.
     */
    public static final String RESULT_INSERTED = "inserted";
    public static final String RESULT_UPDATED = "updated";
    public static final String RESULT_DELETED = "deleted";
    public static final String RESULT_CHANGED = "changed";
    public static final String RESULT_COMPLETED = "completed";
    public static final String RESULT_FAILED = "failed";
    public static final String RESULT_TESTSSHACCESS = "testsshaccess";
    public static final String RESULT_ERROR = "error";
    public static final String RESULT_ACCEPTED = "accepted";
    public static final String RESULT_CHECK_AC = "check_ac";

    /**
     * The value "msgkey" is all lowercase, unlike the method name ErrorTag.msgKey. The key strings
     * that method produces all start with "msg_".
     */
    public static final String RESULT_ATTR_MSGKEY = "msgkey";
    public static final String RESULT_ATTR_WARNMSGKEY = "warnmsgkey";
    public static final String RESULT_ATTR_MSGARG = "msgarg";
    public static final String RESULT_ATTR_ID = "id";
    public static final String RESULT_ATTR_VER = "iwsxVersion";
    /**
     * This is the same string, "type", as REQUEST_ATTR_TYPE.
     */
    public static final String RESULT_ATTR_TYPE = "type";
    public static final String RESULT_ATTR_HAPAIR_ID = "hapairId";
    public static final String RESULT_ATTR_PRIMARY = "primary";
    public static final String RESULT_ATTR_RESULT = "result";
    public static final String RESULT_ATTR_IWSX_VERSION_TAG = "iwsxversiontag";
    /**
     * This is the same string, "exportBundleTag", as REQUEST_ATTR_EXPORTBUNDLETAG, so a request
     * attribute name and a result attribute name coincide.
     */
    public static final String RESULT_ATTR_EXPORTBUNDLETAG = "exportBundleTag";
    public static final String RESULT_ATTR_ACTIVE = "active";
    public static final String RESULT_ATTR_CMDS_RUN = "cmdsRun";
    /**
     * This is the same string, "anonymous", as REQUEST_PROP_ANONYMOUS.
     */
    public static final String RESULT_ATTR_ANONYMOUS = "anonymous";
    /**
     * The value "armMemberName" does not follow the constant's name. Code must use the value as
     * written.
     */
    public static final String RESULT_ATTR_NAME = "armMemberName";
    public static final String RESULT_ATTR_ARM_IP = "registeredARMIP";

    public static final String RESULT_ATTRVAL_DEVICE = "device";

    /**
     * These values form two pairs: "ok" with "failed", and "hasac" with "noac".
     */
    public static final String RESULT_ATTRVAL_OK = "ok";
    public static final String RESULT_ATTRVAL_FAILED = "failed";
    public static final String RESULT_ATTRVAL_HASAC = "hasac";
    public static final String RESULT_ATTRVAL_NOAC = "noac";
    
    /**
     * Plain user name strings, compared or sent exactly as written.
     */
    public static final String IWSX_USER = "iscan";
    public static final String ROOT_USER = "root";
    
    /**
     * Closes the resource and discards any IOException, so cleanup in a finally block cannot
     * replace an exception already in flight. Only IOException is caught, so a RuntimeException
     * thrown by close() still propagates. Passing null throws NullPointerException, because
     * close() is called on the reference without a check.
     */
    public static void closit(Closeable c) {
        try { c.close(); } catch (IOException ex) {}
    }
}
