package com.minezo.iwss.jscan.runtime;

/**
 * A wrapper for a java value.
 */
public final class RuntimeValue {
	/**
	 * Type tags returned by getType. Each constructor sets one tag and only the matching field;
	 * the other fields keep their Java defaults.
	 */
	public static final int BYTE	 = 0;
	public static final int CHAR	 = 1;
	public static final int DOUBLE	 = 2;
	public static final int FLOAT	 = 3;
	public static final int INT 	 = 4;
	public static final int LONG	 = 5;
	public static final int OBJECT   = 6;
	public static final int SHORT	 = 7;
	public static final int BOOL	 = 8;
	public static final int VOID	 = 9;

	/**
	 * Fixed at construction and decides which getter holds the real value. A getter of another
	 * type returns 0, false or null, never a conversion.
	 */
	private final int m_type;
	private byte	m_byte;
	private char	m_char;
	private double	m_double;
	private float	m_float;
	private int 	m_int;
	private long	m_long;
	private Object	m_obj;
	private short	m_short;
	private boolean m_boolean;

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final byte val) {
		m_type = BYTE;
		m_byte = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final char val) {
		m_type = CHAR;
		m_char = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final double val) {
		m_type = DOUBLE;
		m_double = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final float val) {
		m_type = FLOAT;
		m_float = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final int val) {
		m_type = INT;
		m_int = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final long val) {
		m_type = LONG;
		m_long = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final Object val) {
		m_type = OBJECT;
		m_obj = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final short val) {
		m_type = SHORT;
		m_short = val;
	}

	/**
	 * Construct a RuntimeValue
	 */
	public RuntimeValue(final boolean val) {
		m_type = BOOL;
		m_boolean = val;
	}

	/**
	 * Get the value of this RuntimeValue's type which will be
	 * one of the RuntimeValue type constants.
	 */
	public int getType() { return m_type; }

	/**
	 * @return byte.
	 */
	public byte   getByteValue() { return m_byte; }

	/**
	 * @return char.
	 */
	public char   getCharValue() { return m_char; }

	/**
	 * @return double.
	 */
	public double getDoubleValue() { return m_double; }

	/**
	 * @return float.
	 */
	public float  getFloatValue() { return m_float; }

	/**
	 * @return int.
	 */
	public int	  getIntValue() { return m_int; }

	/**
	 * @return long.
	 */
	public long	  getLongValue() { return m_long; }

	/**
	 * @return Object.
	 */
	public Object getObjectValue() { return m_obj; }

	/**
	 * @return short.
	 */
	public short  getShortValue() { return m_short; }

	/**
	 * @return boolean.
	 */
	public boolean getBooleanValue() { return m_boolean; }

	/**
	 * @return String.
	 */
	public String toString() {
		// No constructor sets VOID, so VOID and any other tag fall through to "unknown".
		switch(m_type) {
			case BYTE	: return new String("byte: " + m_byte);
			case CHAR	: return new String("char: " + m_char);
			case DOUBLE	: return new String("double: " + m_double);
			case FLOAT	: return new String("float: " + m_float);
			case INT	: return new String("int: " + m_int);
			case LONG	: return new String("long: " + m_long);
			// Calls getClass on the wrapped object; a value built from a null Object is described
			// as null.
			case OBJECT : return new String("object (" + (m_obj == null ? "null" : m_obj.getClass().getName()) +	"): " + m_obj);
			case SHORT	: return new String("short: " + m_short);
			case BOOL	: return new String("boolean: " + m_boolean);
		}
		return new String("unknown");
	}
}
