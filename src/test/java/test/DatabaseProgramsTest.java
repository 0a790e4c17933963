/*
 * Runs the main methods of command-line programs in this JVM against the database work path,
 * feeding standard input and capturing standard output through run. workPath appends a [scan]
 * plugin_dir naming the same folder and writes an URL filter descriptor there, so UrlFilterSet
 * gets policy type 1. Tests save what they change, such as time to live and global rules, or
 * create their own policy, and restore or delete it in finally. Each test checks the printed text
 * and then reads the database back through PolicyManager.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.Get_Rulevalue_Info;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.Update_Rulevalue_Info;
import com.minezo.iwss.policy.DatabaseWorkPath;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.QuotaRule;
import com.minezo.iwss.policy.UrlFilterSet;
import com.minezo.iwss.policy.UserEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line programs that work on the database that .ci/db-setup.sh creates and seeds,
 * run in this process with their standard input given.
 */
public class DatabaseProgramsTest {

	@BeforeClass
	public static void workPath() throws Exception {
		// create has already written the [Database] and [Policy] sections; the [scan] section is
		// appended to that file.
		Path dir = DatabaseWorkPath.create();
		// UrlFilterSet takes its policy type from <plugin_dir>/IWSSPIUrlFilter.dsc
		Files.write(dir.resolve("intscan.ini"), ("[scan]\nplugin_dir=" + dir + "/\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		Files.write(dir.resolve("IWSSPIUrlFilter.dsc"), "[policy]\npolicy_type_id=1\n".getBytes(StandardCharsets.UTF_8));
		// Set again after the ini and descriptor change, as create does after writing its ini.
		IWSSInfo.SetChangeFlag();
	}

	@Test
	public void timeToLiveIsDoubledAndReadBack() throws Exception {
		// The current TTL is read first; the program prints it and doubles it, and the finally
		// block writes the original back.
		int old = PolicyManager.getTimeToLive(new UrlFilterSet());
		try {
			String out = run(null, () -> test_ttl.main(new String[0]));
			// For example, a TTL of 30 must print "TTL for URL filter is 30" and then "Set TTL
			// into 60".
			assertTrue(out, out.contains("TTL for URL filter is " + old + "\nSet TTL into " + 2 * old + "\n"));
			assertTrue(out, out.endsWith("\nTTL successfully set to " + 2 * old + "\n"));
			assertEquals(2 * old, PolicyManager.getTimeToLive(new UrlFilterSet()));
		} finally {
			PolicyManager.setTimeToLive(new UrlFilterSet(), old);
		}
	}

	@Test
	public void ruleValueWrittenForTheEnteredPolicyIsReadBack() throws Exception {
		PolicyItem item = new PolicyItem(-1, new QuotaRule());
		item.setName("command-line rule test");
		item.setNote("");
		((QuotaRule) item.getRule()).setQuotaSize(500);
		item.getRule().m_timePeriodID = -1;
		PolicyManager.updatePolicyItem(item);
		int id = PolicyManager.getNewPolicyID();
		try {
			// all-day row "500" from the quota rule; the program adds the leisure row with an empty value
			run(id + "\n", () -> Update_Rulevalue_Info.main(new String[0]));
			String out = run(id + "\n", () -> Get_Rulevalue_Info.main(new String[0]));
			// The output must end with the ID, work value 500 and an empty leisure value.
			assertTrue(out, out.endsWith("selected_policy_id_str=" + id + "\nrule_value_work=500\nrule_value_leisure=\n"));
		} finally {
			PolicyManager.deletePolicyItem(id);
		}
	}

	@Test
	public void defaultPolicyOfFtpScanIsPrinted() throws Exception {
		// the main names type 3, FTP scan
		String out = run(null, () -> Get_Default_Policyid_Note_Created_Last_Modified_Date_Info.main(new String[0]));
		// The printed labels are followed by their values with no separator.
		assertTrue(out, out.contains("\npolicy_nameFTP Virus Scan Global Policy\n"));
		assertTrue(out, out.contains("\nnoteFTP Virus Scan Global Policy\n"));
		// create_date must have the yyyy-MM-dd HH:mm:ss form; (?s) lets .* run across lines.
		assertTrue(out, out.matches("(?s).*\ncreate_date\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
	}

	@Test
	public void globalRulesAndPrioritiesWrittenByTheTestPrograms() throws Exception {
		// test_updateglobalrule sets categories 1 to 6 on a new set
		UrlFilterSet old = (UrlFilterSet) PolicyManager.getGlobalRules(new UrlFilterSet());
		try {
			run(null, () -> test_updateglobalrule.main(new String[0]));
			Properties rule = PolicyManager.getGlobalRules(new UrlFilterSet()).convertProperties();
			// After the program, category 2 has work value 2 and leisure value 1.
			assertEquals("2", rule.getProperty("worktime2"));
			assertEquals("1", rule.getProperty("leisuretime2"));
		} finally {
			PolicyManager.setGlobalRules(old);
		}
		// test_updatepolicylist reverses the priorities of the URL filtering accounts
		PolicyItem item = new PolicyItem(-1, new UrlFilterSet());
		item.setName("command-line priority test");
		item.setNote("");
		item.addEntity(new UserEntity("first"));
		item.addEntity(new UserEntity("second"));
		// Users are added as first then second; the program reverses the priorities, so the list
		// shows second first.
		PolicyManager.updatePolicyItem(item);
		int id = PolicyManager.getNewPolicyID();
		try {
			run(null, () -> test_updatepolicylist.main(new String[0]));
			List<String> names = new ArrayList<String>();
			for (Object o : PolicyManager.getPolicyList(new UrlFilterSet()))
				if (((PolicyEntity) o).getPolicy().getID() == id)
					names.add(o.toString());
			assertEquals(Arrays.asList("second", "first"), names);
		} finally {
			PolicyManager.deletePolicyItem(id);
		}
	}

	/**
	 * Lets run accept mains that throw checked exceptions.
	 */
	private interface Main {
		void run() throws Exception;
	}

	/** Runs a main with the given standard input and gives what it printed. */
	private static String run(String input, Main main) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream savedOut = System.out;
		InputStream savedIn = System.in;
		// Autoflush and UTF-8 here match out.toString("UTF-8"), so the captured text decodes the
		// bytes as written.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// With null input, standard input is left as it is.
		if (input != null)
			System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		try {
			main.run();
		} finally {
			// Both streams are restored in finally even when main throws, so later tests print and
			// read normally.
			System.setOut(savedOut);
			System.setIn(savedIn);
		}
		return out.toString("UTF-8");
	}
}
