<% String logtype = "cleanup"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
