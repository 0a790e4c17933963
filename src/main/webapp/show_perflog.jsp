<% String logtype = "perf"; %><%@ include file="/WEB-INF/jspf/log.jspf" %>
