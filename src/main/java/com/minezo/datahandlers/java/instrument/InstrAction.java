package com.minezo.datahandlers.java.instrument;

/**
 * This is an abstract class that represents an instrumentation action.
 * Never instantiate directly, but rather use concrete sub-classes.
 */
public abstract class InstrAction {
}
