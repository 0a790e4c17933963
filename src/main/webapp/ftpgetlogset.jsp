<% String logtype = "ftpget"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
