package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.util.UnicodeUtil;

/**
 * ASN1Unicode implements wide character strings that support international
 * characters, etc.
 */
public abstract class ASN1UnicodeString extends ASN1HumanReadableString
{
	/**
	 * Allows new Unicode strings to be created.
	 */
	public static abstract class Factory extends ASN1HumanReadableString.Factory
	{
		/**
		 * Create a new Factory.
		 * @param tag base tag for all Unicode strings.
		 * @param encoding encoding used by the UnicodeString.
		 */
		protected Factory(ASN1Tag tag, UnicodeUtil.Encoding encoding)
		{
			// Subclasses pass their own tag and encoding; this level adds no state of its own.
			super(tag, encoding);
		}
	}

	/**
	 * Create a new ASN1UnicodeString.
	 * @param fact the factory that created this object.
	 * @param pbsh the underlying ByteStringHandler
	 */
	protected ASN1UnicodeString(Factory fact, PureByteStringHandler pbsh)
	{
		// Stores the factory and handler through the parent; both are supplied by a concrete
		// subclass factory.
		super(fact, pbsh);
	}
}
