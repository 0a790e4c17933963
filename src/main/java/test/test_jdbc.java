/*
 * Prints the supported database type names, then tries three JDBC connections in turn, each in its
 * own try block so one failure prints a stack trace and the next still runs, and finally calls
 * PolicyManager.testJDBC.
 */
package test;

import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyManager;

import java.util.Iterator;

/**
 * Class for manual test of JDBC connection
 */
public class test_jdbc {
	
	public static void main(String[] args){
		
		// Test list of supported RDBMS
		Iterator ite = JdbcHelper.getDBTypeList().iterator();
		System.out.println("Supported RDBMS list");
		while (ite.hasNext()){
			System.out.println(" -- "+ite.next());
		}
		System.out.println("");
		
		// MICROSOFT SQL
		System.out.println("#### Test for MS SQL ####");
		// The host comes from the system property test_jdbc.mssql_host, with a fixed default when
		// it is unset; the PostgreSQL case reads test_jdbc.pgsql_host the same way.
		JdbcHelper djs = new JdbcHelper("MS SQL", null, "iwss", System.getProperty("test_jdbc.mssql_host", "10.2.15.72"), "1433", "sa", "<password>");
		System.out.println("Test connection to "+djs.getUrl()+" via "+djs.getDriver());		
		try {
			djs.testJdbcConnection();
			// Reached only when testJdbcConnection returns without throwing.
			System.out.println("#### PASSED ####");
			System.out.println("");
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		// Test ODBC bridge JDBC
		System.out.println("#### Test for ODBC bridge ####");
		// Unlike the other two cases, this one leaves host, port and the third argument null and
		// passes its name in the second position.
		djs = new JdbcHelper("ODBC bridge", "iwss" , null, null, null,  "sa", "<password>");
		System.out.println("Test connection to "+djs.getUrl()+" via "+djs.getDriver());		
		try {
			djs.testJdbcConnection();
			System.out.println("#### PASSED ####");
			System.out.println("");
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		// POSTGRESQL
		System.out.println("#### Test for PostgreSQL ####");
		djs = new JdbcHelper("Postgre SQL", null, "testdb", System.getProperty("test_jdbc.pgsql_host", "10.2.15.246"),  "5432", "testuser", "<password>");
		System.out.println("Test connection to "+djs.getUrl()+" via "+djs.getDriver());		
		try {
			djs.testJdbcConnection();
			System.out.println("#### PASSED ####");
			System.out.println("");
		} catch (Exception e) {
			e.printStackTrace();		
		}		
	
		// Test integrated JDBC
		try {
			PolicyManager.testJDBC();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
