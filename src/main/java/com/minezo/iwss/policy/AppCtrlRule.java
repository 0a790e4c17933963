/*
 * Holds one application-control time rule: an action code, a time-kind code, and a start and end
 * calendar whose hour fields mark the rule's window. The action and kind codes are also indexes
 * into ActionName and TimeName, and the name getters read those arrays directly. The (kind,
 * action) constructor and the create factories fill the window from fixed hours for the work,
 * non-work and all-day kinds. The calendar constructors take bounds supplied by the caller.
 */
package com.minezo.iwss.policy;

import java.util.GregorianCalendar;

public class AppCtrlRule
{
	protected GregorianCalendar StartHour;
	protected GregorianCalendar EndHour;
	protected int Action;
	protected int Kind;

	public static final int actionAllow = 0;
	public static final int actionBlock = 1;
	public static final int actionBandwidth = 2;
	public static final int actionAllowPass = 4;
	/**
	 * Indexed by action code, so slot 3 is an empty placeholder that lets actionAllowPass (4) map
	 * to "AllowPass". A code outside 0 to 4 makes the name getters throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String ActionName[] = new String[]{
		"Allow",
		"Block",
		"Bandwidth",
		"",
		"AllowPass"
	};

	public static final int timeNormal = 0;
	public static final int timeWork = 1;
	public static final int timeNonWork = 2;
	public static final int timeAllDay = 3;
	public static final String TimeName[] = new String[]{
		"User Defined",
		"Work Time",
		"Non-work Time",
		"All Day"
	};

	public int getAction()
	{
		return Action;
	}

	public void setAction(int action)
	{
		this.Action = action;
	}

	public String getActionName()
	{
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
		return 1 == Kind;
	}

	public boolean isNonWorkHourRule()
	{
		return 2 == Kind;
	}

	public int getKind()
	{
		return Kind;
	}

	public AppCtrlRule(GregorianCalendar start, GregorianCalendar end, int action)
	{
		this(start, end, action, timeNormal);
		return;
	}

	protected AppCtrlRule(GregorianCalendar start, GregorianCalendar end, int action, int kind)
	{
		StartHour = start;
		EndHour = end;
		Action = action;
		Kind = kind;
	}

	public AppCtrlRule(int kind, int action)
	{
		// Both calendars start from the current date and time, and only minute and second are
		// cleared below, so the window is whole hours on today's date.
		StartHour = new GregorianCalendar();
		EndHour = new GregorianCalendar();

		StartHour.set(GregorianCalendar.MINUTE, 0);
		StartHour.set(GregorianCalendar.SECOND, 0);
		EndHour.set(GregorianCalendar.MINUTE, 0);
		EndHour.set(GregorianCalendar.SECOND, 0);

		switch (kind)
		{
			case 1: // "WorkHour";
				StartHour.set(GregorianCalendar.HOUR_OF_DAY, 9);
				EndHour.set(GregorianCalendar.HOUR_OF_DAY, 17);
				break;

			case 2: // "Non-WorkHour";
				// Non-work hours wrap past midnight, since the end hour 9 comes before the start
				// hour 17 on the same date.
				StartHour.set(GregorianCalendar.HOUR_OF_DAY, 17);
				EndHour.set(GregorianCalendar.HOUR_OF_DAY, 9);
				break;

			case 3: // "All Day";
				StartHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
				// With the default lenient calendar, hour 24 rolls over to midnight of the next
				// day, so the window covers the whole date.
				EndHour.set(GregorianCalendar.HOUR_OF_DAY, 24);
				break;

			// An unknown kind also gets a 0-to-0 window, but it is still stored as given, so
			// getTimeName throws for it.
			case 0: // "Customize";
			default:
				StartHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
				EndHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
				break;
		}

		Kind = kind;
		Action = action;
	}

	public static AppCtrlRule createWorkHourRule(int action)
	{
		return new AppCtrlRule(timeWork, action);
	}

	public static AppCtrlRule createNonWorkHourRule(int action)
	{
		return new AppCtrlRule(timeNonWork, action);
	}

	public static AppCtrlRule createAllDayRule(int action)
	{
		return new AppCtrlRule(timeAllDay, action);
	}
}
