/*
 * Stand-in for the native library ReportMetric (libReportMetric.so), the natives of
 * com.minezo.iwss.report.JavaReportMetrics. The real library samples the appliance's traffic
 * metrics, which are outside code that cannot be had. There is no metric log behind this one:
 * the metric queries add no rows and answer 0, setupMetricLog and cleanupMetricLog do nothing.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_minezo_iwss_report_JavaReportMetrics_getDynamicMetric(
    JNIEnv *env, jobject self, jint metric, jint protocol)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_minezo_iwss_report_JavaReportMetrics_getDynamicMetricTop(
    JNIEnv *env, jobject self, jint metric, jint protocol, jint topN, jint includeOther, jint includeUnclassified,
    jobject result)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_minezo_iwss_report_JavaReportMetrics_getStaticMetric(
    JNIEnv *env, jobject self, jint metric, jint protocol, jlong minutes, jobject result)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_minezo_iwss_report_JavaReportMetrics_setupMetricLog(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_minezo_iwss_report_JavaReportMetrics_cleanupMetricLog(JNIEnv *env, jclass cls)
{
}
