/*
 * A time-window rule with an action code and a kind code: the action code indexes ActionName and
 * the kind code indexes TimeName. The kind constructor fills in preset start and end hours on the
 * current date, and the create factories wrap it for work, non-work and all-day rules; the public
 * three-argument constructor makes a user-defined rule from the caller's calendars.
 */
package com.minezo.iwss.policy;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AppCtrlCustomRule {
    protected GregorianCalendar StartHour;
    protected GregorianCalendar EndHour;
    protected int Action;
    protected int Kind;
    public int getAction() {
    	return Action;
    }
    public void setAction(int action) {
        Action = action;
    }
    public static final int actionAllow = 0;
    public static final int actionBlock = 1;
    public static final int actionBandwidth = 2;
    public static final int actionAllowPass = 4;
    public static final int BaseID = 5000;
    /**
     * Indexed by action code; index 3 has no action constant and gives an empty string, and a code
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static final String ActionName[] = {
        "Allow",
        "Block",
        "Bandwidth",
        "",
        "AllowPass"
    };
    public String getActionName() {
    	return ActionName[Action];
    }
    public static String getActionName(int action) {
    	return ActionName[action];
    }
    public static final int timeNormal = 0;
    public static final int timeWork = 1;
    public static final int timeNonWork = 2;
    public static final int timeAllDay = 3;
    /**
     * Indexed by kind, 0 to 3; any other Kind makes getTimeName throw.
     */
    public static final String TimeName[] = {"User Defined", "Work Time", "Non-work Time", "All Day"};
    public String getTimeName() {
    	return TimeName[Kind];
    }
    public static String getTimeName(int kind) {
    	return TimeName[kind];
    }
    public boolean isWorkHourRule() {
    	return timeWork == Kind;
    }
    public boolean isNonWorkHourRule() {
    	return timeNonWork == Kind;
    }
    
    public int getKind()
    {
    	return Kind;
    }
    
    /**
     * The given calendars are stored as they are, not copied, so later changes to them change this
     * rule.
     */
    public AppCtrlCustomRule(GregorianCalendar start, GregorianCalendar end, int action)
    {
    	this(start, end, action, timeNormal);
    }
    protected AppCtrlCustomRule(GregorianCalendar start, GregorianCalendar end, int action, int kind) {
    	StartHour = start;
    	EndHour = end;
    	Action = action;
    	Kind = kind;
    }
    /**
     * Both calendars start at the current time; only hour, minute and second are set, so the date
     * and milliseconds stay those of the moment of creation.
     */
    public AppCtrlCustomRule(int kind, int action) {
        StartHour = new GregorianCalendar();
        EndHour = new GregorianCalendar();
        StartHour.set(Calendar.MINUTE, 0);
        StartHour.set(Calendar.SECOND, 0);
        EndHour.set(Calendar.MINUTE, 0);
        EndHour.set(Calendar.SECOND, 0);
        switch (kind)
        {
        case timeWork:
        		StartHour.set(Calendar.HOUR_OF_DAY, 9);
        		EndHour.set(Calendar.HOUR_OF_DAY, 17);
        		break;
        // Non-work hours run from 17 to 9 on the same date, so EndHour is earlier than StartHour.
        case timeNonWork:
        		StartHour.set(Calendar.HOUR_OF_DAY, 17);
        		EndHour.set(Calendar.HOUR_OF_DAY, 9);
        		break;
        case timeAllDay:
        		StartHour.set(Calendar.HOUR_OF_DAY, 0);
        		// Hour 24 on a lenient GregorianCalendar rolls over to 0:00 on the next day.
        		EndHour.set(Calendar.HOUR_OF_DAY, 24);
        		break;
        // Unknown kinds are handled like timeNormal, 0 to 0, but Kind keeps the unknown value.
        default:
        case timeNormal:
        		StartHour.set(Calendar.HOUR_OF_DAY, 0);
        		EndHour.set(Calendar.HOUR_OF_DAY, 0);
        		break;
        }
        Kind = kind; 
        Action = action;
    }
    public static AppCtrlCustomRule createWorkHourRule(int action) {
    	return new AppCtrlCustomRule(timeWork, action);
    }
    public static AppCtrlCustomRule createNonWorkHourRule(int action) {
    	return new AppCtrlCustomRule(timeNonWork, action);
    }
    public static AppCtrlCustomRule createAllDayRule(int action) {
    	return new AppCtrlCustomRule(timeAllDay, action);
    }
}
