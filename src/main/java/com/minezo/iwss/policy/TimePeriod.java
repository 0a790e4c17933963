/*
 * Static data access for time periods through JdbcHelper: one query returns all periods as maps,
 * and the other methods send the add, update or delete statements with their arguments as strings.
 */
package com.minezo.iwss.policy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class TimePeriod {
    public static Collection getAllTimePeriods()
            throws SQLException {
        Collection c = new ArrayList();
        ResultSet result = JdbcHelper.query("GetAllTimePeriods");

        try {
            // A null result gives an empty collection; the finally block below still runs.
            if (result == null)
                return c;

            while (result.next()) {
                // Each row becomes a map with the keys PeriodID (an Integer) and PeriodName,
                // PeriodTime, Description and Source (escaped strings).
                HashMap dict = new HashMap();

                dict.put("PeriodID", Integer.valueOf(result.getInt("PeriodID")));
                dict.put("PeriodName", JdbcHelper.escapeUnicode(result.getString("PeriodName")));
                dict.put("PeriodTime", JdbcHelper.escapeUnicode(result.getString("PeriodTime")));
                dict.put("Description", JdbcHelper.escapeUnicode(result.getString("Description")));
                dict.put("Source", JdbcHelper.escapeUnicode(result.getString("Source")));
                c.add(dict);
            }
        } finally {
            JdbcHelper.closeResultSet(result);
        }
        return c;
    }

    public static int getAssociatedTimePeriodID(int policyid)
            throws SQLException {
        return 0;
    }

    public static void deleteTimePeriod(int period_id)
            throws SQLException {
        JdbcHelper.update("DeleteTimePeriod", Integer.toString(period_id));
    }

    public static void addTimePeriod(String periodName, String periodTime, String description) throws SQLException {
        // Name and description go through unescapeUnicode before storage, while periodTime is
        // passed unchanged; updateTimePeriod does the same after the id.
        JdbcHelper.update("AddTimePeriod", JdbcHelper.unescapeUnicode(periodName), periodTime, JdbcHelper.unescapeUnicode(description));
    }

    public static void updateTimePeriod(int period_id, String periodName, String periodTime, String description) throws SQLException {
        JdbcHelper.update("UpdateTimePeriod", Integer.toString(period_id), JdbcHelper.unescapeUnicode(periodName), periodTime, JdbcHelper.unescapeUnicode(description));
    }
}
