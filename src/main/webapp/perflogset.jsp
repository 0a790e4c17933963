<% String logtype = "perf"; %><%@ include file="/WEB-INF/jspf/logset.jspf" %>
