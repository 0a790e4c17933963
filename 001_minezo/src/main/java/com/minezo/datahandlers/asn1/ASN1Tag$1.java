package com.minezo.datahandlers.asn1;

/*package*/ class ASN1Tag$1
{
}// End
