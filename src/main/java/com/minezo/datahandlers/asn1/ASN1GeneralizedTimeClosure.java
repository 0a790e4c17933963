/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.minezo.datahandlers.asn1;

class ASN1GeneralizedTimeClosure {}
