package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Update_Snmp_Config_Info {
  /**
   * Maps line number to final text. Dropped rocommunity lines leave no key, so the keys can have
   * gaps but still follow file order.
   */
  TreeMap snmp_name_value_treemap = new TreeMap();
  String key_snmp_name_value_treemap = null;
  Integer key_treemap = null;
  Set set_treemap = null;
  Iterator iterator_treemap = null;
  Map.Entry mapentry_treemap = null;
  String WorkPath = null;
  String output_snmp = null;
  String output_line = null;

  /**
   * Same as the full form but with a null request, which is handed to every audit log call.
   */
  public Update_Snmp_Config_Info(String input_snmp,
                                 String[] input_rocommunity_str,
                                 String input_syslocation_str,
                                 String input_syscontact_str,
                                 String input_trapsink_str,
                                 String input_trap2sink_str,
                                 String input_informsink_str,
                                 String input_trapcommunity_str,
                                 String input_trapsess_str,
                                 String input_createuser_str,
                                 String input_rouser_str
                                 ) throws IOException {
    Update_Snmp_Config_Info_Init(input_snmp,
                                 input_rocommunity_str,
                                 input_syslocation_str,
                                 input_syscontact_str,
                                 input_trapsink_str,
                                 input_trap2sink_str,
                                 input_informsink_str,
                                 input_trapcommunity_str,
                                 input_trapsess_str,
                                 input_createuser_str,
                                 input_rouser_str, null);
  }

  public Update_Snmp_Config_Info(String input_snmp,
                                 String[] input_rocommunity_str,
                                 String input_syslocation_str,
                                 String input_syscontact_str,
                                 String input_trapsink_str,
                                 String input_trap2sink_str,
                                 String input_informsink_str,
                                 String input_trapcommunity_str,
                                 String input_trapsess_str,
                                 String input_createuser_str,
                                 String input_rouser_str,
                                 HttpServletRequest request
                                 ) throws IOException {
    Update_Snmp_Config_Info_Init(input_snmp,
                                 input_rocommunity_str,
                                 input_syslocation_str,
                                 input_syscontact_str,
                                 input_trapsink_str,
                                 input_trap2sink_str,
                                 input_informsink_str,
                                 input_trapcommunity_str,
                                 input_trapsess_str,
                                 input_createuser_str,
                                 input_rouser_str,
                                    request );
  }

  /**
   * input_rocommunity_str must hold at least one entry, or the first replaceable rocommunity line
   * throws ArrayIndexOutOfBoundsException. Its elements are overwritten in place with the
   * converted text, so the caller's array changes too. An IOException from opening or reading the
   * file propagates.
   */
  public void Update_Snmp_Config_Info_Init(String input_snmp,
                                           String[] input_rocommunity_str,
                                           String input_syslocation_str,
                                           String input_syscontact_str,
                                           String input_trapsink_str,
                                           String input_trap2sink_str,
                                           String input_informsink_str,
                                           String input_trapcommunity_str,
                                           String input_trapsess_str,
                                           String input_createuser_str,
                                           String input_rouser_str,
                                           HttpServletRequest request
                                           ) throws IOException {
    // Convert the parameters from ISO-8859-1 and unescape Unicode sequences
    // Each value is a single configuration line, so line breaks within it are turned into spaces
    for (int h = 0; h < input_rocommunity_str.length; h++) {
      input_rocommunity_str[h] = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_rocommunity_str[h])));
    }

    input_syslocation_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_syslocation_str)));
    input_syscontact_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_syscontact_str)));
    input_trapsink_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_trapsink_str)));
    input_trap2sink_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_trap2sink_str)));
    input_informsink_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_informsink_str)));
    input_trapcommunity_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_trapcommunity_str)));
    input_trapsess_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_trapsess_str)));
    input_createuser_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_createuser_str)));
    input_rouser_str = singleLine(JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(input_rouser_str)));
    String nothing = "";
    String line = nothing;
    int rocommunity_index = 0;
    // A relative path is resolved against the working directory, and FileReader decodes with the
    // platform default charset.
    File input_data = new File(input_snmp);
    BufferedReader in = new BufferedReader(new FileReader(input_data));
    int index = 0;

    // line starts as "" so the loop runs at least once. index is bumped before each read, so the
    // first file line gets key 1 and the final null read only ends the loop.
    while (line != null) {
      index++;
      Integer int_obj = new Integer(index);
      Integer key_treemap = int_obj;

      line = in.readLine();

      if (line != null) {
        // The checks below are separate ifs on the current text, so after a swap the replacement
        // is tested again against the keywords that follow. A prefix test also matches longer
        // words, e.g. a line "trapsessX" counts as trapsess.
        if (line.startsWith("trapsess")) {

          // Only a real change is logged; an identical line is still replaced by itself, which
          // leaves it as it was.
          if (!line.equals(input_trapsess_str)) {
            try {
              // The logging result is ignored and any exception is swallowed, so a logging failure
              // never stops the rewrite.
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_trapsess_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_trapsess_str;
        }

        if (line.startsWith("createUser")) {

          if (!line.equals(input_createuser_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_createuser_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_createuser_str;
        }

        if (line.startsWith("rouser")) {

          if (!line.equals(input_rouser_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_rouser_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_rouser_str;
        }

        if (line.startsWith("syslocation")) {

          if (!line.equals(input_syslocation_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_syslocation_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          // The whole line is replaced, so the argument must carry the keyword itself, as in
          // main's "syslocation samplelocation".
          line = input_syslocation_str;
        }

        if (line.startsWith("syscontact")) {

          if (!line.equals(input_syscontact_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_syscontact_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_syscontact_str;
        }

        // A trap2sink line does not start with "trapsink", so the two keywords never catch each
        // other's lines.
        if (line.startsWith("trapsink")) {

          if (!line.equals(input_trapsink_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_trapsink_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_trapsink_str;
        }

        if (line.startsWith("trap2sink")) {

          if (!line.equals(input_trap2sink_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_trap2sink_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_trap2sink_str;
        }

        if (line.startsWith("informsink")) {

          if (!line.equals(input_informsink_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_informsink_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_informsink_str;
        }

        if (line.startsWith("trapcommunity")) {

          if (!line.equals(input_trapcommunity_str)) {
            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + input_trapcommunity_str + "(" + line + ")");
            } catch (Exception e) {}
          }

          line = input_trapcommunity_str;
        }

        if (line.startsWith("rocommunity")) {

          // An exact "rocommunity iscan" line is kept in place whatever the input; continue skips
          // the general put below so it is stored only once.
          if (line.equals("rocommunity iscan")) {
            snmp_name_value_treemap.put(key_treemap, line);
            continue;
          }

          // the first other rocommunity line is replaced by all given entries, the rest are dropped
          if (rocommunity_index == 0) {
            // Setting the flag makes later rocommunity lines skip this block and reach the
            // continue, so they vanish from the map.
            rocommunity_index = 1;
            line = "";

            String logEntry = "";

            // Entries are joined with "\n" into one map value, so a single key yields several
            // output lines. E.g. {"rocommunity a", "rocommunity b"} gives "rocommunity
            // a\nrocommunity b" and the log text "rocommunity a.  rocommunity b.".
            for (int i = 0; i < input_rocommunity_str.length - 1; i++) {
              line = line + input_rocommunity_str[i] + "\n";
              logEntry = logEntry + input_rocommunity_str[i] + ".  ";
            }

            line = line + input_rocommunity_str[input_rocommunity_str.length - 1];
            logEntry = logEntry + input_rocommunity_str[input_rocommunity_str.length - 1] + ".";

            snmp_name_value_treemap.put(key_treemap, line);

            try {
              com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "changed " + input_snmp + ": " + logEntry);
            } catch (Exception e) {}
          }

          continue;
        }

        // Every line that is not a rocommunity line, swapped or not, is stored under its own line
        // number.
        snmp_name_value_treemap.put(key_treemap, line);
      }
    }

    in.close();
  }

  /**
   * Returns the instance's own map, not a copy, already complete once the constructor has
   * returned.
   */
  public TreeMap get_snmp_name_value_treemap() {
    return snmp_name_value_treemap;
  }

  /**
   * Keeps null as null. Each break character becomes its own space, e.g. "a\r\nb" becomes "a  b"
   * with two spaces.
   */
  private static String singleLine(String value) {
    if (value == null) {
      return null;
    }
    return value.replace('\r', ' ').replace('\n', ' ');
  }

  /**
   * Manual run: rebuilds work_tmsnmpd_spec.conf from the working directory with sample values and
   * writes the result to test_tmsnmpd_output.conf, which FileWriter creates or truncates.
   */
  public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException {
    String nothing = "";
    TreeMap snmp_name_value_treemap = new TreeMap();
    Integer key_treemap = null;
    Set set_treemap = null;
    Iterator iterator_treemap = null;
    Map.Entry mapentry_treemap = null;
    String WorkPath = null;
    String output_snmp = null;
    String input_snmp = null;
    String output_line = null;
    String[] input_rocommunity_str = {
        nothing};
    String input_syslocation_str = nothing;
    String input_syscontact_str = nothing;
    String input_trapsink_str = nothing;
    String input_trap2sink_str = nothing;
    String input_informsink_str = nothing;
    String input_trapcommunity_str = nothing;
    String input_trapsess_str = nothing;
    String input_createuser_str = nothing;
    String input_rouser_str = nothing;
    output_snmp = "test_tmsnmpd_output.conf";
    File output_data = new File(output_snmp);
    PrintWriter out1 = new PrintWriter(new BufferedWriter(new FileWriter(output_data)));

    input_snmp = "work_tmsnmpd_spec.conf";
    input_rocommunity_str[0] = "rocommunity public snmp-host.example 10.20.30.40";
    input_syslocation_str = "syslocation samplelocation";
    input_syscontact_str = "syscontact samplecontact";
    input_trapsink_str = "trapsink snmp-host.example public 162";
    input_trap2sink_str = "trap2sink snmp-host.example public 162";
    input_informsink_str = "informsink snmp-host.example public 162";
    input_trapcommunity_str = "trapcommunity public1";
    // trapsess and createUser are given as bare keywords, so matching template lines are cut down
    // to that word, and rouser lines become empty because input_rouser_str stays "".
    input_trapsess_str = "trapsess";
    input_createuser_str = "createUser";

    Update_Snmp_Config_Info update_snmp_config_info = new Update_Snmp_Config_Info(input_snmp, input_rocommunity_str, input_syslocation_str,
        input_syscontact_str, input_trapsink_str, input_trap2sink_str, input_informsink_str, input_trapcommunity_str, input_trapsess_str,
        input_createuser_str, input_rouser_str);
    snmp_name_value_treemap = update_snmp_config_info.get_snmp_name_value_treemap();
    System.out.println("snmp_name_value_treemap=" + snmp_name_value_treemap);

    // Entries come back in ascending key order, which is the template's line order.
    set_treemap = snmp_name_value_treemap.entrySet();
    iterator_treemap = set_treemap.iterator();
    while (iterator_treemap.hasNext()) {
      mapentry_treemap = (Map.Entry) iterator_treemap.next();
      key_treemap = (Integer) mapentry_treemap.getKey();
      output_line = (String) mapentry_treemap.getValue();
      // Stops at the first null value instead of printing it.
      if (output_line == null) {
        break;
      }
      System.out.println(output_line);
      // A multi-entry rocommunity value prints as several lines because of its embedded "\n".
      out1.println(output_line);
    }

    out1.close();
  }
}
