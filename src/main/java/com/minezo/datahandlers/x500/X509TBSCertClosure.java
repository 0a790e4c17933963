/*
 * Declares a package-private class in the x500 package with no members.
 */
package com.minezo.datahandlers.x500;

class X509TBSCertClosure {}
