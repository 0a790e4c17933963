/*
 * Declares an empty package-private class with no members.
 */
package com.minezo.iwss.certutil;

class CertHandleClosure {}
