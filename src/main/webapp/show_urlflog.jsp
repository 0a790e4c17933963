<% String logtype = "urlf"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
