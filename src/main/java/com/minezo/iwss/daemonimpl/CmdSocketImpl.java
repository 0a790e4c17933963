package com.minezo.iwss.daemonimpl;

import com.minezo.framework.config.TmConfigRuntimeException;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CmdAbortedException;
import com.minezo.iwss.commandhandler.CmdException;
import com.minezo.iwss.commandhandler.CmdSocket;
import com.minezo.iwss.commandhandler.CommandHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Sends and receives length-framed messages: a frame is a 4-byte big-endian bytecount followed by
 * the body. Inside the body each data item or string is itself an int length followed by its
 * bytes. Example: one enqueue("ab") and a send() write 00 00 00 06 00 00 00 02 61 62.
 */
public class CmdSocketImpl implements CmdSocket {
	
	/**
	 * If the selector cannot be opened or the channel cannot be registered, waitReadable returns
	 * at once and isReadable reports true. Callers then go straight to a read.
	 */
	private static class CmdSocketSelector {
		private final Selector m_innerSelector;
		private final SelectionKey m_selKey;
	
		private CmdSocketSelector(CmdSocketImpl cmdSocket) {
			Selector sel;
			try {
				sel = Selector.open();
			}
			catch (IOException e) { sel = null; e.printStackTrace(); }
			
			SelectionKey selKey = null;
			if (null != sel) { try { selKey = cmdSocket.m_sock.register(sel, SelectionKey.OP_READ); }
								catch (ClosedChannelException e) { selKey = null; sel = null; e.printStackTrace(); } }
			m_selKey = selKey;
			m_innerSelector = sel;
		}
		
		public void waitReadable() throws CmdException {
			if (null == m_innerSelector) return; // There's not going to be a selector if we can't get one for some reason...
			try { m_innerSelector.select(); }
			catch(IOException ex) { throw new CmdException(CommandHandler.RESULT_BAD, "IOException while waiting for data on socket", ex); }
		}
		
		public boolean isReadable() {
			if (null == m_selKey) return true; // There's not going to be a selector if we can't get one for some reason...
			// SelectionKey.isReadable reflects the most recent select, not the socket's state
			// right now.
			return m_selKey.isReadable();
		}
		
		public void close() {
			if (null == m_innerSelector) return; // There's not going to be a selector if we can't get one for some reason...
			try { m_innerSelector.close(); }
			catch (IOException e) { }
		}
	}
	
	private final SocketChannel m_sock; 
	private final ByteBuffer    m_buf = ByteBuffer.allocate(BUF_SIZE);
	private       boolean       m_channelEOS = false;
	private final CharsetDecoder m_defaultDecoder = getDefaultDecoder(DEFAULT_CHARCODE);
	private final CharsetEncoder m_defaultEncoder = getDefaultEncoder(DEFAULT_CHARCODE);
	private final TmLoggerSet    m_loggers;
	private final String         m_sourceDesc;
	private final SendBuffer     m_sendBuff = new SendBufferImpl();
	private final RecvBuffer     m_recvBuff = new RecvBufferImpl();
	private final CmdSocketSelector m_selector; // If the selector couldn't be created for some reason,
												// then isReadable() will always return true
	
	public CmdSocketImpl(SocketChannel sock, TmLoggerSet loggers) {
		m_sock = sock;
		m_loggers = loggers;
		// m_buf is kept in read mode between calls. clear().flip() gives position 0 and limit 0,
		// so remaining() is 0 and the first fillBuffer reads from the socket.
		m_buf.clear().flip(); // Start with an empty flipped buffer
		m_sourceDesc = m_sock.socket().toString();
		// Built last because it registers m_sock, which must already be assigned.
		m_selector = new CmdSocketSelector(this);
	}

	public String getSourceDesc() { return m_sourceDesc; }
	
	public void waitReadable() throws CmdException {
		m_selector.waitReadable();
	}
	
	public boolean isReadable() {
		return m_selector.isReadable();
	}

	public void reset() {
		m_buf.clear();
		m_buf.flip();
		// Clears end-of-stream so reads are attempted again. A channel that was closed stays
		// closed.
		m_channelEOS = false;
		m_recvBuff.reset();
		m_sendBuff.reset();
	}
	
	public boolean checkIntAvailable() throws CmdException {
		return fillBuffer(4);
	}
	
	
	/*******************************************************************************
	 *  RecvBuffer 
	 *******************************************************************************/
	
	public RecvBuffer getRecvBuffer() { return m_recvBuff; }
	/**
	 * Holds the body of the last received frame; m_csr is the next unread index into it.
	 */
	public class RecvBufferImpl implements RecvBuffer {
		
		private byte[] m_buff = null;
		private int    m_csr = 0; // Index into m_buff
		
		private RecvBufferImpl() {
			
		}
		
		public void reset() { m_csr = 0; m_buff = null; }
		
		public int recv() throws CmdException {
			// Each frame must be fully dequeued before the next recv. Leftover bytes mean sender
			// and reader disagree on the frame layout.
			if (0 != available()) throw new CmdException(CommandHandler.RESULT_BAD, "recv() invoked while {0} bytes remain in current buffer", "" + available());
			// A return of 0 means either a clean end of stream between frames or an empty frame;
			// the value alone does not tell them apart.
			if (! fillBuffer(4)) return 0;
			
			// This will be the size of the data returned by this buffer
			
			int byteCount = m_buf.getInt();
			
			m_loggers.debugFiner.log("Integer {0} received", new Object[] { "" + byteCount });

			if (0 > byteCount) throw new CmdException(CommandHandler.RESULT_BAD, "Negative value for data bytecount - {0}", "" + byteCount);
			
			m_loggers.debugFiner.log("Attempting to read {0} bytes", new Object[] { byteCount });

			// The array grows as the data arrives, up to the announced bytecount
			
			byte[] buff = new byte[Math.min(byteCount, BUF_SIZE)];
			
			for (int written = 0; 0 < (byteCount - written);) {
				// fillBuffer clamps its request to m_buf's 4096 capacity, so each pass copies at
				// most one buffer load.
				if (! fillBuffer(byteCount - written)) throw new CmdAbortedException("Socket closed during read", true);		
				int readLen = Math.min(m_buf.remaining(), byteCount - written);
				if (written + readLen > buff.length) {
					// Computed in long so doubling a large array cannot overflow. The result is
					// capped at byteCount, so the int cast is exact.
					final long grown = Math.max((long)buff.length * 2, (long)written + readLen);
					buff = Arrays.copyOf(buff, (int)Math.min((long)byteCount, grown));
				}
				m_buf.get(buff, written, readLen);
				
				// Prepare for the next time...
				
				written += readLen;
			}
			
			// All done - publish the data
			
			m_buff = buff;
			m_csr  = 0;
			return byteCount;
		}
		
		public int available() {
			if (null == m_buff) return 0;
			return m_buff.length - m_csr;
		}
		
		public int dequeueByte() throws CmdException {
			if (1 > available()) throw new CmdAbortedException("insufficient bytes for byte", true);
			// The mask yields an unsigned value from 0 to 255.
			int ret = (((int)m_buff[m_csr++]) & 0xFF);
			m_loggers.debugFiner.log("Short received: {0}", new Object[] { "" + ret });
			return ret;
		}
		
		public int dequeueShort() throws CmdException {
			if (2 > available()) throw new CmdAbortedException("insufficient bytes for short", true);
			// Big-endian, the same order SendBufferImpl writes and ByteBuffer.getInt reads by
			// default.
			int ret = 
				  ((m_buff[m_csr++] & 0xFF) << 8)
				| ((m_buff[m_csr++] & 0xFF) << 0)
				;
			ret = (ret & 0xFFFF);
			m_loggers.debugFiner.log("Short received: {0}", new Object[] { "" + ret });
			return ret;
		}
		
		public int dequeueInt() throws CmdException {
			if (4 > available()) throw new CmdAbortedException("insufficient bytes for int", true);
			int ret = 
				  ((m_buff[m_csr++] & 0xFF) << 24)
				| ((m_buff[m_csr++] & 0xFF) << 16)
				| ((m_buff[m_csr++] & 0xFF) << 8)
				| ((m_buff[m_csr++] & 0xFF) << 0)
				;
			m_loggers.debugFiner.log("Integer received: {0}", new Object[] { "" + ret });
			return ret;
		}
		
		public long dequeueLong() throws CmdException {
			if (8 > available()) throw new CmdAbortedException("insufficient bytes for long", true);
			long ret = 
				  ((long)(m_buff[m_csr++] & 0xFF) << 56)
				| ((long)(m_buff[m_csr++] & 0xFF) << 48)
				| ((long)(m_buff[m_csr++] & 0xFF) << 40)
				| ((long)(m_buff[m_csr++] & 0xFF) << 32)
				| ((long)(m_buff[m_csr++] & 0xFF) << 24)
				| ((long)(m_buff[m_csr++] & 0xFF) << 16)
				| ((long)(m_buff[m_csr++] & 0xFF) << 8)
				| ((long)(m_buff[m_csr++] & 0xFF) << 0)
				;
			m_loggers.debugFiner.log("Long received: {0}", new Object[] { "" + ret });
			return ret;
		}

		public byte[] dequeueData() throws CmdException {
			
			final int byteCount = dequeueInt();
			if (0 > byteCount) throw new CmdException(CommandHandler.RESULT_BAD, "Negative value for data bytecount - {0}", "" + byteCount);
			
			m_loggers.debugFiner.log("Attempting to process {0} bytes", new Object[] { byteCount });
			
			// The length is checked only against what remains of the current frame; data never
			// spans frames.
			if (byteCount > available()) throw new CmdAbortedException("insufficient bytes for data - needed " + byteCount + ", available " + available(), true);
			if (0 == byteCount) return new byte[0];
			
			final byte[] ret = new byte[byteCount];
			System.arraycopy(m_buff, m_csr, ret, 0, byteCount);
			m_csr += byteCount;
			
			m_loggers.debugFiner.log("Data received: {0} bytes", new Object[] { byteCount });
			return ret;
		}
		
		public String dequeueString() throws CmdException { return dequeueString(DEFAULT_CHARCODE); }
		
		public String dequeueString(String charcodeName) throws CmdException {
			
			final byte[] data = dequeueData();
			if (0 == data.length) return "";
			
			CharsetDecoder decoder = getDecoder(charcodeName);
			
			final ByteBuffer bbuff = ByteBuffer.wrap(data);
			String ret;
			try { ret = decoder.decode(bbuff).toString(); }
			catch (CharacterCodingException ex) {
				throw new CmdException(CommandHandler.RESULT_BAD, "IOException decoding data for charset {0}: {1}", decoder.charset().displayName(), ex.toString(), ex);
			}

			m_loggers.debugFiner.log("String received: [{0}]", new Object[] { ret });
			return ret;
		}
	}
	
	
	/*******************************************************************************
	 *  SendBuffer 
	 *******************************************************************************/
	
	public SendBuffer getSendBuffer() { return m_sendBuff; }
	/**
	 * The first 4 bytes are reserved for the frame bytecount, which send fills in. m_csr therefore
	 * starts at 4 and returns to 4 after every send.
	 */
	public class SendBufferImpl implements SendBuffer {
		
		private static final int INIT_CAPACITY = 100;
		private byte[] m_buff = new byte[INIT_CAPACITY];
		private int    m_csr  = 4;

		private SendBufferImpl() {
			
		}

		public void setCapacity(int size) {
			if (0 > size) return;
			final int sz = size + 4; // Size + room for preset of bytecount to start
			// Never shrinks. Growth copies only the m_csr bytes written so far.
			if (sz < m_buff.length) return; // No need to shrink..
			final byte[] newBuff = new byte[sz]; // hokey but works to reset the capacity
			System.arraycopy(m_buff, 0, newBuff, 0, m_csr);
			m_buff = newBuff;
		}
		
		private void ensureCapacity(int len) {
			if (0 > len) return;
			if (len < (m_buff.length - m_csr)) return;
			
			// Nope - gotta expand
			
			final byte[] newBuff = new byte[m_buff.length + len];
			System.arraycopy(m_buff, 0, newBuff, 0, m_csr);
			m_buff = newBuff;
		}
		
		public void reset() {
			m_csr = 4;
		}

		public void enqueueByte(int b) {
			ensureCapacity(1);
			m_buff[m_csr++] = (byte)(b);
		}
		
		public void enqueueShort(short s) {
			ensureCapacity(2);
			m_buff[m_csr++] = (byte)(s >>> 8);
			m_buff[m_csr++] = (byte)(s >>> 0);
		}
		
		public void enqueueInt(int i) {
			ensureCapacity(4);
			m_buff[m_csr++] = (byte)(i >>> 24);
			m_buff[m_csr++] = (byte)(i >>> 16);
			m_buff[m_csr++] = (byte)(i >>> 8);
			m_buff[m_csr++] = (byte)(i >>> 0);
		}
		
		public void enqueueLong(long l) {
			ensureCapacity(8);
			m_buff[m_csr++] = (byte)(l >>> 56);
			m_buff[m_csr++] = (byte)(l >>> 48);
			m_buff[m_csr++] = (byte)(l >>> 40);
			m_buff[m_csr++] = (byte)(l >>> 32);
			m_buff[m_csr++] = (byte)(l >>> 24);
			m_buff[m_csr++] = (byte)(l >>> 16);
			m_buff[m_csr++] = (byte)(l >>> 8);
			m_buff[m_csr++] = (byte)(l >>> 0);
		}
		
		public void enqueue(String val) throws CmdException { enqueue(val, DEFAULT_CHARCODE); }
		
		public void enqueue(String data, String charcodeName) throws CmdException {
			final CharsetEncoder encoder = getEncoder(charcodeName);
			final CharBuffer cBuffer = CharBuffer.allocate(data.length());
			cBuffer.put(data);
			cBuffer.flip();
			ByteBuffer bBuffer = encodeStringData(encoder, cBuffer);
			enqueue(bBuffer.array(), bBuffer.arrayOffset() + bBuffer.position(), bBuffer.limit());
		}
		
		public void enqueue(byte[] data) { enqueue(data, 0, data.length); }

		public void enqueue(byte[] data, int off, int len) {
			// A zero-length item writes nothing at all, not even its length prefix.
			if (0 >= len) return;
			
			ensureCapacity(len + 4); // Why + 4?  Because we need to send the length too
			enqueueInt(len);
			
			System.arraycopy(data, off, m_buff, m_csr, len);
			m_csr += len;
		}

		public void send() throws CmdException {
			final int len = m_csr; // We need to remember the current length
			// The cursor is rewound so enqueueInt writes into the reserved slot. Example: with
			// m_csr at 10, the slot gets 6 and m_csr ends back at 4. So even a failed write below
			// discards the queued body.
			m_csr = 0;
			enqueueInt(len-4); // Adjust down for count bytes from original enqueueInt's
			final ByteBuffer b_buf = ByteBuffer.wrap(m_buff, 0, len);
			int sent = 0;
			while (b_buf.hasRemaining()) sent += writeSocket(b_buf);
			if (len != sent) throw new CmdAbortedException("Socket closed during write", false);
			m_csr = 4; // Reset the cursor past the bytecount slot until the next wave of enqueue() calls
		}
	}
	
	
	/*******************************************************************************
	 *  SOCKET FUNCTIONS
	 *******************************************************************************/

	public void shutdown() {
		// End-of-stream is set first, so a later fillBuffer with nothing buffered returns false
		// instead of reading a shut socket.
		m_channelEOS = true;
		shutdownInput();
		shutdownOutput();
		closeIt();
	}
	
	public void closeIt() {
		m_selector.close();
		// Each close swallows its own IOException so the channel close is still attempted.
		try { m_sock.socket().close(); } catch (IOException e) { }
		try { m_sock.close(); } catch (IOException e) { }
	}
	
	public void shutdownInput() {
		m_buf.clear().flip(); // Drop any remaining bytes - we're not coming back...
		try { m_sock.socket().shutdownInput(); } catch (IOException e) { }
	}
	
	public void shutdownOutput() {
		try { m_sock.socket().shutdownOutput(); } catch (IOException e) { }
	}
	
	/*******************************************************************************
	 *  CHARSET AND I/O HELPERS
	 *******************************************************************************/
	
	private CharsetDecoder getDecoder(String csname) {
		
		// Special case - if they've asked for the default
		
		if (DEFAULT_CHARCODE.equals(csname)) return m_defaultDecoder;
		
		Charset cs = Charset.forName(csname);
		if (null == cs) {
			m_loggers.warn.log("CmdSocketImpl: failed to get CharSet \"" + csname + "\" - using default CharsetDecoder", new Object[0]);
			return m_defaultDecoder;
		}
		
		final CharsetDecoder dec = cs.newDecoder();
		// REPLACE turns malformed or unmappable input into replacement characters instead of
		// throwing.
		dec.onMalformedInput      (CodingErrorAction.REPLACE);
		dec.onUnmappableCharacter (CodingErrorAction.REPLACE);
		return dec;
	}
	
	private static CharsetDecoder getDefaultDecoder(String csname) {
		Charset cs = Charset.forName(csname);
		// Thrown from a field initializer, this fails construction of the CmdSocketImpl itself.
		if (null == cs) throw new TmConfigRuntimeException("Failed to get default CharSet \"" + csname);
		
		final CharsetDecoder dec = cs.newDecoder();
		dec.onMalformedInput      (CodingErrorAction.REPLACE);
		dec.onUnmappableCharacter (CodingErrorAction.REPLACE);
		return dec;
	}
	
	private CharsetEncoder getEncoder(String csname) {
		
		// Special case - if they've asked for the default
		
		if (DEFAULT_CHARCODE.equals(csname)) return m_defaultEncoder;

		Charset cs = Charset.forName(csname);
		if (null == cs) {
			m_loggers.warn.log("CmdSocketImpl: failed to get CharSet \"{0}\" - using default CharsetEncoder", new Object[] { csname });
			return m_defaultEncoder;
		}
		if (! cs.canEncode()) {
			m_loggers.warn.log("CmdSocketImpl: CharSet \"{0}\" cannot encode - using default CharsetEncoder", new Object[] { csname });
			return m_defaultEncoder;
		}
		
		final CharsetEncoder enc = cs.newEncoder();
		enc.onMalformedInput      (CodingErrorAction.REPLACE);
		enc.onUnmappableCharacter (CodingErrorAction.REPLACE);
		return enc;		
	}
	
	private static CharsetEncoder getDefaultEncoder(String csname) {
		Charset cs = Charset.forName(csname);
		if (null == cs) throw new TmConfigRuntimeException("Failed to get CharSet \"" + csname);
		if (! cs.canEncode()) throw new TmConfigRuntimeException("CharSet \"" + csname + "\" cannot encode");
		
		CharsetEncoder enc = cs.newEncoder();
		enc.onMalformedInput      (CodingErrorAction.REPLACE);
		enc.onUnmappableCharacter (CodingErrorAction.REPLACE);
		return enc;		
	}
	
	// Make sure there's at least that many bytes remaining in m_buf
	// Return value indicates whether it succeeded in doing so
	// If it succeeded m_buf will be ready for read; otherwise
	// it may remain empty (or it may end up with some bytes in there,
	// but not the count the caller asked for)
	
	private boolean fillBuffer(int ensureCount) throws CmdException {
		
		// m_buf is in read mode on entry and on every normal return.
		final int remaining = m_buf.remaining();
		
		// If we're done, we're done
		
		if (m_channelEOS && 0 == remaining)	return false; 
		
		// We ought to be ready
		
		if (remaining >= ensureCount) return true;
		
		// Otherwise, we're not ready, so now we have to figure out if the channel can deliver
		
		// Channel is already at EOS with some, but not enough, bytes left
		if (m_channelEOS) throw new CmdException(CommandHandler.RESULT_BAD, "Read failed to complete");
		
		// compact keeps the unread bytes at the front and switches to write mode; clear does the
		// same when there are none.
		if (0 < remaining) m_buf.compact(); else m_buf.clear(); // We might have some bytes, but not enough
		
		// Make sure the limit doesn't come up too far
		
		final int ensure = (ensureCount <= m_buf.limit()) ? ensureCount : m_buf.limit();
		final int readLimit = 0 < ensure ? ensure - remaining : m_buf.limit() - remaining; // number of new bytes needed
		
		int bytesRead = 0;
		// do-while so at least one read is attempted even when readLimit is 0.
		do
		{
			final int read = readSocket();
			if (-1 == read) { // Channel is now EOS
				m_channelEOS = true;
				break;
			}
			bytesRead += read; 
		} while (bytesRead < readLimit);
			
		// We've now read all we could.
		// In either case, we'll compact the bytes down and let the callers continue.
		// While we don't have *enough*, we might have part of what we're missing.
		
		m_buf.flip(); 
		
		final int total = m_buf.remaining();
		
		m_loggers.debugFiner.log("{0} bytes read - total now {1} - requested {2}", new Object[] { bytesRead, total, ensure });
		
		if (m_channelEOS && 0 == total)       return false; // We're EOS but we read nothing
		// End of stream with some bytes but fewer than requested is a broken frame, not a clean
		// close.
		if (m_channelEOS && total < ensure) throw new CmdException(CommandHandler.RESULT_BAD, "Read failed to complete");

		return true; // If we got something, we re-compact in the next go-round
	}

	private int readSocket() throws CmdException {
		try { return m_sock.read(m_buf); }
		catch (IOException ex) {
			// A brutal RST (half open socket) can cause read to fail with
			// "java.io.IOException: Connection reset by peer"
			
			if (EX_MSG_CONNECTION_RESET.equalsIgnoreCase(ex.getMessage())) return -1; // Yank the cord and get out of Dodge.
			
			throw new CmdException(CommandHandler.RESULT_BAD, "IOException reading from Socket: {0}", ex.toString(), ex);
		}
	}
	
	private int writeSocket(ByteBuffer buf) throws CmdException {
		try { return m_sock.write(buf); }
		catch (IOException ex) { throw new CmdException(CommandHandler.RESULT_BAD, "IOException writing to Socket: {0}", ex.toString(), ex); }
	}
	    
	private static ByteBuffer encodeStringData(CharsetEncoder encoder, CharBuffer stuff) throws CmdException {
		try { return encoder.encode(stuff); }
		catch (IOException ex) { throw new CmdException(CommandHandler.RESULT_BAD, "IOException encoding data for charset {0}: {1}", encoder.charset().displayName(), ex.toString(), ex); }
	}
	
	// Not called; decodes whatever remains in m_buf and appends it to result
	private void decodeStringData(CharsetDecoder decoder, StringBuffer result) throws CmdException {
		try {
			String stuff = decoder.decode(m_buf).toString();			
			result.append(stuff);
		}
		catch (IOException ex) { throw new CmdException(CommandHandler.RESULT_BAD, "IOException decoding data for charset {0}: {1}", decoder.charset().displayName(), ex.toString(), ex); }
	}
	
	private static final int    BUF_SIZE            = 4096;
	private static final String DEFAULT_CHARCODE    = "UTF-8";
	private static final String EX_MSG_CONNECTION_RESET = "Connection reset by peer";

}
