/*
 * JSP tag that prints the warning text WarnMsgFile loads for the set tag and subtag names, after
 * passing it through XSSStringClean.cleanXSS.
 */
package com.minezo.iwss.gui.tags;

import com.minezo.iwss.gui.WarnMsgFile;
import com.minezo.iwss.gui.XSSStringClean;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class GetCustomizedWarnMsg extends TagSupport {

    private String tagName;
    private String subtagName;

    public void setTagName(String tagName){
        this.tagName = tagName;
    }

    public void setSubtagName(String subtagName){
        this.subtagName = subtagName; 
    }

    /**
     * Any exception while loading or printing is caught, so the page goes on with nothing written
     * for this tag.
     */
    @Override
    public int doEndTag() throws JspException{
        JspWriter out = pageContext.getOut();

        try{
            WarnMsgFile wmf = new WarnMsgFile(tagName, subtagName);
            out.print(XSSStringClean.cleanXSS(wmf.GetContent()));
        }
        catch(Exception e){
        }

        return super.doEndTag();
    }
}
