/*
 * Models a safe-search rule as a start hour, end hour, action code and time kind, plus name tables
 * that turn the action and kind codes into display text. Rules are built either from explicit
 * calendars, which are stored as given, or from a kind code, from which the int constructor fills
 * in fixed hours. The static factories are shorthands for the second path.
 */
package com.minezo.iwss.policy;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SafeSearchRule
{

	protected GregorianCalendar StartHour;
	protected GregorianCalendar EndHour;
	protected int Action;
	protected int Kind;

	public static final int actionOn = 0;
	public static final int actionOff = 1;
	public static final int actionModerate = 2;

	/**
	 * These codes reuse the values 0 to 2 of the on/off/moderate codes, so an Action value alone
	 * does not tell which set it belongs to.
	 */
	public static final int actionAllow = 0;
	public static final int actionAudit = 1;
	public static final int actionBlock = 2;
	
	/**
	 * Indexed by Action; a value outside 0 to 2 makes getActionName throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String ActionName[] = {"on", "off", "moderate"};

	public static final int timeNormal = 0;
	public static final int timeWork = 1;
	public static final int timeNonWork = 2;
	public static final int timeAllDay = 3;

	/**
	 * Indexed by Kind in the same order as the time constants, so timeAllDay (3) maps to "All
	 * Day".
	 */
	public static final String TimeName[] = {
		"User Defined", "Work Time", "Non-work Time", "All Day"};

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

	/*
	 * This function is for getting kind(timeNormal, timeWork, timeNonWork, timeAllDay) 
	 * of this SafeSearchRule
	 */
	public int getKind()
	{
		return Kind;
	}
	
	public SafeSearchRule(GregorianCalendar start, GregorianCalendar end, int action)
	{
		this(start, end, action, timeNormal);
	}

	protected SafeSearchRule(GregorianCalendar start, GregorianCalendar end, int action, int kind)
	{
		this.StartHour = start;
		this.EndHour = end;
		this.Action = action;
		this.Kind = kind;
	}

	public SafeSearchRule(int kind, int action)
	{
		// Each calendar starts at the current date and time, and only hour, minute and second are
		// overwritten below, so the date and milliseconds keep their current values.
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

			case timeNonWork:
				// Start is later than end here, so this window wraps past midnight.
				StartHour.set(Calendar.HOUR_OF_DAY, 17);
				EndHour.set(Calendar.HOUR_OF_DAY, 9);
				break;

			case timeAllDay:
				StartHour.set(Calendar.HOUR_OF_DAY, 0);
				// GregorianCalendar is lenient by default, so hour 24 rolls over to 00:00 of the
				// following day.
				EndHour.set(Calendar.HOUR_OF_DAY, 24);
				break;

			default:
				StartHour.set(Calendar.HOUR_OF_DAY, 0);
				EndHour.set(Calendar.HOUR_OF_DAY, 0);
				break;
		}

		this.Kind = kind;
		this.Action = action;
	}

	public static SafeSearchRule createWorkHourRule(int action)
	{
		return new SafeSearchRule(timeWork, action);
	}

	public static SafeSearchRule createNonWorkHourRule(int action)
	{
		return new SafeSearchRule(timeNonWork, action);
	}

	public static SafeSearchRule createAllDayRule(int action)
	{
		return new SafeSearchRule(timeAllDay, action);
	}
}
