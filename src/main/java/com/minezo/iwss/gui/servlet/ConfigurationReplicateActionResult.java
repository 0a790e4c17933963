/*
 * Holds the replication result codes (0 success, 1 no source device, 2 connect failure, 3 ssh auth
 * failure, 4 failed action, 5 conflict) and a result_code that starts at success and is read
 * through GetResultCode.
 */
package com.minezo.iwss.gui.servlet;

public class ConfigurationReplicateActionResult{
	public int result_code = ConfigurationReplicateActionResult.RESULT_SUCCESS;	

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_NO_SUCH_DEVICE = 1;
	public static final int RESULT_FAIL_TO_CONNECT = 2;
	public static final int RESULT_FAIL_SSH_AUTH = 3;
	public static final int RESULT_FAIL_ACTION = 4;
	public static final int RESULT_CONFLICT_ACTION = 5;
	
	ConfigurationReplicateActionResult(){
		
	}
	
	public void AddActionResult(int result_code){
	}
	
	public int GetResultCode(){
		return this.result_code;
	}	
}
