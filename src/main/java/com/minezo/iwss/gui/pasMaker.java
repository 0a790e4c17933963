/*
 * Builds an HTML page by prefixing script to dest and replacing each "<%T%>" token with form. It
 * also rewrites "images/" paths one directory up.
 */
package com.minezo.iwss.gui;

public class pasMaker {
    
    private String script = "";
    private String form = "";
    private String dest = "";
    
    private String token = "<%T%>";
    
    public pasMaker(String script_, String form_, String dest_){
        this.script = script_;
        this.form = form_;
        this.dest = dest_;
    }
    
    public String getTemplateHtml(){
        // If any part is null, the result is null.
        if(script != null && form != null && dest != null){
            // The result is stored back into dest, so a second call works on already-built text.
            dest = script + dest;
            dest = dest.replace(token, form);
            // Every "images/" gains a "../" prefix, including one already written as "../images/".
            dest = dest.replaceAll("images/","../images/");
            return dest;
        }
        return null;
    }
}
