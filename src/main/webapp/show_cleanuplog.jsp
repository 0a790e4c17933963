<% String logtype = "cleanup"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
