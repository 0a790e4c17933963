/*
 * Reads every template row through JdbcHelper's "GetTemplateList" query and turns each into a
 * Template, passing the text columns through escapeUnicode and reading the type as an int.
 */
package com.minezo.iwss.policy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateManager {
    public static List<Template> getTemplateList() throws SQLException {
        List<Template> list = new ArrayList<Template>();
        ResultSet result = JdbcHelper.query("GetTemplateList");
        try {
            while (result.next()) {
                Template t = new Template(
                        JdbcHelper.escapeUnicode(result.getString("tmpl_id")),
                        JdbcHelper.escapeUnicode(result.getString("tmpl_displayname")),
                        result.getInt("tmpl_type"),
                        JdbcHelper.escapeUnicode(result.getString("description")),
                        JdbcHelper.escapeUnicode(result.getString("definition")));

                list.add(t);
            }

            return list;
        } finally {
            JdbcHelper.closeResultSet(result);
        }
    }
}
