/*
 * Declares a package-private class with no fields or methods.
 */
package com.minezo.datahandlers.x500;

class X509SubjectPublicKeyInfoClosure {
}
