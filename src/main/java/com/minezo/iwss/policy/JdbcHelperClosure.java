/*
 * Declares a package-private class with no fields, methods or constructors.
 */
package com.minezo.iwss.policy;

class JdbcHelperClosure {}
