/*
 * Declares an empty package-private class with no fields or methods; only its implicit
 * package-private default constructor exists.
 */
package com.minezo.iwss.report;

class JavaReportMetricsClosure {
}
