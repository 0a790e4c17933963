<%@ include file="/WEB-INF/jspf/page.jspf" %>
<html><body>
<h1>Add an access quota policy</h1>
<%= result(request) %>
<form method="post" action="<%= SERVLET_PATH %>addaccessquota">
Name: <input name="policyname"> Notes: <input name="notes"> Enabled: <input type="checkbox" name="isenable" value="1" checked><br>
<input type="hidden" name="entityindex" value="0">
Account type (1 user, 2 group, 3 host, 4 IP, 5 IP range): <input name="entitytype0" size="2"><br>
User: <input name="username0"> Group: <input name="groupname0"> Host: <input name="hostname0"> IP: <input name="addr0"> Range: <input name="fromaddr0"> - <input name="toaddr0"><br>
Quota size: <input name="quotasize" value="0"> <input type="submit" value="Add">
</form>
<p><a href="/accessquota_policy_list.jsp">access quota policies</a></p>
</body></html>
