<% String logtype = "sysevent"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
