/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.minezo.iwss.certmgr;

class TmCertSourceClosure
{
}
