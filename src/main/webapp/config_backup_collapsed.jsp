<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Configuration backup</h1>
<%= result(request) %>
<p>Scheduled backup (1 on, 0 off): <%= ini("configuration-backup-restore", "enable") %>, daily at <%= ini("configuration-backup-restore", "schedule_time") %></p>
<form method="post" action="<%= SERVLET_PATH %>MetricSetting">
<input type="hidden" name="redirect_page" value="/config_backup_collapsed.jsp">
Time of the scheduled backup (HH:MM): <input name="configuration_backup_restore__schedule_time" value="<%= ini("configuration-backup-restore", "schedule_time") %>"> <input type="submit" value="Save">
</form>
<form method="post" action="<%= SERVLET_PATH %>ConfigBackup">
<input type="hidden" name="action" value="export"><input type="submit" value="Export the configuration">
</form>
<form method="post" action="<%= SERVLET_PATH %>ConfigBackup">
<input type="hidden" name="action" value="download">Package: <input name="pkg_name"> <input type="submit" value="Download">
</form>
<form method="post" enctype="multipart/form-data" action="<%= SERVLET_PATH %>ConfigBackup?action=upload_check">
Package to import: <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<form method="post" action="<%= SERVLET_PATH %>ConfigBackup">
<input type="hidden" name="action" value="import">Package: <input name="packageName"> Type: <input name="type"> <input type="submit" value="Import">
</form>
<form method="post" action="<%= SERVLET_PATH %>ConfigBackup">
<select name="action"><option>enable_scheduled_backup</option><option>disable_scheduled_backup</option><option>delete_config_item</option><option>apply_config_item</option></select>
Item: <input name="item_id"> <input type="submit" value="Submit">
</form>
</body></html>
