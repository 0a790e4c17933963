/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.minezo.datahandlers.x500;

class X500OtherNameClosure
{
}
