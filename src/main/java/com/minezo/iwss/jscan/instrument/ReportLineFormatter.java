/*
 * Formats each log record as one report entry: a time stamp, a space, the message with its line
 * breaks given a prefix by the logging utility, and a closing newline.
 */
package com.minezo.iwss.jscan.instrument;

import com.minezo.framework.logging.TL_DateFormatter;
import com.minezo.util.logger.TmLogUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class ReportLineFormatter extends Formatter {

  private static final TL_DateFormatter TL_LOGENTRY_FORMAT = new TL_DateFormatter("yyyy/MM/dd HH:mm:ss 'GMT'Z");

  public static String getLogEntryPrefix() {
    // Timestamp prefix in log-entry format.
    DateFormat df = TL_LOGENTRY_FORMAT.getFormatter();
    // The stamp is the time of formatting, not the time held in the record.
    return df.format(new java.util.Date());
  }

  public String format(LogRecord rec) {
    String pfx = getLogEntryPrefix();
    String msg = formatMessage(rec);
    msg = TmLogUtil.insertLinePrefix(msg, "\n\t", true);
    return pfx + ' ' + msg + '\n';
  }
}
