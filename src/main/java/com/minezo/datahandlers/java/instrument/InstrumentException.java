/*
 * Exception for instrumentation errors; only code in this package can construct it.
 */
package com.minezo.datahandlers.java.instrument;

import com.minezo.util.TmBaseException;

public class InstrumentException extends TmBaseException {

	InstrumentException (String s) {
		super(s);
	}
}
