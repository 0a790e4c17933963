package com.minezo.iwss.jscan.runtime;

/**
 * Represents a reference to a field, constructor, or method
 */
public interface RuntimeClassRef
{
    public String getClassName();         // class name
    public String getRefName();           // member name
    /**
     * The descriptor uses JVM notation, for example "(I)V" for a method that takes an int and
     * returns void.
     */
    public String getRefDesc();           // descriptor e.g. ()V
}
