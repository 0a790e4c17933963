/*
 * Wraps an HttpServletRequest and passes every call through to it unchanged, adding no behavior.
 */
package com.minezo.iwss.gui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class IWSSHttpServletRequest extends HttpServletRequestWrapper {
	public IWSSHttpServletRequest(HttpServletRequest request) {
		super(request);
		return;
	}
}
