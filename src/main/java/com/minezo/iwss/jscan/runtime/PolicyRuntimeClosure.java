/*
 * Empty class with no members, fields or methods.
 */
package com.minezo.iwss.jscan.runtime;

class PolicyRuntimeClosure {}
