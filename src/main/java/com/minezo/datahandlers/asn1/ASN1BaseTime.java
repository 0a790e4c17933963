/*
 * Wraps a Calendar as the value of an ASN.1 time object, with printing, equality and hashing all
 * delegated to that Calendar.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.util.DateUtil;
import com.minezo.util.PrefixedStringBuffer;

import java.util.Calendar;
import java.util.Date;

/**
 * Provide abstract base functionality for all time-based composite objects
 */
abstract public class ASN1BaseTime
    extends ASN1Object
{
    /**
     * Kept as passed in and returned by getCalendar, so changes made through either reference
     * alter this object's value and hash.
     */
    protected final Calendar m_value;
    
    protected ASN1BaseTime( final Factory fact, final ASN1Tag tag, final Calendar value) {
        super( fact, tag);
        m_value = value;
    }
    
    public Calendar getCalendar() { return m_value; }
    
    public Date getDate() { return m_value.getTime(); }
    
    public void printTo( final PrefixedStringBuffer sb, final boolean includeTag) {
        if ( includeTag) {
            printTag( sb);
        }
        // Prints the Calendar's instant as an ISO 8601 date-time string.
        sb.append( DateUtil.toISO8601DateTimeString( m_value.getTime()));
    }

    @Override
    public boolean equals( final Object other) {
        if ( ! ( other instanceof ASN1BaseTime)) return false;
        return equals( ( ASN1BaseTime) other);
    }

    @Override
    public int hashCode() {
        return m_value.hashCode();
    }

    /**
     * Calendar.equals also compares settings such as the time zone, so the same instant held in
     * two zones is not equal.
     */
    public boolean equals( final ASN1BaseTime other) {
        if ( null == other) return false;
        return m_value.equals( other.m_value);
    }

    abstract static public class Factory extends ASN1Object.Factory {
        protected Factory( final ASN1Tag tag) { super( tag); }
    }
}
