/*
 * Runs SQL kept in files against one shared JDBC connection and wraps query results so that the
 * producing statement is closed along with them. The static query and update methods take a single
 * lock and open the connection from the Database settings through initializeJdbcConnection when
 * needed. They then load ui_<name>.sql from SqlPath, substitute MessageFormat parameters and
 * execute, retrying once after resetJdbcConnection if anything throws. Instances instead build a
 * driver class and URL from a database type plus connection fields, and can test that connection.
 * The string helpers convert text between ISO-8859-1-decoded form, UTF-8 and decimal character
 * entities.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Instance state describes one candidate connection for testing. Everything else is static and
 * shares ms_dbConnLock, ms_jdbcConnection, ms_connStatus and ms_sqlPath.
 */
public class JdbcHelper {
	/**
	 * Pairs a JDBC driver class name with a MessageFormat URL pattern. The constructor fills its
	 * placeholders {0} to {3} with dsn, db, server and port.
	 */
	private static class JdbcInfo {
		private JdbcInfo(String d, String u) {
			Driver = d;
			UrlFormat = u;
		}

		String Driver;
		String UrlFormat;
	}

	/**
	 * This ResultSet is what the query methods return. It keeps the Statement that produced the
	 * rows so that close releases both, and it rewrites getString for MS SQL ntext columns. RealRS
	 * is null when the executed SQL produced no result set. Only next, close, getString and the
	 * ntext checks test for that; every other method dereferences RealRS directly.
	 */
	private static class IwssResultSet implements ResultSet {
		private final Statement m_jdbcStatement; // close this statement for
													// "execute statement"

		IwssResultSet(Statement jdbcStatement, ResultSet rs) {
			m_jdbcStatement = jdbcStatement;
			RealRS = rs;
		}

		// all other ResultSet methods delegate to the wrapped result set
		@Override
		public boolean next() throws SQLException {
			// A null RealRS behaves as an empty result, so a caller's while (rs.next()) loop ends
			// at once.
			if (null == RealRS) {
				return (false);
			}
			return (RealRS.next());
		}

		private final ResultSet RealRS;

		/**
		 * querySQL and querySQLForDlp leave their statement open on success. Callers must
		 * therefore close this result set, for example through closeResultSet, or the statement
		 * stays open on the shared connection.
		 */
		public void close() throws SQLException {
			if (null != RealRS) {
				RealRS.close();
			}
			if (null != m_jdbcStatement) {
				m_jdbcStatement.close();
			}
		}

		/**
		 * Both typed getObject overloads reject every call with an SQLException instead of
		 * delegating.
		 */
		public <T> T getObject(String columnLabel, Class<T> type)
				throws SQLException {
			throw (new SQLException("Method not supported"));
		}

		public <T> T getObject(int columnIndex, Class<T> type)
				throws SQLException {
			throw (new SQLException("Method not supported"));
		}

		public boolean wasNull() throws SQLException {
			return (RealRS.wasNull());
		}

		public boolean getBoolean(int columnIndex) throws SQLException {
			return (RealRS.getBoolean(columnIndex));
		}

		public byte getByte(int columnIndex) throws SQLException {
			return (RealRS.getByte(columnIndex));
		}

		public short getShort(int columnIndex) throws SQLException {
			return (RealRS.getShort(columnIndex));
		}

		public int getInt(int columnIndex) throws SQLException {
			return (RealRS.getInt(columnIndex));
		}

		public long getLong(int columnIndex) throws SQLException {
			return (RealRS.getLong(columnIndex));
		}

		public float getFloat(int columnIndex) throws SQLException {
			return (RealRS.getFloat(columnIndex));
		}

		public double getDouble(int columnIndex) throws SQLException {
			return (RealRS.getDouble(columnIndex));
		}

		public BigDecimal getBigDecimal(int columnIndex, int scale)
				throws SQLException {
			return (RealRS.getBigDecimal(columnIndex, scale));
		}

		public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
			return (RealRS.getBigDecimal(columnIndex));
		}

		public byte[] getBytes(int columnIndex) throws SQLException {
			return (RealRS.getBytes(columnIndex));
		}

		public Date getDate(int columnIndex) throws SQLException {
			return (RealRS.getDate(columnIndex));
		}

		public Time getTime(int columnIndex) throws SQLException {
			return (RealRS.getTime(columnIndex));
		}

		public Timestamp getTimestamp(int columnIndex) throws SQLException {
			return (RealRS.getTimestamp(columnIndex));
		}

		public InputStream getAsciiStream(int columnIndex) throws SQLException {
			return (RealRS.getAsciiStream(columnIndex));
		}

		public InputStream getUnicodeStream(int columnIndex)
				throws SQLException {
			return (RealRS.getUnicodeStream(columnIndex));
		}

		public InputStream getBinaryStream(int columnIndex)
				throws SQLException {
			return (RealRS.getBinaryStream(columnIndex));
		}

		public Reader getCharacterStream(int columnIndex) throws SQLException {
			return (RealRS.getCharacterStream(columnIndex));
		}

		public Object getObject(int columnIndex) throws SQLException {
			return (RealRS.getObject(columnIndex));
		}

		public Object getObject(int i, Map map) throws SQLException {
			return (RealRS.getObject(i, map));
		}

		public Ref getRef(int i) throws SQLException {
			return (RealRS.getRef(i));
		}

		public Blob getBlob(int i) throws SQLException {
			return (RealRS.getBlob(i));
		}

		public Clob getClob(int i) throws SQLException {
			return (RealRS.getClob(i));
		}

		public Array getArray(int i) throws SQLException {
			return (RealRS.getArray(i));
		}

		public Date getDate(int columnIndex, Calendar cal) throws SQLException {
			return (RealRS.getDate(columnIndex, cal));
		}

		public Time getTime(int columnIndex, Calendar cal) throws SQLException {
			return (RealRS.getTime(columnIndex, cal));
		}

		public Timestamp getTimestamp(int columnIndex, Calendar cal)
				throws SQLException {
			return (RealRS.getTimestamp(columnIndex, cal));
		}

		public URL getURL(int columnIndex) throws SQLException {
			return (RealRS.getURL(columnIndex));
		}

		public boolean getBoolean(String columnName) throws SQLException {
			return (RealRS.getBoolean(columnName));
		}

		public byte getByte(String columnName) throws SQLException {
			return (RealRS.getByte(columnName));
		}

		public short getShort(String columnName) throws SQLException {
			return (RealRS.getShort(columnName));
		}

		public int getInt(String columnName) throws SQLException {
			return (RealRS.getInt(columnName));
		}

		public long getLong(String columnName) throws SQLException {
			return (RealRS.getLong(columnName));
		}

		public float getFloat(String columnName) throws SQLException {
			return (RealRS.getFloat(columnName));
		}

		public double getDouble(String columnName) throws SQLException {
			return (RealRS.getDouble(columnName));
		}

		public BigDecimal getBigDecimal(String columnName, int scale)
				throws SQLException {
			return (RealRS.getBigDecimal(columnName, scale));
		}

		public BigDecimal getBigDecimal(String columnName) throws SQLException {
			return (RealRS.getBigDecimal(columnName));
		}

		public byte[] getBytes(String columnName) throws SQLException {
			return (RealRS.getBytes(columnName));
		}

		public Date getDate(String columnName) throws SQLException {
			return (RealRS.getDate(columnName));
		}

		public Time getTime(String columnName) throws SQLException {
			return (RealRS.getTime(columnName));
		}

		public Timestamp getTimestamp(String columnName) throws SQLException {
			return (RealRS.getTimestamp(columnName));
		}

		public InputStream getAsciiStream(String columnName)
				throws SQLException {
			return (RealRS.getAsciiStream(columnName));
		}

		public InputStream getUnicodeStream(String columnName)
				throws SQLException {
			return (RealRS.getUnicodeStream(columnName));
		}

		public InputStream getBinaryStream(String columnName)
				throws SQLException {
			return (RealRS.getBinaryStream(columnName));
		}

		public Reader getCharacterStream(String columnName)
				throws SQLException {
			return (RealRS.getCharacterStream(columnName));
		}

		public Object getObject(String columnName) throws SQLException {
			return (RealRS.getObject(columnName));
		}

		public Object getObject(String columnName, Map map)
				throws SQLException {
			return (RealRS.getObject(columnName, map));
		}

		public Ref getRef(String columnName) throws SQLException {
			return (RealRS.getRef(columnName));
		}

		public Blob getBlob(String columnName) throws SQLException {
			return (RealRS.getBlob(columnName));
		}

		public Clob getClob(String columnName) throws SQLException {
			return (RealRS.getClob(columnName));
		}

		public Array getArray(String columnName) throws SQLException {
			return (RealRS.getArray(columnName));
		}

		public Date getDate(String columnName, Calendar cal)
				throws SQLException {
			return (RealRS.getDate(columnName, cal));
		}

		public Time getTime(String columnName, Calendar cal)
				throws SQLException {
			return (RealRS.getTime(columnName, cal));
		}

		public Timestamp getTimestamp(String columnName, Calendar cal)
				throws SQLException {
			return (RealRS.getTimestamp(columnName, cal));
		}

		public URL getURL(String columnName) throws SQLException {
			return (RealRS.getURL(columnName));
		}

		public SQLWarning getWarnings() throws SQLException {
			return (RealRS.getWarnings());
		}

		public void clearWarnings() throws SQLException {
			RealRS.clearWarnings();
		}

		public String getCursorName() throws SQLException {
			return (RealRS.getCursorName());
		}

		public ResultSetMetaData getMetaData() throws SQLException {
			return (RealRS.getMetaData());
		}

		public int findColumn(String columnName) throws SQLException {
			return (RealRS.findColumn(columnName));
		}

		public boolean isBeforeFirst() throws SQLException {
			return (RealRS.isBeforeFirst());
		}

		public boolean isAfterLast() throws SQLException {
			return (RealRS.isAfterLast());
		}

		public boolean isFirst() throws SQLException {
			return (RealRS.isFirst());
		}

		public boolean isLast() throws SQLException {
			return (RealRS.isLast());
		}

		public void beforeFirst() throws SQLException {
			RealRS.beforeFirst();
		}

		public void afterLast() throws SQLException {
			RealRS.afterLast();
		}

		public boolean first() throws SQLException {
			return (RealRS.first());
		}

		public boolean last() throws SQLException {
			return (RealRS.last());
		}

		public int getRow() throws SQLException {
			return (RealRS.getRow());
		}

		public boolean absolute(int row) throws SQLException {
			return (RealRS.absolute(row));
		}

		public boolean relative(int rows) throws SQLException {
			return (RealRS.relative(rows));
		}

		public boolean previous() throws SQLException {
			return (RealRS.previous());
		}

		public void setFetchDirection(int direction) throws SQLException {
			RealRS.setFetchDirection(direction);
		}

		public int getFetchDirection() throws SQLException {
			return (RealRS.getFetchDirection());
		}

		public void setFetchSize(int rows) throws SQLException {
			RealRS.setFetchSize(rows);
		}

		public int getFetchSize() throws SQLException {
			return (RealRS.getFetchSize());
		}

		public int getType() throws SQLException {
			return (RealRS.getType());
		}

		public int getConcurrency() throws SQLException {
			return (RealRS.getConcurrency());
		}

		public boolean rowUpdated() throws SQLException {
			return (RealRS.rowUpdated());
		}

		public boolean rowInserted() throws SQLException {
			return (RealRS.rowInserted());
		}

		public boolean rowDeleted() throws SQLException {
			return (RealRS.rowDeleted());
		}

		public boolean isClosed() throws SQLException {
			return (RealRS.isClosed());
		}

		public int getHoldability() throws SQLException {
			return (RealRS.getHoldability());
		}

		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return (RealRS.isWrapperFor(iface));
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			return (RealRS.unwrap(iface));
		}

		public RowId getRowId(int columnIndex) throws SQLException {
			return (RealRS.getRowId(columnIndex));
		}

		public RowId getRowId(String columnLabel) throws SQLException {
			return (RealRS.getRowId(columnLabel));
		}

		public void updateRowId(int columnIndex, RowId x) throws SQLException {
			RealRS.updateRowId(columnIndex, x);
		}

		public void updateRowId(String columnLabel, RowId x)
				throws SQLException {
			RealRS.updateRowId(columnLabel, x);
		}

		public void updateAsciiStream(int columnIndex, InputStream inputStream)
				throws SQLException {
			RealRS.updateAsciiStream(columnIndex, inputStream);
		}

		public void updateAsciiStream(int columnIndex, InputStream inputStream,
				long length) throws SQLException {
			RealRS.updateAsciiStream(columnIndex, inputStream, length);
		}

		public void updateAsciiStream(String columnLabel,
				InputStream inputStream) throws SQLException {
			RealRS.updateAsciiStream(columnLabel, inputStream);
		}

		public void updateAsciiStream(String columnLabel,
				InputStream inputStream, long length) throws SQLException {
			RealRS.updateAsciiStream(columnLabel, inputStream, length);
		}

		public void updateBinaryStream(int columnIndex, InputStream x)
				throws SQLException {
			RealRS.updateBinaryStream(columnIndex, x);
		}

		public void updateBinaryStream(String columnLabel, InputStream x)
				throws SQLException {
			RealRS.updateBinaryStream(columnLabel, x);
		}

		public void updateBinaryStream(int columnIndex,
				java.io.InputStream inputStream, long length)
				throws SQLException {
			RealRS.updateBinaryStream(columnIndex, inputStream, length);
		}

		public void updateBinaryStream(String columnLabel,
				java.io.InputStream inputStream, long length)
				throws SQLException {
			RealRS.updateBinaryStream(columnLabel, inputStream, length);
		}

		public void updateNCharacterStream(int columnIndex, Reader reader)
				throws SQLException {
			RealRS.updateNCharacterStream(columnIndex, reader);
		}

		public void updateNCharacterStream(int columnIndex, Reader reader,
				long length) throws SQLException {
			RealRS.updateNCharacterStream(columnIndex, reader, length);
		}

		public void updateNCharacterStream(String columnLabel, Reader reader)
				throws SQLException {
			RealRS.updateNCharacterStream(columnLabel, reader);
		}

		public void updateNCharacterStream(String columnLabel, Reader reader,
				long length) throws SQLException {
			RealRS.updateNCharacterStream(columnLabel, reader, length);
		}

		public void updateCharacterStream(int columnIndex, Reader reader)
				throws SQLException {
			RealRS.updateCharacterStream(columnIndex, reader);
		}

		public void updateCharacterStream(int columnIndex, Reader reader,
				long length) throws SQLException {
			RealRS.updateCharacterStream(columnIndex, reader, length);
		}

		public void updateCharacterStream(String columnLabel, Reader reader)
				throws SQLException {
			RealRS.updateCharacterStream(columnLabel, reader);
		}

		public void updateCharacterStream(String columnLabel, Reader reader,
				long length) throws SQLException {
			RealRS.updateCharacterStream(columnLabel, reader, length);
		}

		public void updateBlob(int columnIndex, InputStream inputStream)
				throws SQLException {
			RealRS.updateBlob(columnIndex, inputStream);
		}

		public void updateBlob(int columnIndex, InputStream inputStream,
				long length) throws SQLException {
			RealRS.updateBlob(columnIndex, inputStream, length);
		}

		public void updateBlob(String columnLabel, InputStream inputStream)
				throws SQLException {
			RealRS.updateBlob(columnLabel, inputStream);
		}

		public void updateBlob(String columnLabel, InputStream inputStream,
				long length) throws SQLException {
			RealRS.updateBlob(columnLabel, inputStream, length);
		}

		public void updateClob(int columnIndex, Reader reader)
				throws SQLException {
			RealRS.updateClob(columnIndex, reader);
		}

		public void updateClob(int columnIndex, Reader reader, long length)
				throws SQLException {
			RealRS.updateClob(columnIndex, reader, length);
		}

		public void updateClob(String columnLabel, Reader reader)
				throws SQLException {
			RealRS.updateClob(columnLabel, reader);
		}

		public void updateClob(String columnLabel, Reader reader, long length)
				throws SQLException {
			RealRS.updateClob(columnLabel, reader, length);
		}

		public void updateNClob(int columnIndex, NClob nClob)
				throws SQLException {
			RealRS.updateNClob(columnIndex, nClob);
		}

		public void updateNClob(String columnLabel, NClob nClob)
				throws SQLException {
			RealRS.updateNClob(columnLabel, nClob);
		}

		public void updateNClob(int columnIndex, Reader reader)
				throws SQLException {
			RealRS.updateNClob(columnIndex, reader);
		}

		public void updateNClob(int columnIndex, Reader reader, long length)
				throws SQLException {
			RealRS.updateNClob(columnIndex, reader, length);
		}

		public void updateNClob(String columnLabel, Reader reader)
				throws SQLException {
			RealRS.updateNClob(columnLabel, reader);
		}

		public void updateNClob(String columnLabel, Reader reader, long length)
				throws SQLException {
			RealRS.updateNClob(columnLabel, reader, length);
		}

		public Reader getNCharacterStream(String columnLabel)
				throws SQLException {
			return (RealRS.getNCharacterStream(columnLabel));
		}

		public Reader getNCharacterStream(int columnIndex) throws SQLException {
			return (RealRS.getNCharacterStream(columnIndex));
		}

		public void updateNString(int columnIndex, String nString)
				throws SQLException {
			RealRS.updateNString(columnIndex, nString);
		}

		public void updateNString(String columnLabel, String nString)
				throws SQLException {
			RealRS.updateNString(columnLabel, nString);
		}

		public String getNString(String columnLabel) throws SQLException {
			return (RealRS.getNString(columnLabel));
		}

		public String getNString(int columnIndex) throws SQLException {
			return (RealRS.getNString(columnIndex));
		}

		public NClob getNClob(String columnLabel) throws SQLException {
			return (RealRS.getNClob(columnLabel));
		}

		public NClob getNClob(int columnIndex) throws SQLException {
			return (RealRS.getNClob(columnIndex));
		}

		public void updateSQLXML(int columnIndex, SQLXML xmlObject)
				throws SQLException {
			RealRS.updateSQLXML(columnIndex, xmlObject);
		}

		public void updateSQLXML(String columnLabel, SQLXML xmlObject)
				throws SQLException {
			RealRS.updateSQLXML(columnLabel, xmlObject);
		}

		public SQLXML getSQLXML(int columnIndex) throws SQLException {
			return (RealRS.getSQLXML(columnIndex));
		}

		public SQLXML getSQLXML(String columnLabel) throws SQLException {
			return (RealRS.getSQLXML(columnLabel));
		}

		public void updateNull(int columnIndex) throws SQLException {
			RealRS.updateNull(columnIndex);
		}

		public void updateBoolean(int columnIndex, boolean x)
				throws SQLException {
			RealRS.updateBoolean(columnIndex, x);
		}

		public void updateByte(int columnIndex, byte x) throws SQLException {
			RealRS.updateByte(columnIndex, x);
		}

		public void updateShort(int columnIndex, short x) throws SQLException {
			RealRS.updateShort(columnIndex, x);
		}

		public void updateInt(int columnIndex, int x) throws SQLException {
			RealRS.updateInt(columnIndex, x);
		}

		public void updateLong(int columnIndex, long x) throws SQLException {
			RealRS.updateLong(columnIndex, x);
		}

		public void updateFloat(int columnIndex, float x) throws SQLException {
			RealRS.updateFloat(columnIndex, x);
		}

		public void updateDouble(int columnIndex, double x) throws SQLException {
			RealRS.updateDouble(columnIndex, x);
		}

		public void updateBigDecimal(int columnIndex, BigDecimal x)
				throws SQLException {
			RealRS.updateBigDecimal(columnIndex, x);
		}

		public void updateString(int columnIndex, String x) throws SQLException {
			RealRS.updateString(columnIndex, x);
		}

		public void updateBytes(int columnIndex, byte x[]) throws SQLException {
			RealRS.updateBytes(columnIndex, x);
		}

		public void updateDate(int columnIndex, Date x) throws SQLException {
			RealRS.updateDate(columnIndex, x);
		}

		public void updateTime(int columnIndex, Time x) throws SQLException {
			RealRS.updateTime(columnIndex, x);
		}

		public void updateTimestamp(int columnIndex, Timestamp x)
				throws SQLException {
			RealRS.updateTimestamp(columnIndex, x);
		}

		public void updateAsciiStream(int columnIndex, InputStream x, int length)
				throws SQLException {
			RealRS.updateAsciiStream(columnIndex, x, length);
		}

		public void updateBinaryStream(int columnIndex, InputStream x,
				int length) throws SQLException {
			RealRS.updateBinaryStream(columnIndex, x, length);
		}

		public void updateCharacterStream(int columnIndex, Reader x, int length)
				throws SQLException {
			RealRS.updateCharacterStream(columnIndex, x, length);
		}

		public void updateObject(int columnIndex, Object x, int scale)
				throws SQLException {
			RealRS.updateObject(columnIndex, x, scale);
		}

		public void updateObject(int columnIndex, Object x) throws SQLException {
			RealRS.updateObject(columnIndex, x);
		}

		public void updateRef(int columnIndex, Ref x) throws SQLException {
			RealRS.updateRef(columnIndex, x);
		}

		public void updateBlob(int columnIndex, Blob x) throws SQLException {
			RealRS.updateBlob(columnIndex, x);
		}

		public void updateClob(int columnIndex, Clob x) throws SQLException {
			RealRS.updateClob(columnIndex, x);
		}

		public void updateArray(int columnIndex, Array x) throws SQLException {
			RealRS.updateArray(columnIndex, x);
		}

		public void updateNull(String columnName) throws SQLException {
			RealRS.updateNull(columnName);
		}

		public void updateBoolean(String columnName, boolean x)
				throws SQLException {
			RealRS.updateBoolean(columnName, x);
		}

		public void updateByte(String columnName, byte x) throws SQLException {
			RealRS.updateByte(columnName, x);
		}

		public void updateShort(String columnName, short x) throws SQLException {
			RealRS.updateShort(columnName, x);
		}

		public void updateInt(String columnName, int x) throws SQLException {
			RealRS.updateInt(columnName, x);
		}

		public void updateLong(String columnName, long x) throws SQLException {
			RealRS.updateLong(columnName, x);
		}

		public void updateFloat(String columnName, float x) throws SQLException {
			RealRS.updateFloat(columnName, x);
		}

		public void updateDouble(String columnName, double x)
				throws SQLException {
			RealRS.updateDouble(columnName, x);
		}

		public void updateBigDecimal(String columnName, BigDecimal x)
				throws SQLException {
			RealRS.updateBigDecimal(columnName, x);
		}

		public void updateString(String columnName, String x)
				throws SQLException {
			RealRS.updateString(columnName, x);
		}

		public void updateBytes(String columnName, byte x[]) throws SQLException {
			RealRS.updateBytes(columnName, x);
		}

		public void updateDate(String columnName, Date x) throws SQLException {
			RealRS.updateDate(columnName, x);
		}

		public void updateTime(String columnName, Time x) throws SQLException {
			RealRS.updateTime(columnName, x);
		}

		public void updateTimestamp(String columnName, Timestamp x)
				throws SQLException {
			RealRS.updateTimestamp(columnName, x);
		}

		public void updateAsciiStream(String columnName, InputStream x,
				int length) throws SQLException {
			RealRS.updateAsciiStream(columnName, x, length);
		}

		public void updateBinaryStream(String columnName, InputStream x,
				int length) throws SQLException {
			RealRS.updateBinaryStream(columnName, x, length);
		}

		public void updateCharacterStream(String columnName, Reader reader,
				int length) throws SQLException {
			RealRS.updateCharacterStream(columnName, reader, length);
		}

		public void updateObject(String columnName, Object x, int scale)
				throws SQLException {
			RealRS.updateObject(columnName, x, scale);
		}

		public void updateObject(String columnName, Object x)
				throws SQLException {
			RealRS.updateObject(columnName, x);
		}

		public void updateRef(String columnName, Ref x) throws SQLException {
			RealRS.updateRef(columnName, x);
		}

		public void updateBlob(String columnName, Blob x) throws SQLException {
			RealRS.updateBlob(columnName, x);
		}

		public void updateClob(String columnName, Clob x) throws SQLException {
			RealRS.updateClob(columnName, x);
		}

		public void updateArray(String columnName, Array x) throws SQLException {
			RealRS.updateArray(columnName, x);
		}

		public void insertRow() throws SQLException {
			RealRS.insertRow();
		}

		public void updateRow() throws SQLException {
			RealRS.updateRow();
		}

		public void deleteRow() throws SQLException {
			RealRS.deleteRow();
		}

		public void refreshRow() throws SQLException {
			RealRS.refreshRow();
		}

		public void cancelRowUpdates() throws SQLException {
			RealRS.cancelRowUpdates();
		}

		public void moveToInsertRow() throws SQLException {
			RealRS.moveToInsertRow();
		}

		public void moveToCurrentRow() throws SQLException {
			RealRS.moveToCurrentRow();
		}

		public Statement getStatement() throws SQLException {
			return (RealRS.getStatement());
		}

		/**
		 * Decodes the raw column bytes as UTF-16LE, two bytes per code unit: the bytes 0x41 0x00
		 * 0x42 0x00 give "AB". Null bytes give null. Every Java platform must support UTF-16LE, so
		 * the catch branch, which would return "", is not expected to run.
		 */
		private String convertFromNtextToString(byte[] b) {
			if (null == b) {
				return (null);
			}
			String s = "";
			try {
				s = new String(b, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}

		/**
		 * The type code and the type name must both match for isMssqlNtext to treat a column as
		 * ntext.
		 */
		public final static int MSSQL_TYPE_NTEXT = -10;
		public final static int MSSQL_TYPE_NVARCHAR = -9;
		public final static String MSSQL_TYPENAME_NTEXT = "ntext";

		/**
		 * Reads the column type from the metadata and reports ntext only when both the numeric
		 * type and the type name agree. Any metadata failure is printed and answered with false,
		 * so getString falls back to the driver's own string conversion.
		 */
		private boolean isMssqlNtext(int columnIndex) {
			if (null == RealRS) {
				return (false);
			}
			try {
				ResultSetMetaData md = RealRS.getMetaData();
				return (MSSQL_TYPE_NTEXT == md.getColumnType(columnIndex) && MSSQL_TYPENAME_NTEXT
						.equals(md.getColumnTypeName(columnIndex)));
			} catch (SQLException e) {
				e.printStackTrace();
				return (false);
			}
		}

		/**
		 * Resolves the label to an index with findColumn. An unknown label yields false here,
		 * which leaves the lookup by name in getString to the driver.
		 */
		private boolean isMssqlNtext(String columnName) {
			if (null == RealRS) {
				return (false);
			}
			int column;
			try {
				column = RealRS.findColumn(columnName);
			} catch (SQLException e) {
				e.printStackTrace();
				return (false);
			}
			return (isMssqlNtext(column));
		}

		/**
		 * For ntext columns the bytes are fetched and decoded by convertFromNtextToString instead
		 * of being taken from RealRS.getString. Every other column goes straight to the driver. A
		 * null RealRS gives "" here, not null.
		 */
		public String getString(int columnIndex) throws SQLException {
			if (null == RealRS) {
				return ("");
			}
			return (isMssqlNtext(columnIndex) ? convertFromNtextToString(RealRS
					.getBytes(columnIndex)) : RealRS.getString(columnIndex));
		}

		/**
		 * Applies the same rule as the index form, after finding the column by its label.
		 */
		public String getString(String columnName) throws SQLException {
			if (null == RealRS) {
				return ("");
			}
			return (isMssqlNtext(columnName) ? convertFromNtextToString(RealRS
					.getBytes(columnName)) : RealRS.getString(columnName));
		}

	}

	/**
	 * Built once at class load by initializeDriverTable. The constructor looks types up by exact
	 * key, so a name not listed here leaves the instance unconfigured.
	 */
	private static final Hashtable DRIVER_TABLE = initializeDriverTable();
	/**
	 * These are the values of ms_connStatus. BAD is set at the start of each connection attempt
	 * and stays if the attempt throws. initializeJdbcConnection skips work only on INITIALIZED, so
	 * both UNINITIALIZED and BAD make the next call try again.
	 */
	public static final int UNINITIALIZED = 0;
	public static final int INITIALIZED = 1;
	public static final int BAD = -1;

	private static Hashtable initializeDriverTable() {
		Hashtable driverTable = new Hashtable();
		// In each URL pattern {0} is dsn, {1} db, {2} server and {3} port. The ODBC entry uses
		// only the dsn.
		driverTable.put("Postgre SQL", new JdbcInfo("org.postgresql.Driver",
				"jdbc:postgresql://{2}:{3}/{1}"));
		driverTable
				.put("MS SQL",
						new JdbcInfo(
								"com.microsoft.jdbc.sqlserver.SQLServerDriver",
								"jdbc:microsoft:sqlserver://{2}:{3};DatabaseName={1}"));
		driverTable.put("Oracle", new JdbcInfo("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@{2}:{3}:{1}"));
		driverTable.put("ODBC bridge", new JdbcInfo(
				"sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:{0}"));
		return (driverTable);
	}

	// configuration parameter
	private String m_driver;
	/**
	 * Set only by the constructor. All four stay null if the type was unknown.
	 */
	private String m_url;
	private String m_user;
	private String m_password;

	public JdbcHelper(String type, String dsn, String db, String server,
			String port, String user, String password) {
		JdbcInfo info = (JdbcInfo) DRIVER_TABLE.get(type);
		if (null == info) {
			return;
		}
		m_driver = info.Driver;
		Object[] param = { dsn, db, server, port };
		// port is a String, so MessageFormat inserts it verbatim. An Integer 5432 would instead be
		// formatted with locale grouping, as 5,432.
		m_url = MessageFormat.format(info.UrlFormat, param);
		m_user = user;
		m_password = password;
	}

	/**
	 * Both getters return null when the constructor was given an unknown type.
	 */
	public String getDriver() {
		return (m_driver);
	}

	public String getUrl() {
		return (m_url);
	}

	/**
	 * Returns the table's live key view rather than a copy; these are exactly the names the
	 * constructor accepts.
	 */
	public static Collection getDBTypeList() {
		return (DRIVER_TABLE.keySet());
	}

	/**
	 * Checks this instance's settings over a fresh connection, separate from the shared one. It
	 * loads the driver class, connects, runs ui_Test.sql from the configured SqlPath, then closes
	 * both. Failures reach the caller as exceptions; an instance built from an unknown type has a
	 * null driver name and fails at Class.forName.
	 */
	public void testJdbcConnection() throws ClassNotFoundException,
			SQLException, IOException, ParserConfigurationException,
			SAXException {
		Class.forName(m_driver);
		Connection conn;
		// The lock is held because ms_sqlPath is shared with the static query and update methods,
		// and this method rewrites it.
		synchronized (ms_dbConnLock) {
			conn = DriverManager.getConnection(m_url, m_user, m_password);
			Statement st = conn.createStatement();
			// Reloads SqlPath from the settings each time, so the test uses the current location
			// even before the shared connection has been opened.
			ms_sqlPath = IWSSInfo.GetKeyValue("Database", "SqlPath");
			String sql = getSQLfromFile(ms_sqlPath, "Test");
			// The test SQL's result is ignored. Reaching the next line without an exception is
			// what counts as success.
			st.execute(sql);
			closeStatement(st);
			// A failure while closing is only printed, so a successful execute still counts as a
			// passed test.
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/***** JDBC Helper *****/
	// shared connection state
	private final static Object ms_dbConnLock = new Object();
	/**
	 * ms_connStatus, ms_jdbcConnection, ms_dbType and ms_sqlPath are read and written only inside
	 * synchronized (ms_dbConnLock) blocks.
	 */
	private static int ms_connStatus = UNINITIALIZED;
	private static String ms_dbType;
	private static Connection ms_jdbcConnection;
	/**
	 * Directory holding the ui_*.sql files. initializeJdbcConnection and testJdbcConnection set
	 * it, and every query and update reads it.
	 */
	private static String ms_sqlPath;

	/*
	 * opens the shared JDBC connection from the "Database" settings unless it
	 * is already initialized
	 */
	private static void initializeJdbcConnection() {
		// The static query and update methods already hold this lock when they call here. Java
		// monitors are reentrant, so the nested synchronized block does not block.
		synchronized (ms_dbConnLock) {
			if (INITIALIZED == ms_connStatus) {
				return;
			}
			String driver = null;
			try {
				// Marked BAD before any step that can throw, so every caught failure leaves the
				// status BAD. ms_jdbcConnection then keeps its previous value, which is null after
				// a reset or at first use.
				ms_connStatus = BAD;
				String user = IWSSInfo.GetKeyValue("Database", "User");
				String password = IWSSInfo.GetKeyValue("Database",
						"Password");
				// A stored non-empty password is passed through IWSSJNI.DecryptPasswd before use.
				// A missing or empty one becomes "", so getConnection never receives null for it.
				if (null != password && password.length() > 0) {
					password = IWSSJNI.DecryptPasswd(password);
				} else {
					password = "";
				}
				String url = IWSSInfo.GetKeyValue("Database", "JdbcUrl");
				driver = IWSSInfo.GetKeyValue("Database", "JdbcDriver");
				ms_dbType = IWSSInfo.GetKeyValue("Database", "JdbcDBType");
				// ms_sqlPath is refreshed on each connection attempt, so a changed SqlPath takes
				// effect after the next reset.
				ms_sqlPath = IWSSInfo.GetKeyValue("Database", "SqlPath");
				/* debug */
				IWSSUtil.UI_out_println("Connect to " + url + " via " + driver);
				/* debug */
				Class.forName(driver);
				ms_jdbcConnection = DriverManager.getConnection(url, user, password);
				// Only a successful connect reaches this assignment.
				ms_connStatus = INITIALIZED;
			} catch (ClassNotFoundException e) {
				IWSSUtil.UI_out_println("Class " + driver + " not found");
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * resets the JDBC connection, e.g. when a SQL statement cannot be executed
	 */
	public static void resetJdbcConnection() {
		// Closing errors are ignored because the connection is discarded either way. Clearing the
		// reference and the status makes the next initializeJdbcConnection open a new one.
		synchronized (ms_dbConnLock) {
			if (null != ms_jdbcConnection) {
				try {
					ms_jdbcConnection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ms_jdbcConnection = null;
			}
			ms_connStatus = UNINITIALIZED;
		}
	}

	/**
	 * Reads sqlPath/ui_<sql_file>.sql, so "Test" maps to ui_Test.sql. The file is read in
	 * 1024-byte chunks, each decoded with the platform default charset and appended. Returns null
	 * if the file cannot be opened or read; a file that exists but is empty gives "".
	 */
	private static String getSQLfromFile(String sqlPath, String sql_file) {
		byte[] buffer = new byte[1024];
		String sql = "";
		try {
			FileInputStream fin = new FileInputStream(sqlPath + File.separator
					+ "ui_" + sql_file + ".sql");
			// The loop ends when available() reports no more bytes. The read result is also
			// checked, so end of stream ends it too.
			while (0 < fin.available()) {
				int read_bytes = fin.read(buffer);
				if (read_bytes < 0) {
					break;
				}
				sql += new String(buffer, 0, read_bytes);
			}
			fin.close();
			return (sql);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (null);
	}

	/**
	 * True for code units 0x80 through 0x1FFF. For example, é (0xE9) and Greek α (0x3B1) qualify,
	 * while ASCII and anything from 0x2000 up, including 日 (0x65E5), do not.
	 */
	private static boolean isLatin(char c) {
		return c >= (char) 0x0080 && c < (char) 0x2000;
	}

	/**
	 * Same as the two-argument form with entity encoding switched on.
	 */
	public static String Convert8859String(String inputstr) {
		return Convert8859String(inputstr, true);
	}

	// re-decodes the ISO-8859-1 bytes as UTF-8 and optionally encodes
	// characters in the isLatin range as numeric entities
	public static String Convert8859String(String inputstr, boolean encodeLatin) {
		// A null input gives "". getBytes("ISO-8859-1") turns each char up to 0xFF back into one
		// byte and any higher char into '?'. Those bytes are then decoded as UTF-8, so the two
		// chars Ã (0xC3) and © (0xA9) become the single é (0xE9).
		String returnstr = "";
		if (inputstr == null)
			return returnstr;

		try {
			// The first pass only decides whether any isLatin character is present, so strings
			// without one are returned without building a new buffer.
			boolean has_latin = false;
			returnstr = new String(inputstr.getBytes("ISO-8859-1"), "UTF-8");
			for (int i = 0; i < returnstr.length(); i++) {
				returnstr.charAt(i);
				if (isLatin(returnstr.charAt(i))) {
					has_latin = true;
					break;
				}
			}
			if (!has_latin || !encodeLatin)
				return returnstr;
			// With encoding on, each isLatin character becomes a decimal entity and all others are
			// kept. For example, é becomes &#233;, while a and 日 stay as they are.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < returnstr.length(); i++) {
				char c = returnstr.charAt(i);
				if (isLatin(c))
					sb.append("&#" + Integer.toString(c) + ";");
				else
					sb.append(c);

			}
			return sb.toString();

		} catch (UnsupportedEncodingException e) {
			returnstr = "";
		}
		return returnstr;
	}

	/**
	 * Replaces decimal entities outside the isLatin range with their character and leaves entities
	 * inside that range as text: "&#233;&#26085;" gives "&#233;日". Integer.parseInt throws
	 * NumberFormatException for digit runs beyond int range. The char cast keeps only the low 16
	 * bits, so &#65601; becomes A.
	 */
	public static String unescapeUnicode(String escaped) {
		Pattern p = Pattern.compile("&#(\\d+);");
		Matcher m = p.matcher(escaped);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			char c = (char) Integer.parseInt(m.group(1));
			if (isLatin(c)) {
				// The matched text contains only &, #, digits and ;, so it can be passed as a
				// replacement without quoting.
				m.appendReplacement(sb, m.group());
			} else {
				// quoteReplacement stops a decoded $ (&#36;) or backslash (&#92;) from being read
				// as a group reference or escape by appendReplacement.
				m.appendReplacement(sb, Matcher.quoteReplacement(Character.toString(c)));
			}

		}
		// Copies the text after the last entity, or the whole string when nothing matched.
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Turns every char above 0x7F into a decimal entity, one per UTF-16 code unit: é gives &#233;,
	 * and a character outside the BMP gives two entities, one per surrogate. unescapeUnicode turns
	 * the surrogate entities back into the pair but leaves entities in the isLatin range escaped.
	 * ASCII is copied unchanged, and a null argument throws NullPointerException.
	 */
	public static String escapeUnicode(String unescaped) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < unescaped.length(); i++) {
			char c = unescaped.charAt(i);
			if (c > 0x7F)
				sb.append("&#" + Integer.toString(c) + ";");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Runs one query under the shared lock: it ensures the connection, loads and formats the SQL,
	 * then makes up to two attempts. Any exception closes that attempt's statement and resets and
	 * reopens the connection before the second try; this includes the NullPointerException from a
	 * connection that failed to open. On success the statement passes to IwssResultSet; after two
	 * failures the method returns null.
	 */
	private static ResultSet querySQL(String sqlFile, Object[] param) {
		synchronized (ms_dbConnLock) {
			initializeJdbcConnection();
			String sql = getSQLfromFile(ms_sqlPath, sqlFile);
			// A null param array, used by query(sql_file), skips MessageFormat entirely, so the
			// SQL file text is sent exactly as read.
			if (null != param) {
				sql = formatSQL(sql, param);
			}
			/* debug */
			IWSSUtil.UI_err_println("%%%%%%%% Issued querying SQL is : " + sql);
			/* debug */
			Statement jdbcStatement;
			jdbcStatement = null;
			for (int i = 0; i < 2; i++) {
				try {
					jdbcStatement = ms_jdbcConnection.createStatement();
					jdbcStatement.execute(sql);
					// getResultSet is null when the SQL produced an update count instead of rows.
					// The wrapper then acts as an empty result.
					return (new IwssResultSet(jdbcStatement, jdbcStatement
							.getResultSet()));
				} catch (Exception e) {
					e.printStackTrace();
					closeStatement(jdbcStatement);
					jdbcStatement = null;
					resetJdbcConnection();
					initializeJdbcConnection();
				}
			}
			return (null);
		}
	}

	/**
	 * Converts each parameter for MessageFormat and stores it back into the passed array, so the
	 * caller's array holds the converted strings afterward. Strings have each ' doubled, as SQL
	 * string literals need: O'Neil becomes O''Neil. Other values become their toString text, so an
	 * Integer 12345 is inserted as 12345, not MessageFormat's grouped 12,345. A null parameter
	 * throws NullPointerException here, outside the retry loop.
	 */
	private static String formatSQL(String fmt, Object[] param) {
		for (int i = 0; i < param.length; ++i) {
			if (param[i] instanceof String) {
				String str = (String) param[i];
				param[i] = str.replaceAll("'", "''");
			} else {
				param[i] = param[i].toString();
			}
		}
		// The SQL text serves as the MessageFormat pattern, where a single quote starts quoted
		// literal text. A quote meant for the SQL must therefore be written as two quotes in the
		// .sql file, and a placeholder between single quotes is not substituted.
		return ((MessageFormat.format(fmt, param)));
	}

	/**
	 * The query overloads only pack their arguments, in order, as {0}, {1} and so on for querySQL.
	 */
	public static ResultSet query(String sql_file) {
		return (querySQL(sql_file, null));
	}

	public static ResultSet query(String sql_file, Object param1) {
		Object[] param = { param1 };
		return (querySQL(sql_file, param));
	}

	public static ResultSet query(String sql_file, Object param1, Object param2) {
		Object[] param = { param1, param2 };
		return (querySQL(sql_file, param));
	}

	public static ResultSet query(String sql_file, Object param1, Object param2, Object param3) {
		Object[] param = { param1, param2, param3 };
		return (querySQL(sql_file, param));
	}

	public static ResultSet query(String sql_file, Object param1, Object param2,
				Object param3, Object param4) {
		Object[] param = { param1, param2, param3, param4 };
		return (querySQL(sql_file, param));
	}

	/**
	 * Uses the same connection handling, file loading, formatting and two-attempt retry as
	 * querySQL, but closes the statement here and returns the update count. It returns -1 both
	 * after two failures and when getUpdateCount reports rows or no count, so the value alone
	 * cannot tell these cases apart.
	 */
	public static int updateSQL(String sqlFile, Object[] param) {
		synchronized (ms_dbConnLock) {
			initializeJdbcConnection();
			String sql = getSQLfromFile(ms_sqlPath, sqlFile);
			if (null != param) {
				sql = formatSQL(sql, param);
			}
			/* debug */
			IWSSUtil.UI_err_println("%%%%%%%% Issued updating SQL is : " + sql);
			/* debug */
			Statement jdbcStatement;
			jdbcStatement = null;
			for (int i = 0; i < 2; i++) {
				try {
					jdbcStatement = ms_jdbcConnection.createStatement();
					jdbcStatement.execute(sql);
					// Read before closeStatement because the count belongs to the statement.
					int count = jdbcStatement.getUpdateCount();
					closeStatement(jdbcStatement);
					return (count);
				} catch (Exception e) {
					e.printStackTrace();
					closeStatement(jdbcStatement);
					jdbcStatement = null;
					resetJdbcConnection();
					initializeJdbcConnection();
				}
			}
			return (-1);
		}
	}

	/**
	 * The update overloads pack one to seven arguments as {0} upward for updateSQL.
	 * update(sql_file) passes null, so its SQL is sent without MessageFormat processing.
	 */
	public static int update(String sql_file) {
		return (updateSQL(sql_file, null));
	}

	public static int update(String sql_file, Object param1) {
		Object[] param = { param1 };
		return (updateSQL(sql_file, param));
	}

	public static int update(String sql_file, Object param1, Object param2) {
		Object[] param = { param1, param2 };
		return (updateSQL(sql_file, param));
	}

	public static int update(String sql_file, Object param1, Object param2, Object param3) {
		Object[] param = { param1, param2, param3 };
		return (updateSQL(sql_file, param));
	}

	public static int update(String sql_file, Object param1, Object param2,
			Object param3, Object param4) {
		Object[] param = { param1, param2, param3, param4 };
		return (updateSQL(sql_file, param));
	}

	public static int update(String sql_file, Object param1, Object param2,
			Object param3, Object param4, Object param5) {
		Object[] param = { param1, param2, param3, param4, param5 };
		return (updateSQL(sql_file, param));
	}

	public static int update(String sql_file, Object param1, Object param2,
			Object param3, Object param4, Object param5, Object param6) {
		Object[] param = { param1, param2, param3, param4, param5, param6 };
		return (updateSQL(sql_file, param));
	}

	public static int update(String sql_file, Object param1, Object param2,
			Object param3, Object param4, Object param5, Object param6, Object param7) {
		Object[] param = { param1,param2,param3,param4,param5,param6,param7};
		return (updateSQL(sql_file, param));
	}

	/**
	 * A null-tolerant close that discards any exception, so it can run in cleanup paths, including
	 * on a statement that failed mid-execute.
	 */
	public static void closeStatement(Statement jdbcStatement) {
		if (null == jdbcStatement) {
			return;
		}
		try {
			jdbcStatement.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The same helper for result sets; on an IwssResultSet, closing also closes the owned
	 * statement.
	 */
	public static void closeResultSet(ResultSet result) {
		if (null == result) {
			return;
		}
		try {
			result.close();
		} catch (Exception e) {
		}
	}

	/* for updating or querying with regard to DLP; string parameters are quoted */
	public static ResultSet queryForDlp(String sql_file, Object param1) {
		// Only a one-parameter DLP query form exists, and its argument becomes {0}.
		Object[] param = { param1 };
		return (querySQLForDlp(sql_file, param));
	}

	/**
	 * Identical to querySQL except that formatSQLForDlp quotes string parameters. Its SQL files
	 * can therefore write a bare {0} where querySQL's would have to supply the quotes themselves.
	 */
	private static ResultSet querySQLForDlp(String sqlFile, Object[] param) {
		synchronized (ms_dbConnLock) {
			initializeJdbcConnection();
			String sql = getSQLfromFile(ms_sqlPath, sqlFile);
			if (null != param) {
				sql = formatSQLForDlp(sql, param);
			}
			/* debug */
			IWSSUtil.UI_err_println("%%%%%%%% Issued querying SQL is : " + sql);
			/* debug */
			Statement jdbcStatement;
			jdbcStatement = null;
			for (int i = 0; i < 2; i++) {
				try {
					jdbcStatement = ms_jdbcConnection.createStatement();
					jdbcStatement.execute(sql);
					return (new IwssResultSet(jdbcStatement, jdbcStatement
							.getResultSet()));
				} catch (Exception e) {
					e.printStackTrace();
					closeStatement(jdbcStatement);
					jdbcStatement = null;
					resetJdbcConnection();
					initializeJdbcConnection();
				}
			}
			return (null);
		}
	}

	/**
	 * Works like formatSQL and also overwrites the array, but wraps each string in single quotes
	 * after doubling its quotes: O'Neil becomes 'O''Neil', a complete SQL literal. Non-strings,
	 * such as an Integer 42, are inserted unquoted as 42.
	 */
	private static String formatSQLForDlp(String fmt, Object[] param) {
		for (int i = 0; i < param.length; ++i) {
			if (param[i] instanceof String) {
				String str = (String) param[i];
				str = str.replaceAll("'", "''");
				str = "'" + str + "'";
				param[i] = str;
			} else {
				param[i] = param[i].toString();
			}
		}
		return ((MessageFormat.format(fmt, param)));
	}

	/**
	 * The DLP update forms take one, four or five parameters and pass them in order to
	 * updateSQLForDlp.
	 */
	public static int updateForDlp(String sql_file, Object param1, Object param2,
			Object param3, Object param4, Object param5) {
		Object[] param = { param1, param2, param3, param4, param5 };
		return (updateSQLForDlp(sql_file, param));
	}

	public static int updateForDlp(String sql_file, Object param1, Object param2,
			Object param3,Object param4) {
		Object[] param = { param1, param2, param3, param4 };
		return (updateSQLForDlp(sql_file, param));
	}
	public static int updateForDlp(String sql_file, Object param1) {
		Object[] param = { param1 };
		return (updateSQLForDlp(sql_file, param));
	}
	/**
	 * Follows updateSQL step for step, including its -1 results, with string parameters quoted by
	 * formatSQLForDlp.
	 */
	private static int updateSQLForDlp(String sqlFile, Object[] param) {
		synchronized (ms_dbConnLock) {
			initializeJdbcConnection();
			String sql = getSQLfromFile(ms_sqlPath, sqlFile);
			if (null != param) {
				sql = formatSQLForDlp(sql, param);
			}

			/* debug */
			IWSSUtil.UI_err_println("%%%%%%%% Issued updating SQL is : " + sql);
			/* debug */
			Statement jdbcStatement;
			jdbcStatement = null;
			for (int i = 0; i < 2; i++) {
				try {
					jdbcStatement = ms_jdbcConnection.createStatement();
					jdbcStatement.execute(sql);
					int count = jdbcStatement.getUpdateCount();
					closeStatement(jdbcStatement);
					return (count);
				} catch (Exception e) {
					e.printStackTrace();
					closeStatement(jdbcStatement);
					jdbcStatement = null;
					resetJdbcConnection();
					initializeJdbcConnection();
				}
			}
			return (-1);
		}
	}

}
