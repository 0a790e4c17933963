package com.minezo.datahandlers.asn1;

/*package*/ class PureByteStringHandler$1
{
}// End
