<%@ page contentType="text/html; charset=UTF-8" import="com.minezo.iwss.gui.Validation" %>
<%-- Ends the session and goes back to the log-on form. --%>
<%
    Validation.Logout(request);
    response.sendRedirect("/logon.jsp");
%>
