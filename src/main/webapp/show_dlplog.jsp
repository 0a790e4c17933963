<% String logtype = "dlp"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
