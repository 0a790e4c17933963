/*
 * Checked exception carrying CLI error text; its constructors are package-private.
 */
package com.minezo.iwss.gui;

public class CLIException extends Exception {
    CLIException() {
	super();
    }
    CLIException(String s) {
        super(s);
    }

}
