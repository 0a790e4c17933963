/*
 * Describes an HTTPS handling rule for a time window: an action code, a kind code for the window,
 * start and end hours as calendars, and a numeric ID. Callers either pass their own calendars,
 * giving a user-defined rule, or pick a preset kind through the factory methods, which build the
 * hours on the current date. Both codes double as indexes into ActionName and TimeName.
 */
package com.minezo.iwss.policy;

import java.util.GregorianCalendar;

public class HttpsDecryptCustomRule {
  
  public static final int actionTunnel = 0;               
  public static final int actionDecrypt = 1;          
  public static final int actionAudit = 2;               
                
  /**
   * Indexed by the action constants, so getActionName throws ArrayIndexOutOfBoundsException for an
   * action outside 0 to 2.
   */
  public static final String[]  ActionName = {"Tunnel", "Decrypt", "Audit"};

  public static final int timeNormal = 0;
  public static final int timeWork = 1;
  public static final int timeNonWork = 2;
  public static final int timeAllDay = 3;
  
  public static final String[] TimeName = {"User Defined", "Work Time", "Non-work Time", "All Day"};

  protected GregorianCalendar StartHour;            
  protected GregorianCalendar EndHour;            
  protected int Action;                                    
  protected int Kind;
  protected int ID;
 
  
  public int getID() {
    return ID;
  }

  public void setID(int id) {
    ID = id;
  }

  public int getAction() {
    return Action;
  }

  public void setAction(int action) {
    Action = action;
  }
  
  public String getActionName() {
    return ActionName[Action];
  }

  public static String getActionName(int action) {
    return ActionName[action];
  }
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

  public int getKind() {
    return Kind;
  }

  public HttpsDecryptCustomRule(GregorianCalendar start, GregorianCalendar end, int action) {
    this(start, end, action, timeNormal);
  }
  
  /**
   * Keeps the given calendars by reference, so later changes by the caller also move this rule's
   * hours; ID starts at 0.
   */
  protected HttpsDecryptCustomRule(GregorianCalendar start, GregorianCalendar end, int action, int kind) {
    ID = 0;
    StartHour = start;
    EndHour = end;
    Action = action;
    Kind = kind;
  }
  
  /**
   * Starts from the current date and time, zeroes minutes and seconds, then sets only the hour for
   * the kind; for non-work time the start hour 17 is later than the end hour 9, so the window runs
   * across midnight.
   */
  public HttpsDecryptCustomRule(int id, int kind, int action) {
    StartHour = new GregorianCalendar();
    EndHour = new GregorianCalendar();
    StartHour.set(GregorianCalendar.MINUTE, 0);
    StartHour.set(GregorianCalendar.SECOND, 0);
    EndHour.set(GregorianCalendar.MINUTE, 0);
    EndHour.set(GregorianCalendar.SECOND, 0);
    switch(kind) {
    case timeWork:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 9);
      // Work time is the complement of the 17-to-9 non-work window.
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 17);
      break;

    case timeNonWork:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 17);
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 9);
      break;
      
    case timeAllDay:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
      // With the default lenient calendar, hour 24 resolves to midnight of the next day.
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 24);
      break;

    // timeNormal and any unknown kind get 00:00 to 00:00; the kind is still stored, so getTimeName
    // throws for values outside 0 to 3.
    default:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
    }
    Kind = kind;
    Action = action;
    ID = id;
  }
    
  public static HttpsDecryptCustomRule createWorkHourRule(int action) {
    return new HttpsDecryptCustomRule(0, timeWork, action);
  }

  public static HttpsDecryptCustomRule createNonWorkHourRule(int action) {
    return new HttpsDecryptCustomRule(0, timeNonWork, action);
  }

  public static HttpsDecryptCustomRule createAllDayRule(int action) {
    return new HttpsDecryptCustomRule(0, timeAllDay, action);
  }

}
