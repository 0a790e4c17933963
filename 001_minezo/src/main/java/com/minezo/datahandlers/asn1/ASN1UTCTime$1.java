package com.minezo.datahandlers.asn1;

/*package*/ class ASN1UTCTime$1
{
}// End
