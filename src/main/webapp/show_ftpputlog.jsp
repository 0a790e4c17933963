<% String logtype = "ftpput"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
