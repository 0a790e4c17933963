package com.minezo.datahandlers.windows.util;

import com.minezo.util.AsciiUtil;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.util.Arrays;

/**
 * Utility methods.
 */
public class Util
{
    /**
     * no-one should construct these...
     */
    private Util()
    {
        /* no-op */
    }
    
    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendVal(PrefixedStringBuffer sb,
                                                 String name,
                                                 boolean val)
    {
        // No separator is added between name and value, so the name must carry its own, e.g. "0:
        // ".
        return sb.append(name)
                 .append(val);
    }

    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendVal(PrefixedStringBuffer sb,
                                                 String name,
                                                 int val)
    {
        return sb.append(name)
                 .append(val);
    }

    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendVal(PrefixedStringBuffer sb,
                                                 String name,
                                                 long val)
    {
        return sb.append(name)
                 .append(val);
    }

    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendVal(PrefixedStringBuffer sb,
                                                 String name,
                                                 String val)
    {
        return sb.append(name)
                 .append(val);
    }

    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendHexVal(PrefixedStringBuffer sb,
                                                    String name,
                                                    int val)
    {
        // Negative values print in two's complement, e.g. -1 gives "ffffffff".
        return sb.append(name)
                 .append(" 0x")
                 .append(Integer.toHexString(val));
    }

    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendString(PrefixedStringBuffer sb,
                                                    String name,
                                                    byte[] val)
    {
        // The bytes stop at the first zero byte, and a null array prints as an empty value.
        return sb.append(name)
                 .append(Util.toAsciiString(val));
    }

    /**
     * Appends name and value onto the supplied string buffer.
     * 
     * @param name The name
     * @param val The value of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and value are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendHexVal(PrefixedStringBuffer sb,
                                                    String name,
                                                    long val)
    {
        // Negative values print in two's complement, e.g. -1 gives sixteen 'f' digits.
        return sb.append(name)
                 .append(" 0x")
                 .append(Long.toHexString(val));
    }

    /**
     * Appends name and values (one per line) onto the supplied string buffer.
     * All values are rendered in hex.
     * 
     * @param name The name of the value
     * @param vals The values of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and values are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendHexVals(PrefixedStringBuffer sb,
                                                     String name,
                                                     int[] vals)
    {
        // The block always starts on a fresh line, whatever was already on the current line. A
        // null or empty array prints "name: -none-" instead of index lines.
        sb.lineEnd();
        sb.append(name)
          .append(":");

        if ((null == vals) || (0 == vals.length)) {
            sb.append(" -none-")
              .lineEnd();
            return sb;
        }
        
        sb.lineEnd();
        for (int ii = 0; ii < vals.length; ii++) {
            // Each entry is written through sb.incremented() and labelled by its index, e.g. "0:
            // ", "1: ". appendHexVal adds " 0x" after that label, so value 31 at index 0 reads "0:
            // 0x1f". The method still returns the original sb.
            appendHexVal(sb.incremented(), ("" + ii + ": "), vals[ii])
                                                                        .lineEnd();
        }
        
        return sb;
    }
    
    /**
     * Appends name and values (one per line) onto the supplied string buffer.
     * All values are rendered in decimal.
     * 
     * @param name The name of the value
     * @param vals The values of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and values are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendVals(PrefixedStringBuffer sb,
                                                  String name,
                                                  int[] vals)
    {
        sb.lineEnd();
        sb.append(name)
          .append(":");

        if ((null == vals) || (0 == vals.length)) {
            sb.append(" -none-")
              .lineEnd();
            return sb;
        }
        
        sb.lineEnd();
        for (int ii = 0; ii < vals.length; ii++) {
            // Entries are labelled by index as in appendHexVals, but the decimal value follows the
            // label directly, e.g. "2: 42".
            appendVal(sb.incremented(), ("" + ii + ": "), vals[ii])
                                                                     .lineEnd();
        }
        
        return sb;
    }
    
    /**
     * Appends name and values (one per line) onto the supplied string buffer.
     * All values are rendered as strings.
     * 
     * @param name The name of the value
     * @param vals The values of the field
     * 
     * @param sb The (prefixed) string buffer to which the name and values are
     *        appended.
     * 
     * @return sb.
     */
    public static PrefixedStringBuffer appendVals(PrefixedStringBuffer sb,
                                                  String name,
                                                  String[] vals)
    {
        sb.lineEnd();
        sb.append(name)
          .append(":");

        if ((null == vals) || (0 == vals.length)) {
            sb.append(" -none-")
              .lineEnd();
            return sb;
        }
        
        sb.lineEnd();
        for (int ii = 0; ii < vals.length; ii++) {
            // A null element is passed through to appendVal as it is. Only a null or empty array
            // gets the " -none-" marker.
            appendVal(sb.incremented(), ("" + ii + ": "), vals[ii])
                                                                     .lineEnd();
        }
        
        return sb;
    }
    /**
     * Pads the given string to the length specified using the character given.
     * 
     * @param padChar The character to use for padding.
     * @param val The value to be padded (may be null)
     * @param padTo The length after padding (or val length, if that is
     *        greater)
     * 
     * @return val padded to length (or val if val.length() >= padTo)
     */
    public static String pad(char padChar, String val, int padTo)
    {
        if (null == val) {
            return null;
        }
        
        if (val.length() >= padTo) {
            return val;
        }
        
        // Padding goes on the left, e.g. pad('0', "1f", 4) gives "001f". A padTo at or below the
        // length, including a negative one, returns val unchanged.
        char[] pad = new char[padTo - val.length()];
        Arrays.fill(pad, padChar);
        return new String(pad) + val;
    }

    /**
     * Reads a series of ascii strings from the stream, using the offsets
     * provided.  Entries whose offset is invalid or whose string can't be
     * read are null.
     * 
     * @param tbar The stream
     * @param offsets The offsets in the stream.
     * @param addrAdjust An adjustment to add to the offset to get the real file
     *        position.
     * 
     * @return The set of ascii strings found (null if no offsets are given)
     * 
     * @throws IOException If the stream throws an io problem.
     */
    public static String[] readAsciiStrings(TmReader tbar,
                                            int[] offsets,
                                            int addrAdjust)
        throws IOException
    {
        // A null or empty offsets array gives null, not an empty array, so callers must check for
        // null. Otherwise the result has one entry per offset, in the same order.
        if ((null == offsets) || (0 == offsets.length)) {
            return null;
        }
        
        String[] ret = new String[offsets.length];
        for (int ii = 0; ii < offsets.length; ii++) {
            // Each offset is read independently. An entry is null when its offset is zero or
            // negative, or when its string cannot be read.
            ret[ii] = readAsciiString(tbar, offsets[ii], addrAdjust);
        }
        
        return ret;
    }
    
    /**
     * Reads a series of ascii strings from the stream, using the offsets
     * provided.  Entries whose offset is invalid or whose string can't be
     * read are null.
     * 
     * @param tbar The stream
     * @param offsets The offsets in the stream.
     * 
     * @return The set of ascii strings found (null if no offsets are given)
     * 
     * @throws IOException If the stream throws an io problem.
     */
    public static String[] readAsciiStrings(TmReader tbar,
                                            int[] offsets)
        throws IOException
    {
        if ((null == offsets) || (0 == offsets.length)) {
            return null;
        }
        
        String[] ret = new String[offsets.length];
        for (int ii = 0; ii < offsets.length; ii++) {
            // Entries are read independently; a bad offset yields null in its slot and does not
            // stop the others.
            ret[ii] = readAsciiString(tbar, offsets[ii]);
        }
        
        return ret;
    }
    
    /**
     * Converts an array of bytes to an asci string (doesn't ensure we don't
     * have high-bit set values), stopping at the first zero byte.
     * 
     * @param stuff The bytes making up the string.
     * 
     * @return A standard string (low bits of each byte are used as the
     *         character)
     */
    public static String toAsciiString(byte[] stuff)
    {
        // A null array gives an empty string, never null, so appendString can print it directly.
        if (null == stuff) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer(stuff.length);

        for (byte ch : stuff) {
            // Bytes after the first zero are ignored even if more non-zero bytes follow. An array
            // that starts with zero yields "".
            if (0 == ch) {
                break;
            }
            
            sb.append((char)(ch & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reads an ascii string starting at an adjusted file offset.
     * 
     * @param tbar The tbar to read from
     * @param offset The offset within the tbar of the string
     * @param addrAdjust An adjustment to add to the offset to get the real file
     *        position.
     * 
     * @return The string found within the tbar, or null if reading fails.
     * 
     * @throws IOException Should dealing with the underlying stream produce one
     */
    public static String readAsciiString(TmReader tbar,
                                         int offset,
                                         int addrAdjust)
        throws IOException
    {
        // Zero means "absent" before any adjustment is applied, so a zero offset is never shifted
        // to a real position. The sum can still wrap or come out non-positive, and the inner check
        // then returns null.
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }
        
        return readAsciiString(tbar, offset + addrAdjust);
    }
    
    /**
     * Reads an ascii string from offset.
     * 
     * @param tbar The tbar to read from
     * @param offset The offset within the tbar of the string
     * 
     * @return The string found within the tbar, or null if reading fails.
     * 
     * @throws IOException Should dealing with the underlying stream produce one
     */
    public static String readAsciiString(TmReader tbar,
                                         int offset)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }

        // Validity is checked before seeking, so an out-of-range offset yields null instead of a
        // stream error.
        if (!tbar.isValidOffset(offset)) {
            return null;
        }
        
        tbar.setOffset(offset);
        
        // we read bytes until the terminal 0, these should be 7 bit ascii values.
        if (!tbar.skipToByteAfter(0)) {
            return null;
        }
        // The scan stops just past the zero byte, so len counts the terminator as well. For
        // example, a string at 100 with its zero at 104 gives a position of 105, so len is 5 and 4
        // text bytes are read.
        int len = ((int)tbar.getOffset()) - offset;
            
        // A zero byte right at offset gives len 1. That is an empty string, which differs from
        // null (no string or unreadable).
        if (len <= 1) {
            return "";
        }

        // The scan moved the position, so rewind to the start before reading the text bytes.
        tbar.setOffset(offset);
        byte[] stuff = tbar.readBytes(len - 1);
        
        return AsciiUtil.makeAsciiString(stuff);
    }
    
    /**
     * Contains all printable ascii chars plus CR, LF, Tab, and FF
     */
    private static final boolean[] VALID_PRINTABLE_7BIT_ASCII = initAsciiTable();
   
    /**
     * Sets up the ascii table
     * 
     * @return the table, all valid 7bit chars are setup (0 is excluded)
     */
    private static boolean[] initAsciiTable()
    {
        // The table has 256 entries, so every unsigned byte value 0..255 indexes it without a
        // bounds check. Zero and everything above 0x7e stay false.
        boolean[] tbl = new boolean[256];  // all bytes!
    
        tbl['\n'] = true;
        tbl['\r'] = true;
        tbl['\t'] = true;
        tbl[12]   = true;  // form feed
       
        // the rest of the basic ascii.
        for (int ii = 0x20; ii <= 0x7e; ii++) {
            // The range 0x20 (space) through 0x7e (tilde) is included. 0x7f is left out.
            tbl[ii] = true;
        }

        return tbl;
    }

    /**
     * Tries to read a series of ascii strings from the stream, using the offsets
     * provided.  There is *NO* attempt to line up strings (i.e. one starts where
     * another ended): each string must obey certain restrictions (valid ascii
     * chars only, ending in a zero byte), otherwise its entry is null.
     * 
     * @param tbar The stream
     * @param offsets The offsets in the stream.
     * @param addrAdjust An adjustment to add to the offset to get the real file
     *        position.
     * 
     * @return The set of ascii strings found (null if no offsets are given).
     * 
     * @throws IOException If the stream throws an io problem.
     */
    public static String[] readAsciiStringsStrict(TmReader tbar,
                                                  int[] offsets,
                                                  int addrAdjust)
        throws IOException
    {
        if ((null == offsets) || (0 == offsets.length)) {
            return null;
        }
        
        String[] ret = new String[offsets.length];
        for (int ii = 0; ii < offsets.length; ii++) {
            // Each entry is read independently, and failed entries are null.
            ret[ii] = readAsciiStringStrict(tbar, offsets[ii], addrAdjust);
        }
        
        return ret;
    }
    
    /**
     * Reads a series of ascii strings from the stream, using the offsets
     * provided.  Entries with an invalid offset or a non printable character
     * are null.
     * 
     * @param tbar The stream
     * @param offsets The offsets in the stream.
     * 
     * @return The set of ascii strings found (null if no offsets are given)
     * 
     * @throws IOException If the stream throws an io problem.
     */
    public static String[] readAsciiStringsStrict(TmReader tbar,
                                                  int[] offsets)
        throws IOException
    {
        if ((null == offsets) || (0 == offsets.length)) {
            return null;
        }
        
        String[] ret = new String[offsets.length];
        for (int ii = 0; ii < offsets.length; ii++) {
            ret[ii] = readAsciiStringStrict(tbar, offsets[ii]);
        }
        
        return ret;
    }

    /**
     * Reads a zero-terminated string of valid printable ascii characters from
     * the adjusted offset.
     * 
     * @param tbar The stream
     * @param offset The offset
     * @param addrAdjust An adjustment to add to the offset to get the real file
     *        position.
     * 
     * @return The string read, or null if the offset is invalid, the stream
     *         ends, or a non-printable char is found.
     * 
     * @throws IOException If the stream throws an error in operations other
     *         than seeking.
     */
    public static String readAsciiStringStrict(TmReader tbar,
                                               int offset,
                                               int addrAdjust)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }
        
        // The unadjusted offset decides "absent". The adjusted one is rechecked by the
        // two-argument form.
        return readAsciiStringStrict(tbar, offset + addrAdjust);
    }

    /**
     * Reads a zero-terminated string of valid printable ascii characters from
     * the offset.
     * 
     * @param tbar The stream
     * @param offset The offset.
     * 
     * @return The string read, or null if the offset is invalid, the stream
     *         ends, or a non-printable char is found.
     * 
     * @throws IOException If the stream throws an error in operations other
     *         than seeking.
     */
    public static String readAsciiStringStrict(TmReader tbar,
                                               int offset)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }

        if (!tbar.isValidOffset(offset)) {
            return null;
        }
        
        // There is no length limit; the loop ends only at a zero byte, end of stream or a rejected
        // byte.
        tbar.setOffset(offset);
        StringBuffer sb = new StringBuffer();
        for (;;) {
            int ch = tbar.readUnsignedByte();

            if (0 == ch) {
                break;
            }
            
            // This check must come before the table lookup, because -1 would be an out-of-range
            // array index.
            if (-1 == ch) {
                return null;
            }
            
            // Any byte outside the table rejects the whole string, including high-bit and most
            // control bytes. The non-strict reader keeps such bytes.
            if (!VALID_PRINTABLE_7BIT_ASCII[ch]) {
                return null;
            }
            
            sb.append((char)ch);
        }
        
        return sb.toString();
    }
    
    /**
     * Reads len ints from offset.
     * 
     * @param tbar The tbar to read from
     * @param offset The offset within the tbar of the start of the array
     * @param len The number of elements in the array
     * @param addrAdjust An adjustment to add to the offset to get the real file
     *        position.
     * 
     * @return The array of ints.
     * 
     * @throws IOException Should dealing with the underlying stream produce one
     */
    public static int[] readInts(TmReader tbar,
                                 int offset,
                                 int len,
                                 int addrAdjust)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }
        
        // The zero check runs on the unadjusted offset, and the adjustment is added only
        // afterwards.
        return readInts(tbar, offset + addrAdjust, len);
    }
    
    /**
     * Reads len ints from offset.
     * 
     * @param tbar The tbar to read from
     * @param offset The offset within the tbar of the start of the array
     * @param len The number of elements in the array
     * 
     * @return The array of ints read, or null if the offset, length or range
     *         is invalid.
     * 
     * @throws IOException Should dealing with the underlying stream produce one
     */
    public static int[] readInts(TmReader tbar,
                                 int offset,
                                 int len)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }

        // A zero or negative count gives null, not an empty array.
        if (0 >= len) {
        	return null;
        }
        
        // The whole range is checked up front, so a partial array is never returned.
        if (!tbar.isValidRange(offset, len)) {
            return null;
        }
        
        tbar.setOffset(offset);

        int[] ints = new int[len];
        
        for (int ii = 0; ii < len; ii++) {
            ints[ii] = tbar.readInt();
        }
        
        return ints;
    }
    
    /**
     * Reads len shorts from offset.
     * 
     * @param tbar The tbar to read from
     * @param offset The offset within the tbar of the start of the array
     * @param len The number of elements in the array
     * @param addrAdjust An adjustment to add to the offset to get the real file
     *        position.
     * 
     * @return The array of ints read, or null if the offset, length or range
     *         is invalid.
     * 
     * @throws IOException Should dealing with the underlying stream produce one
     */
    public static int[] readShorts(TmReader tbar,
                                   int offset,
                                   int len,
                                   int addrAdjust)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }
        
        // As with readInts, zero means absent before the adjustment; the adjusted value is checked
        // again inside.
        return readShorts(tbar, offset + addrAdjust, len);
    }
    
    /**
     * Reads len shorts from offset.
     * 
     * @param tbar The tbar to read from
     * @param offset The offset within the tbar of the start of the array
     * @param len The number of elements in the array (keep in mind they are
     *        declared as shorts, they will be read as ints)
     *        
     * @return The array of unsigned shorts read as ints, or null if the
     *         offset, length or range is invalid.
     * 
     * @throws IOException Should dealing with the underlying stream produce one
     */
    public static int[] readShorts(TmReader tbar,
                                   int offset,
                                   int len)
        throws IOException
    {
        if (0 >= offset) {
            // zero or negative offsets mean there is no value
            return null;
        }

        if (0 >= len) {
        	return null;
        }
        
        if (!tbar.isValidRange(offset, len)) {
            return null;
        }
        
        tbar.setOffset(offset);

        int[] ints = new int[len];
        
        for (int ii = 0; ii < len; ii++) {
            // The unsigned shorts are held in ints, so 0xFFFF reads as 65535, not -1.
            ints[ii] = tbar.readUnsignedShort();
        }
        
        return ints;
    }
}
