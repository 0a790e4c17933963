<% String logtype = "ftpget"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
