<% String logtype = "bot"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
