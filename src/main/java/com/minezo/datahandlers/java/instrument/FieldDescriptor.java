package com.minezo.datahandlers.java.instrument;

/**
 * Holds one parsed JVM field type: a base type code, an array depth, and a class name only when
 * the type is OBJECT.
 */
public class FieldDescriptor {

	// The byte
	public final static int BYTE = 0;
	// The char
	public final static int CHAR = 1;
	// The double
	public final static int DOUBLE = 2;
	// The float
	public final static int FLOAT = 3;
	// The int
	public final static int INT = 4;
	// The long
	public final static int LONG = 5;
	// Some Java object
	public final static int OBJECT = 6;
	// The short
	public final static int SHORT = 7;
	// The boolean.
	public final static int BOOL = 8;
	// Void return type
	public final static int VOID = 9;

	// Java constants for type descriptors of various sorts
	public final static String JAVA_TYPE_DESC_BYTE = "B";
	/**
	 * These letters match the ones the parsing constructor accepts and toString emits, so both
	 * must change together.
	 */
	public final static String JAVA_TYPE_DESC_CHAR = "C";
	public final static String JAVA_TYPE_DESC_DOUBLE = "D";
	public final static String JAVA_TYPE_DESC_FLOAT = "F";
	public final static String JAVA_TYPE_DESC_INT = "I";
	public final static String JAVA_TYPE_DESC_LONG = "J";
	public final static String JAVA_TYPE_DESC_SHORT = "S";
	public final static String JAVA_TYPE_DESC_BOOL = "Z";
	/**
	 * Stands for any OBJECT type: getTypeDescriptor cannot know the real class from the type code
	 * alone.
	 */
	public final static String JAVA_TYPE_DESC_OBJECT = "Ljava/lang/Object;";
	public final static String JAVA_TYPE_DESC_VOID = "V";

	//  Member variables

	// The basic type
	private final int m_type;
	// The array depth of this object
	private final int m_arrayDepth;
	// The object type, if any
	private final String m_objectType;


	// Construction

	/**
	 * Create a new FieldDescriptor. This method builds
	 * this object and makes sure the other constructor
	 * parameters are set accordingly.
	 * 
	 * @param desc The descriptor string to parse.
	 * 
	 * @throws InvalidDescriptorException if the given string is not a valid Java descriptor.
	 */
	public FieldDescriptor (String desc) 
		throws InvalidDescriptorException
	{
		// Parses from index 0; anything after the first complete type is ignored, so "II" yields a
		// single INT.
		this(desc, 0);
	}

	/**
	 * Create a new FieldDescriptor using the given
	 * parameters. This method is useful if you are
	 * using a longer string which has multiple 
	 * type descriptors, such as for a MethodDescriptor.
	 * This method builds this object and makes sure the other constructor
	 * parameters are set accordingly.
	 * 
	 * @param desc The descriptor string to parse.
	 * @param chidx The index of the character in the given descriptor to start.
	 * 
	 * @throws InvalidDescriptorException if the given string starting at the particular index
	 * 			is not the descriptor of a valid Java type.
	 */
	public FieldDescriptor (String desc, int chidx)
		throws InvalidDescriptorException
	{
		// Nothing past the parsed type is consumed, which lets MethodDescriptor walk its arguments
		// using getCharLen.
		int idx = chidx;
		int type;
		String objType = null;
		int depth = 0;

		// Each leading '[' adds one array level, e.g. "[[I" gives depth 2 and type INT. A string
		// of only '[' runs off the end and throws StringIndexOutOfBoundsException, not
		// InvalidDescriptorException.
		while (desc.charAt(idx) == '[') {
			depth++;
			idx++;
		}

		// The post-increment leaves idx on the character after the type letter, which for 'L' is
		// the first character of the class name.
		switch (desc.charAt(idx++)) {

		case 'B': type = FieldDescriptor.BYTE; break;
		case 'C': type = FieldDescriptor.CHAR; break;
		case 'S': type = FieldDescriptor.SHORT; break;
		case 'I': type = FieldDescriptor.INT; break;
		case 'J': type = FieldDescriptor.LONG; break;
		case 'F': type = FieldDescriptor.FLOAT; break;
		case 'D': type = FieldDescriptor.DOUBLE; break;
		case 'Z': type = FieldDescriptor.BOOL; break;
		// 'V' is accepted here in any position, including as an array element type.
		case 'V': type = FieldDescriptor.VOID; break;

		case 'L':
			// Okay, we have an object.  Unfortunately we have some matching
			// to do to find the semicolon
			{
				// Keeps the class name without the 'L' and ';', e.g. "Ljava/lang/String;" gives
				// "java/lang/String". A missing ';' throws StringIndexOutOfBoundsException.
				StringBuffer sbuf = new StringBuffer();
				type = FieldDescriptor.OBJECT;
				while(desc.charAt(idx) != ';') {
					sbuf.append(desc.charAt(idx));
					idx++;
				}
				objType = sbuf.toString();
			}
			break;

			// If we get here, it's beyond our control
		default:
			// idx was already advanced, so idx-1 is the offending character.
			throw new InvalidDescriptorException ("Invalid descriptor: '" +
					desc.charAt(idx-1) + "'");
		}

		m_objectType = objType;
		m_type = type;
		m_arrayDepth = depth;
	}

	/**
	 * Create a new FieldDescriptor with the
	 * specified values. Useful when you want to create an instance
	 * of this object without using a descriptor.
	 * This method builds this object and makes sure the other constructor
	 * parameters are set accordingly. Also sets the object
	 * description to null.
	 * 
	 * @param arrayDepth The depth of the array given
	 * 			by an integer. If this is zero, then this object
	 * 			will be a simple non-array object (eg. float vs float[])
	 * @param type The integer representation of the type of this object
	 */
	public FieldDescriptor (int arrayDepth, int type) {
		// The type code is not checked; a value outside BYTE..VOID makes toString emit only the
		// '[' prefix.
		m_type = type;
		m_objectType = null;
		m_arrayDepth = arrayDepth;
	}

	/**
	 * Create a new FieldDescriptor with the
	 * specified values. Useful when you want to create an instance
	 * of this object without using a descriptor.
	 * This method builds this object and makes sure the other constructor
	 * parameters are set accordingly. Also sets the type field to OBJECT.
	 * 
	 * @param arrayDepth The depth of the array given
	 * 			by an integer. If this is zero, then this object
	 * 			will be a simple non-array object (eg. java.lang.Object vs java.lang.Object[])
	 * @param objectType The full class name of this object
	 */
	public FieldDescriptor (int arrayDepth, String objectType) {
		// The name is stored as given, in the slash-separated form toString and getCharLen expect,
		// with no 'L' or ';'.
		m_type = FieldDescriptor.OBJECT;
		m_objectType = objectType;
		m_arrayDepth = arrayDepth;
	}

	/**
	 * Returns whether or not this descriptor refers to an array.
	 * 
	 * @return Whether or not this descriptor refers to an array.
	 */
	public boolean isArray () {
		return m_arrayDepth > 0;
	}

	/**
	 * Returns the depth of this array. Algorithm is simple:
	 * If this is not an array, then 0 is returned. Otherwise,
	 * the depth (i.e. number of '['s) is returned.
	 * 
	 * @return The depth of this array, 0 if not an array.
	 */
	public int getArrayDepth () {
		return m_arrayDepth;
	}

	/**
	 * Returns the type of this descriptor.
	 * 
	 * @return The type of this descriptor.
	 * 
	 * @see FieldDescriptor#BYTE
	 * @see FieldDescriptor#CHAR
	 * @see FieldDescriptor#DOUBLE
	 * @see FieldDescriptor#FLOAT
	 * @see FieldDescriptor#INT
	 * @see FieldDescriptor#LONG
	 * @see FieldDescriptor#OBJECT
	 * @see FieldDescriptor#SHORT
	 * @see FieldDescriptor#BOOL
	 */
	public int getType () {
		return m_type;
	}

	/**
	 * Gets the character length of this descriptor. Algorithm
	 * is simply: if not a class descriptor, then add one to the
	 * returned value to account for the one character type
	 * descriptor. If it is a class type descriptor, then add the
	 * length of the object type plus 2, then return it.
	 * 
	 * @return The total character length of this descriptor, including array depth.
	 */
	public int getCharLen () {
		// Each array level adds one '['. For example "[Ljava/lang/String;" is 1 + 2 + 16 = 19.
		int ret = m_arrayDepth;
		if (m_type != OBJECT) {
			ret++;
		} else {
			// The 2 accounts for the 'L' and ';' that were removed from m_objectType. A null name,
			// as from the (int, int) constructor with OBJECT, throws NullPointerException here.
			ret += (2 + m_objectType.length());
		}
		return ret;
	}

	/**
	 * Returns this object as a string. Constructs
	 * this string from the array depth, the type, and the
	 * object type, if this descriptor refers to an object.
	 * 
	 * @return A string representation of this object.
	 */
	@Override
	public String toString () {
		StringBuffer ret = new StringBuffer();

		for (int i = 0; i < m_arrayDepth; i++) {
			ret.append("[");
		}
		switch (m_type) {

		case FieldDescriptor.BYTE: ret.append("B"); break;
		case FieldDescriptor.CHAR: ret.append("C"); break;
		case FieldDescriptor.DOUBLE: ret.append("D"); break;
		case FieldDescriptor.FLOAT: ret.append("F"); break;
		case FieldDescriptor.INT: ret.append("I"); break;
		case FieldDescriptor.LONG: ret.append("J"); break;
		// m_objectType is null when built by the (int, int) constructor with OBJECT, which yields
		// "Lnull;".
		case FieldDescriptor.OBJECT: ret.append("L").append(m_objectType).append(";"); break;
		case FieldDescriptor.SHORT: ret.append("S"); break;
		case FieldDescriptor.BOOL: ret.append("Z"); break;
		case FieldDescriptor.VOID: ret.append("V"); break;

		}
		return ret.toString();
	}

	/**
	 * Gets the name of this type as given by the integer type
	 * representation. Possible values are as follows:
	 * <ul>
	 * <li>Byte</li>
	 * <li>Char</li>
	 * <li>Double</li>
	 * <li>Float</li>
	 * <li>Int</li>
	 * <li>Long</li>
	 * <li>Object</li>
	 * <li>Short</li>
	 * <li>Bool</li>
	 * <li>Void</li>
	 * </ul> 
	 * 
	 * @param type The integer representation of a given type.
	 * 
	 * @return the name of that type or null if invalid type
	 * 
	 * @see FieldDescriptor#BYTE
	 * @see FieldDescriptor#CHAR
	 * @see FieldDescriptor#DOUBLE
	 * @see FieldDescriptor#FLOAT
	 * @see FieldDescriptor#INT
	 * @see FieldDescriptor#LONG
	 * @see FieldDescriptor#OBJECT
	 * @see FieldDescriptor#SHORT
	 * @see FieldDescriptor#BOOL
	 */
	public static String getTypeName (int type) {
		// Only the type code is used, so array depth and class name play no part in the result.
		switch (type) {
		case FieldDescriptor.BYTE: return "Byte";
		case FieldDescriptor.CHAR: return "Char";
		case FieldDescriptor.DOUBLE: return "Double";
		case FieldDescriptor.FLOAT: return "Float";
		case FieldDescriptor.INT: return "Int";
		case FieldDescriptor.LONG: return "Long";
		case FieldDescriptor.OBJECT: return "Object";
		case FieldDescriptor.SHORT: return "Short";
		case FieldDescriptor.BOOL: return "Bool";
		case FieldDescriptor.VOID: return "Void";
		default: break;
		}
		return null;
	}

	/**
	 * Gets the String descriptor of this type as given by the integer type
	 * representation. Possible values are as follows:
	 * <ul>
	 * <li>B</li>
	 * <li>C</li>
	 * <li>D</li>
	 * <li>F</li>
	 * <li>I</li>
	 * <li>J</li>
	 * <li>Ljava/lang/Object;</li>
	 * <li>S</li>
	 * <li>Z</li>
	 * <li>V</li>
	 * </ul> 
	 * 
	 * @param type The integer representation of a given type.
	 * 
	 * @return The descriptor for that type or null if in invalid type
	 * 
	 * @see FieldDescriptor#BYTE
	 * @see FieldDescriptor#CHAR
	 * @see FieldDescriptor#DOUBLE
	 * @see FieldDescriptor#FLOAT
	 * @see FieldDescriptor#INT
	 * @see FieldDescriptor#LONG
	 * @see FieldDescriptor#OBJECT
	 * @see FieldDescriptor#SHORT
	 * @see FieldDescriptor#BOOL
	 */
	public static String getTypeDescriptor (final int type) {
		// OBJECT always maps to java/lang/Object because a code alone carries no class name.
		switch (type) {
		case FieldDescriptor.BYTE: return FieldDescriptor.JAVA_TYPE_DESC_BYTE;
		case FieldDescriptor.CHAR: return FieldDescriptor.JAVA_TYPE_DESC_CHAR;
		case FieldDescriptor.DOUBLE: return FieldDescriptor.JAVA_TYPE_DESC_DOUBLE;
		case FieldDescriptor.FLOAT: return FieldDescriptor.JAVA_TYPE_DESC_FLOAT;
		case FieldDescriptor.INT: return FieldDescriptor.JAVA_TYPE_DESC_INT;
		case FieldDescriptor.LONG: return FieldDescriptor.JAVA_TYPE_DESC_LONG;
		case FieldDescriptor.OBJECT: return FieldDescriptor.JAVA_TYPE_DESC_OBJECT;
		case FieldDescriptor.SHORT: return FieldDescriptor.JAVA_TYPE_DESC_SHORT;
		case FieldDescriptor.BOOL: return FieldDescriptor.JAVA_TYPE_DESC_BOOL;
		case FieldDescriptor.VOID: return FieldDescriptor.JAVA_TYPE_DESC_VOID;
		default: break;
		}
		return null;
	}
}
