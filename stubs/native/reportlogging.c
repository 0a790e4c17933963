/*
 * Stand-in for the native library ReportLogging (libReportLogging.so), the natives of
 * com.minezo.iwss.report.JavaReportLogging and com.minezo.iwss.report.JavaLog. The real library
 * reads the product's log store, which is outside code that cannot be had. There is no log store
 * behind this one: every report query and log query called from Java adds no rows to the result
 * Vector and answers 0 rows; writeToDCSLog appends a line to <work path>/dcs.log.
 */
#include <stdlib.h>

#include "stubutil.h"

/* A query that finds no rows: nothing is added to the result Vector, the row count is 0. */
#define NO_ROWS(name, ...)                                                                      \
    JNIEXPORT jint JNICALL Java_com_minezo_iwss_report_##name(JNIEnv *env, jobject self, __VA_ARGS__) \
    {                                                                                           \
        return 0;                                                                               \
    }

NO_ROWS(JavaLog_getVirusList, jint a1, jint a2, jobject a3)
NO_ROWS(JavaLog_getBotList, jint a1, jint a2, jobject a3)
NO_ROWS(JavaLog_getSpywareList, jint a1, jint a2, jobject a3)
NO_ROWS(JavaLog_getCleanupList, jint a1, jint a2, jobject a3, jint a4)
NO_ROWS(JavaLog_getBlockedUrlList, jint a1, jint a2, jobject a3)
NO_ROWS(JavaLog_getBlockedApplicationRulesLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jobject a6)
NO_ROWS(JavaLog_getCleanupLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jobject a6)
NO_ROWS(JavaLog_getSpywareLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jstring a6, jobject a7)
NO_ROWS(JavaLog_getSysEventLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jobject a6)
NO_ROWS(JavaLog_getVirusLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jstring a6, jobject a7)
NO_ROWS(JavaLog_getBotLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jobject a6)
NO_ROWS(JavaLog_getUrlBlockingLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jstring a6, jobject a7)
NO_ROWS(JavaLog_getUrlFilteringLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jstring a6, jstring a7, jobject a8)
NO_ROWS(JavaLog_getHttpInspectionLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jstring a6, jstring a7, jobject a8)
NO_ROWS(JavaLog_getDLPLog, jint a1, jlong a2, jlong a3, jobjectArray a4, jint a5, jstring a6, jstring a7, jobject a8)
NO_ROWS(JavaLog_getUrlAccessLog, jint a1, jlong a2, jlong a3, jint a4, jstring a5, jobject a6)
NO_ROWS(JavaLog_getPerformanceLog, jint a1, jlong a2, jlong a3, jint a4, jobject a5)
NO_ROWS(JavaLog_getFTPLog, jint a1, jlong a2, jlong a3, jint a4, jint a5, jobject a6)
NO_ROWS(JavaReportLogging_kb_1traffic_1query, jlong a1, jlong a2, jobject a3, jstring a4)
NO_ROWS(JavaReportLogging_activity_1level_1week_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_activity_1level_1day_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_active_1user_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_virus_1web_1page_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_virus_1user_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_blocked_1mmc_1query, jint a1, jlong a2, jlong a3, jobjectArray a4, jobject a5, jstring a6)
NO_ROWS(JavaReportLogging_blocked_1sites_1query, jint a1, jlong a2, jlong a3, jstring a4, jobjectArray a5, jobject a6, jstring a7, jstring a8)
NO_ROWS(JavaReportLogging_blocked_1users_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_blocked_1groups_1query, jint a1, jlong a2, jlong a3, jobjectArray a4, jobject a5, jstring a6)
NO_ROWS(JavaReportLogging_blocked_1categories_1query, jint a1, jlong a2, jlong a3, jstring a4, jobjectArray a5, jobject a6, jstring a7, jstring a8)
NO_ROWS(JavaReportLogging_blocked_1sites_1week_1query, jlong a1, jlong a2, jobjectArray a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_blocked_1sites_1day_1query, jlong a1, jlong a2, jobjectArray a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_popular_1sites_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_popular_1search_1engine_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_popular_1file_1type_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_per_1user_1query, jstring a1, jlong a2, jlong a3, jobject a4, jobject a5, jstring a6)
NO_ROWS(JavaReportLogging_per_1user_1popular_1sites_1query, jstring a1, jlong a2, jlong a3, jint a4, jobject a5, jstring a6)
NO_ROWS(JavaReportLogging_per_1user_1category_1site_1query, jstring a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_top_1category_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_im_1p2p_1access_1query, jint a1, jlong a2, jlong a3, jobject a4)
NO_ROWS(JavaReportLogging_tunnel_1blocking_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_spyware_1report_1query, jint a1, jlong a2, jlong a3, jobject a4, jint a5, jstring a6)
NO_ROWS(JavaReportLogging_cleanup_1report_1query, jint a1, jlong a2, jlong a3, jobject a4, jint a5)
NO_ROWS(JavaReportLogging_threatsummary_1query, jint a1, jobject a2)
NO_ROWS(JavaReportLogging_urlcategory_1active_1user_1query, jint a1, jlong a2, jlong a3, jint a4, jstring a5, jobject a6, jstring a7)
NO_ROWS(JavaReportLogging_urlcategory_1active_1url_1query, jint a1, jlong a2, jlong a3, jint a4, jstring a5, jobject a6, jstring a7)
NO_ROWS(JavaReportLogging_urlcategory_1monitor_1warned_1query, jint a1, jlong a2, jlong a3, jint a4, jint a5, jstring a6, jobject a7, jstring a8)
NO_ROWS(JavaReportLogging_appcontrol_1top_1protocol_1used, jint a1, jlong a2, jlong a3, jstring a4, jobject a5)
NO_ROWS(JavaReportLogging_appcontrol_1most_1active_1users, jint a1, jlong a2, jlong a3, jstring a4, jobject a5)
NO_ROWS(JavaReportLogging_http_1inspection_1blocked_1users_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_http_1inspection_1monitored_1users_1query, jint a1, jlong a2, jlong a3, jobject a4, jstring a5)
NO_ROWS(JavaReportLogging_bot_1detection_1most_1detected_1bots_1query, jint a1, jlong a2, jlong a3, jobject a4)
NO_ROWS(JavaReportLogging_bot_1detection_1most_1infected_1users_1query, jint a1, jlong a2, jlong a3, jobject a4)
NO_ROWS(JavaReportLogging_violations_1policy_1query, jint a1, jlong a2, jlong a3, jint a4, jobject a5, jstring a6)
NO_ROWS(JavaReportLogging_DLP_1users_1query, jint a1, jlong a2, jlong a3, jint a4, jobject a5, jstring a6)

JNIEXPORT void JNICALL Java_com_minezo_iwss_report_JavaReportLogging_writeToDCSLog(
    JNIEnv *env, jclass cls, jlong pid, jstring netid, jstring sourceip, jstring trantype, jstring url)
{
    char path[4096];
    char *n = stub_str(env, netid), *s = stub_str(env, sourceip), *t = stub_str(env, trantype), *u = stub_str(env, url);
    stub_buf b = {0};
    sb_addf(&b, "%lld\t%s\t%s\t%s\t%s", (long long)pid, n, s, t, u);
    stub_work_file(env, "dcs.log", path, sizeof path);
    stub_append_line(path, sb_str(&b));
    sb_free(&b);
    free(n);
    free(s);
    free(t);
    free(u);
}
