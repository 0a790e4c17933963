<% String logtype = "httpinspection"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
