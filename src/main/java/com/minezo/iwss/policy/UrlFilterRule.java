/*
 * Holds one filtering action for a predefined category or search engine, together with the kind of
 * time window it covers. UrlFilterSet keeps one work-hour rule and one non-work-hour rule per
 * slot. It changes only their action through setAction, and it reads them back through
 * isWorkHourRule and isNonWorkHourRule when it builds its properties map. The kind-based
 * constructor sets the hour window from the kind code.
 */
package com.minezo.iwss.policy;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UrlFilterRule
{
	public final static int actionAllow = 0;
	public final static int actionAudit = 1;
	public final static int actionBlock = 2;

	public final static String [] ActionName = new String[]{"Allow", "Audit", "Block"};

	public final static int timeNormal = 0;
	public final static int timeWork = 1;
	public final static int timeNonWork = 2;
	public final static int timeAllDay = 3;

	public final static String [] TimeName = new String[] {"User Defined", "Work Time", "Non-work Time", "All Day"};

	protected GregorianCalendar StartHour;
	protected GregorianCalendar EndHour;
	protected int Action;
	protected int Kind;

	public int getAction()
	{
		return Action;
	}

	public void setAction(int action)
	{
		Action = action;
	}

	public String getActionName()
	{
		// Throws ArrayIndexOutOfBoundsException when Action is outside 0 to 2; loaded actions come
		// straight from single digits of the stored rule string.
		return ActionName[Action];
	}

	public static String getActionName(int action)
	{
		return ActionName[action];
	}

	public String getTimeName()
	{
		return TimeName[Kind];
	}

	public static String getTimeName(int kind)
	{
		return TimeName[kind];
	}

	public boolean isWorkHourRule()
	{
		return timeWork == Kind;
	}

	public boolean isNonWorkHourRule()
	{
		return timeNonWork == Kind;
	}

	public int getKind()
	{
		return Kind;
	}

	//kind defaults to timeNormal
	public UrlFilterRule(GregorianCalendar start, GregorianCalendar end, int action) {
		this(start, end, action, timeNormal);
	}

	//create the rule of the hour accurating to the second
	@SuppressWarnings("unused")
	protected UrlFilterRule(GregorianCalendar start, GregorianCalendar end, int action, int kind) {

		StartHour = start;
		EndHour = end;
		Action = action;
		Kind = kind;
	}

	/**
	 * Unlike the calendar constructors, this one derives the window from kind. The date part and
	 * milliseconds keep whatever the current time was at construction.
	 */
	public UrlFilterRule(int kind, int action) {
		StartHour = new GregorianCalendar();
		EndHour = new GregorianCalendar();

		StartHour.set(Calendar.MINUTE, 0);
		StartHour.set(Calendar.SECOND, 0);

		EndHour.set(Calendar.MINUTE, 0);
		EndHour.set(Calendar.SECOND, 0);

		switch(kind)
		{
			case timeWork://work hour
				StartHour.set(Calendar.HOUR_OF_DAY, 9);
				EndHour.set(Calendar.HOUR_OF_DAY, 17);
				break;
			case timeNonWork://non work hour
				StartHour.set(Calendar.HOUR_OF_DAY, 17);
				// The window is 17:00 to 09:00, so the start hour is later than the end hour.
				EndHour.set(Calendar.HOUR_OF_DAY, 9);
				break;
			case timeAllDay://all day
				StartHour.set(Calendar.HOUR_OF_DAY, 0);
				EndHour.set(Calendar.HOUR_OF_DAY, 24);
				break;
			// Kind 0 and any unknown value end up here, with a window of 00:00 to 00:00.
			default://normal work time
				StartHour.set(Calendar.HOUR_OF_DAY, 0);
				EndHour.set(Calendar.HOUR_OF_DAY, 0);
				break;
		}

		// Kind is kept as given even when it is outside 0 to 3, and getTimeName then throws.
		Kind = kind;
		Action = action;
	}

	public static UrlFilterRule createWorkHourRule(int action) {
		return new UrlFilterRule(timeWork, action);
	}


	public static UrlFilterRule createNonWorkHourRule(int action) {
		return new UrlFilterRule(timeNonWork, action);
	}

	public static UrlFilterRule createAllDayRule(int action) {
		return new UrlFilterRule(timeAllDay, action);
	}
}
