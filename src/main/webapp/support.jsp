<%@ include file="/WEB-INF/jspf/page.jspf" %><%
    // The core dump files in intscan.ini [debug] dump_path, downloaded or deleted by ManageDumpFiles.
    String[][] files = new CoreDumpList().getFileNames();
%>
<html><head><title>Support</title></head><body>
<h2>Core dump files</h2>
<p>Folder: <%= ini("debug", "dump_path") %></p>
<form method="post" action="<%= SERVLET_PATH %>ManageDumpFiles">
<input type="hidden" name="fromurl" value="/support.jsp">
<% if (files == null) { %><p>No core dump files.</p><% } else for (String[] f : files) { %>
<input type="checkbox" name="selectDumps" value="<%= esc(f[0]) %>"> <%= esc(f[0]) %> <%= esc(f[1]) %><br>
<% } %>
<button name="action" value="download">Download</button> <button name="action" value="delete">Delete</button>
</form>
</body></html>
