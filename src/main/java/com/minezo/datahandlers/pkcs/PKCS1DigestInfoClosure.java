/*
 * Empty package-private class with no fields or methods.
 */
package com.minezo.datahandlers.pkcs;

class PKCS1DigestInfoClosure
{
}
