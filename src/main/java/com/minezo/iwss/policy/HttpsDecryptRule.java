/*
 * Describes an HTTPS handling rule over a time window without an ID: an action code chosen from
 * tunnel, decrypt or audit, a kind code naming the window, and start and end hours held as
 * calendars. The public three-argument constructor makes a user-defined rule from given calendars,
 * while the factory methods go through the kind constructor, which builds preset hours on today's
 * date. getActionName and getTimeName look the codes up in the two name arrays.
 */
package com.minezo.iwss.policy;

import java.util.GregorianCalendar;

public class HttpsDecryptRule {
  
  public static final int actionTunnel = 0;               
  public static final int actionDecrypt = 1;          
  public static final int actionAudit = 2;               
                
  public static final String[]  ActionName = {"Tunnel", "Decrypt", "Audit"};

  public static final int timeNormal = 0;
  public static final int timeWork = 1;
  public static final int timeNonWork = 2;
  public static final int timeAllDay = 3;
  
  /**
   * Indexed by kind, so getTimeName fails for kinds outside 0 to 3.
   */
  public static final String[] TimeName = {"User Defined", "Work Time", "Non-work Time", "All Day"};
  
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

  public HttpsDecryptRule(GregorianCalendar start, GregorianCalendar end, int action) {
    this(start, end, action, timeNormal);
  }
  
  /**
   * The calendars are stored as passed, not copied, so the caller and this rule share them.
   */
  protected HttpsDecryptRule(GregorianCalendar start, GregorianCalendar end, int action, int kind) {
    StartHour = start;
    EndHour = end;
    Action = action;
    Kind = kind;
  }
  
  /**
   * Uses the current date, clears minutes and seconds, and sets only the hour for the kind;
   * non-work runs from 17 to 9, so its end falls before its start on the same date.
   */
  public HttpsDecryptRule(int kind, int action) {
    StartHour = new GregorianCalendar();
    EndHour = new GregorianCalendar();
    StartHour.set(GregorianCalendar.MINUTE, 0);
    StartHour.set(GregorianCalendar.SECOND, 0);
    EndHour.set(GregorianCalendar.MINUTE, 0);
    EndHour.set(GregorianCalendar.SECOND, 0);
    switch(kind) {
    case timeWork:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 9);
      // Work time spans the hours that non-work time leaves out.
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 17);
      break;

    case timeNonWork:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 17);
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 9);
      break;
      
    case timeAllDay:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
      // Hour 24 rolls over, under the default lenient calendar, to midnight at the start of the
      // next day.
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 24);
      break;
      
    // Covers timeNormal and unknown kinds alike, giving a zero-length window at 00:00, while Kind
    // keeps the value given.
    default:
      StartHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
      EndHour.set(GregorianCalendar.HOUR_OF_DAY, 0);
    }
    Kind = kind;
    Action = action;
  }
    
  public static HttpsDecryptRule createWorkHourRule(int action) {
    return new HttpsDecryptRule(timeWork, action);
  }
    
  public static HttpsDecryptRule createNonWorkHourRule(int action) {
    return new HttpsDecryptRule(timeNonWork, action);
  }

  public static HttpsDecryptRule createAllDayRule(int action) {
    return new HttpsDecryptRule(timeAllDay, action);
  }

}
