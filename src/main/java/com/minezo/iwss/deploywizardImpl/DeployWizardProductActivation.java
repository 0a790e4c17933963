/*
 * Handles the activation-code step of the deploy wizard, keeping the entered codes and activation
 * state in the session attribute "activation" as a ProductActivation. loadConfiguration reads the
 * current status of the main product and DLP through IWSSPR. doProcess records codes from the form
 * and, for ajax requests, activates one code at once. saveConfiguration activates the codes that
 * are not active yet through IWSSJNI.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.model.ProductActivation;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSPR;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.IWSSXML;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DeployWizardProductActivation implements DeployWizard {

	public void doProcess(HttpServletRequest request,
			HttpServletResponse response) {
		
		String page = request.getParameter("page");
		// An ajax request activates the code immediately and prints its error_no to the response,
		// then still records the form codes below.
		if (page.equals("ajax")) {
			doActiveProcess(request, response);
		}

		// **************************Send data check*****************************
		HttpSession session = request.getSession();
		ProductActivation productActivation = (ProductActivation) session
				.getAttribute("activation");
		if (productActivation == null) {
			productActivation = new ProductActivation();
		}

		String iwsva = request.getParameter("iwsva");
		String iwsvaDLP = request.getParameter("iwsvaDLP");

		// A code is overwritten only while its product is not yet active, so a code loaded from
		// the activation status is kept.
		if (!productActivation.isActived())
			productActivation.setIWSVA(iwsva);
		if (!productActivation.isDLPActived())
			productActivation.setIWSVADLP(iwsvaDLP);
		session.setAttribute("activation", productActivation);

	}

	private void doActiveProcess(HttpServletRequest request,
			HttpServletResponse response) {
		String returnMsg = "";
		String errorNo = "-1";
		IWSSXML retxml = null;
		try {
			String product = request.getParameter("product");
			String code = request.getParameter("value");
			// The product parameter chooses which module to activate; any other value skips the
			// activation call and leaves returnMsg empty.
			if ("IWSS".equals(product)) {
				returnMsg = IWSSJNI.ActivateProduct(code, "IWSS");
			} else if ("DLP".equals(product)) {
				returnMsg = IWSSJNI.ActivateProduct(code, "DLP");
			}
			// The error_no value from the IWSSUI section is the whole response body; an exception
			// before the write is only printed, and nothing is sent.
			retxml = new IWSSXML(returnMsg);
			errorNo = retxml.GetKeyValue("IWSSUI", "error_no");
			response.getWriter().print(errorNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List getDaemonAction() {
		return null;
	}

	public boolean loadConfiguration(HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();

		ProductActivation product = (ProductActivation) session
				.getAttribute("activation");

		// The status is read only when the session has no object. The object is stored even when
		// reading throws, so later calls return the stored state.
		if (product == null) {
			product = new ProductActivation();
			try {
				IWSSPR mainpr = new IWSSPR("IWSS");
				String PRServerURL = mainpr.GetPRServerUrl();
				session.setAttribute("PRServerURL", PRServerURL);
				
				// A status code of 100 counts as not activated; any other code stores that
				// product's current activation code and sets its activated flag.
				if (mainpr.GetStatusCode() != 100) {
					product.setIWSVA(mainpr.GetActivationCode());
					product.setActived(true);
				}
				
				IWSSPR dlppr = new IWSSPR("DLP");
				if (dlppr.GetStatusCode() != 100) {
					product.setIWSVADLP(dlppr.GetActivationCode());
					product.setURLActived(true);
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			session.setAttribute("activation", product);

			// The result reflects only the main product's activation, not DLP.
			return product.isActived();
		}

		return product.isActived();
	}

	public boolean saveConfiguration(HttpServletRequest request,
			HttpServletResponse response) {

		int flag = productActive(request, response);

		// Success means productActive returned 0, which happens whenever the session holds
		// activation data.
		return flag==0?true:false;
	}

	/**************************************************************************
	 * private int productActive (HttpServletRequest request,
	 * HttpServletResponse response); activates the entered codes that are not
	 * active yet. Returns -1 when the session holds no activation data,
	 * otherwise 0.
	 * 
	 * @param request
	 * @param response
	 * @return
	 *************************************************************************/

	private int productActive(HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();

		ProductActivation product = (ProductActivation) session
				.getAttribute("activation");
		// no activation data in the session: nothing to activate

		if (product == null)
			return -1;

		// Codes are trimmed and upper-cased before use, e.g. " ab12-cd " becomes "AB12-CD". An
		// empty code, or one for a product that is already active, is skipped.
		String iwsva = product.getIWSVA().trim().toUpperCase();
		String iwsvaDLP = product.getIWSVADLP().trim().toUpperCase();
		String returnMsg = "";
		String errorMsg = "";
		String errorNo = "-1";
		try {
			if (!iwsva.equals("") && !product.isActived()) {
				returnMsg = IWSSJNI.ActivateProduct(iwsva, "IWSS");
				IWSSXML returnXml = new IWSSXML(returnMsg);
				errorMsg = returnXml.GetKeyValue("IWSSUI", "error_msg");
				// error_no and error_msg are only logged and do not change the return value.
				errorNo = returnXml.GetKeyValue("IWSSUI", "error_no");
				IWSSUtil.UI_out_println("[Deploy Wizard] active iwss code = '"
						+ iwsva + "' : return=" + errorNo);
			}
			if (!iwsvaDLP.equals("") && !product.isDLPActived()) {
				returnMsg = IWSSJNI.ActivateProduct(iwsvaDLP, "DLP");
				IWSSXML returnXml = new IWSSXML(returnMsg);
				errorMsg = returnXml.GetKeyValue("IWSSUI", "error_msg");
				errorNo = returnXml.GetKeyValue("IWSSUI", "error_no");
				IWSSUtil.UI_out_println("[Deploy Wizard] active iwssDLP code = '"
						+ iwsvaDLP + "' : return=" + errorNo);
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
