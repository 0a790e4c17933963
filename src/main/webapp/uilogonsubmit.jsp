<%@ page contentType="text/html; charset=UTF-8" import="com.minezo.iwss.gui.Validation" %>
<%-- Checks the log-on form's uid and passwd: on to the console's first page, else back to the form. --%>
<%
    int gid = Validation.CheckUserLogon(request, response);
    if (gid == 1 || gid >= 100) {
        response.sendRedirect("/summary.jsp");
    } else {
        response.sendRedirect("/logon.jsp?failed=1");
    }
%>
