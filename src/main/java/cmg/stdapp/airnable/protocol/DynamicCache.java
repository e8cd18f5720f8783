package cmg.stdapp.airnable.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * This class is used to manage a DynamicCache of 'Values'. A key and a 'Value'
 * is added to the Dynamic cache by calling the <code>put</code> function. A
 * 'Value' is removed from the DynamicCache once the ttl of this Value is
 * reached.
 * 
 */
public class DynamicCache {

	private static final SimpleDateFormat SHORTFORMAT = new SimpleDateFormat(
			"HH:mm:ss.SSS");

	private final Object m_lock;
	/**
	 * Segments rotate every hold time. Segment 0 takes new puts and appends them to its file.
	 * Segment 1 is the previous one, still served with an age check. Segment 2 is the slot cleared
	 * and reused at the next replace.
	 */
	private Segment m_segment0; // the map of the current segment
	private Segment m_segment1; // the map of the last segment
	private Segment m_segment2; // the map of the the next segment
	private final TimerTask m_flushTask; // flush the dynamic cache (save the
											// changes)
	private final TimerTask m_replaceTask; // replace the dynamic cache
	/**
	 * Set by a failing timer task and never cleared, so from then on every put rethrows it.
	 */
	private IOException m_IOException;
	private final long m_holdTime; // life time of an entry inside the dynamic
									// cache
	private boolean m_dirty;

	public static final class Value {
		private long m_insertTime;
		private int m_resultCode;
		private int m_requestId;
		private byte m_requestSubId;

		/**
		 * Value class empty constructor
		 */
		public Value() {
		}

		public Value(int resultCode, int requestId, byte requestSubId) {

			m_requestId = requestId;
			m_resultCode = resultCode;
			m_requestSubId = requestSubId;
		}

		/**
		 * Gets the insert time of a Value out of the DynamicCache.
		 * 
		 * @return The insert time.
		 */
		public long getInsertTime() {
			return m_insertTime;
		}

		/**
		 * Sets the insert time of a value inside the dynamic cache. Called by
		 * the put function of this class.
		 * 
		 * @param insertTime
		 *            The insert time.
		 */
		public void setInsertTime(long insertTime) {
			m_insertTime = insertTime;
		}

		public int getResultCode() {
			return m_resultCode;
		}

		public void setResultCode(int resultCode) {
			this.m_resultCode = resultCode;
		}

		public int getRequestId() {
			return m_requestId;
		}

		public void setRequestId(int requestId) {
			this.m_requestId = requestId;
		}

		public byte getRequestSubId() {
			return m_requestSubId;
		}

		public void setRequestSubId(byte requestSubId) {
			this.m_requestSubId = requestSubId;
		}

		/**
		 * Reads the inserttime, resultCode, requestId and requestSubId out of
		 * a DataInputStream. The data fields of these fields must be written
		 * as Long, Integer, Integer and Byte.
		 * 
		 * @param dataInputStream
		 * @throws IOException
		 */
		public void read(DataInputStream dataInputStream) throws IOException {
			m_insertTime = dataInputStream.readLong();
			m_resultCode = dataInputStream.readInt();
			m_requestId = dataInputStream.readInt();
			m_requestSubId = dataInputStream.readByte();
		}

		/**
		 * Writes the inserttime, resultCode, requestId and requestSubId to a
		 * DataOutputStream as long, int, int and byte.
		 * 
		 * @param dataOutputStream
		 * @throws IOException
		 */
		public void write(DataOutputStream dataOutputStream) throws IOException {
			dataOutputStream.writeLong(m_insertTime);
			dataOutputStream.writeInt(m_resultCode);
			dataOutputStream.writeInt(m_requestId);
			dataOutputStream.writeByte(m_requestSubId);
		}

		public String toString() {
			return "<Value insert=\"" + SHORTFORMAT.format(new Date(m_insertTime))
					+ "\" resultCode=\"" + m_resultCode+ "\" requestId=\"" + m_requestId
					+ "\" requestSubId=\"" + m_requestSubId + "\"/>";
		}
	}

	// constructor
	/**
	 * DynamicCache Constructor.
	 * 
	 * @param timer
	 *            Scheduler to perform tasks.
	 * @param cacheFileName
	 *            The filename to save the current dynamic cache.
	 * @param dir
	 *            The directorie to store the cache.
	 * @param holdTime
	 *            The holdTime of an entry.
	 * @param flushInterval
	 *            The interval to flush the current content of the dynamic
	 *            cache.
	 */
	public DynamicCache(java.util.Timer timer, File dir, String cacheFileName,
			long holdTime, long flushInterval) throws IOException {

		if (timer == null)
			throw new NullPointerException("timer is null");

		if (dir == null)
			throw new NullPointerException("directory is null");

		if (cacheFileName == null)
			cacheFileName = "cache";

		if (holdTime < 500L)
			throw new IllegalArgumentException("holdTime < 500 ms");

		if (flushInterval < 50L)
			throw new IllegalArgumentException("flushInterval < 50 ms");

		if (dir.exists()) {
			if (!dir.isDirectory())
				throw new IllegalArgumentException("Bad directory: "
						+ dir.getPath());
		} else if (!dir.mkdirs())
			throw new FileNotFoundException("Cannot create directory: "
					+ dir.getPath());

		m_holdTime = holdTime;
		m_lock = new Object();
		m_dirty = false;

		long now = System.currentTimeMillis();
		// Entries inserted at or before keepTime count as expired. E.g. now = 10,000 and holdTime
		// = 3,000 give keepTime = 7,000, so a record inserted at 6,500 is dropped on load.
		long keepTime = now - holdTime;

		// The suffixes need not match the roles. load orders the segments by init time, so any of
		// these files can end up current.
		File file0 = new File(dir, cacheFileName + "0");
		File file1 = new File(dir, cacheFileName + "2");
		File file2 = new File(dir, cacheFileName + "1");

		load(keepTime, file0, file1, file2);

		m_replaceTask = new TimerTask() {
			public void run() {
				try {
					replace();
				} catch (IOException e) {
					m_IOException = e;
				}
			}
		};

		m_flushTask = new TimerTask() {
			public void run() {
				try {
					flush();
				} catch (IOException e) {
					m_IOException = e;
				}
			}
		};

		// The first replace fires when the current segment's close time is reached (at once if
		// already past), then every holdTime.
		long delay = m_segment0.closeTime - System.currentTimeMillis();
		if (delay < 0)
			delay = 0;
		timer.scheduleAtFixedRate(m_replaceTask, delay, m_holdTime);
		// Puts are buffered. They reach the file only when this task flushes, the buffer fills or
		// the segment is closed.
		timer.schedule(m_flushTask, flushInterval, flushInterval);
	}// end constructor

	// public methods

	/**
	 * Gets a certain value out of the DynamicCache based on the given key.
	 * 
	 * @param key
	 *            A certain key pointing to a Value
	 * @return A DynamicCacheValue.
	 */
	public Value get(String key) {
		if (key == null)
			throw new NullPointerException("key is null");

		synchronized (m_lock) {
			Value value = m_segment0.map.get(key);

			if (value == null) {
				value = m_segment1.map.get(key);
				if (value == null)
					return null;
				// Segment 0 entries are returned without an age check. Segment 1 entries can be
				// nearly two hold times old, so they are checked here: with holdTime 1,000, an
				// entry inserted 1,500 ms ago gives null.
				if (value.getInsertTime() + m_holdTime < System
						.currentTimeMillis())
					return null;
			}

			return value;
		}
	}

	/**
	 * Puts a value in the DynamicCache.
	 * 
	 * @param key
	 *            A certain key pointing to a Value
	 * @param value
	 *            A DynamicCacheValue
	 * @throws IOException
	 */
	public void put(String key, Value value) throws IOException {
		if ((key == null) || (value == null))
			throw new NullPointerException();

		if (m_IOException != null)
			throw m_IOException;

		long now = System.currentTimeMillis();
		// The time is stamped on the caller's object, which the map then holds. Reusing one Value
		// for several puts gives them all the latest time.
		value.setInsertTime(now);

		synchronized (m_lock) {
			m_segment0.map.put(key, value);
			// Record layout is the key (writeUTF, at most 65535 encoded bytes) followed by the
			// Value fields, the order loadSegment reads back.
			if (m_segment0.stream != null) {
				m_segment0.stream.writeUTF(key);
				value.write(m_segment0.stream);
				m_dirty = true;
			}
		}
	}

	/**
	 * Gets the size of the current DynamicCache (that is segment 0 and 1)
	 * 
	 * @return The size of the dynamic cache
	 */
	public int size() {
		synchronized (m_lock) {
			return m_segment0.map.size() + m_segment1.map.size();
		}
	}

	/**
	 * Checks if the current dynamic cache is empty or not (that is segment 0
	 * and 1).
	 * 
	 * @return Wether the dynamic cache is empty.
	 */
	public boolean isEmpty() {
		synchronized (m_lock) {
			return m_segment0.map.isEmpty() && m_segment1.map.isEmpty();
		}
	}

	private void flush() throws IOException {
		synchronized (m_lock) {
			if (m_dirty && (m_segment0.stream != null)) {
				m_segment0.stream.flush();
				m_dirty = false;
			}
		}
	}

	/**
	 * Orders the loaded segments by init time, newest in 0 and oldest in 2, then deletes 2.
	 * Missing, unreadable or expired files have init time 0 and sort last.
	 */
	private void load(long keepTime, File file0, File file1, File file2)
			throws IOException {
		m_segment0 = loadSegment(keepTime, file0);
		m_segment1 = loadSegment(keepTime, file1);
		m_segment2 = loadSegment(keepTime, file2);

		if ((m_segment1.initTime > m_segment2.initTime)
				&& (m_segment1.initTime > m_segment0.initTime)) {
			// m_segment1 is most recent
			Segment tmpSegment = m_segment1;
			m_segment1 = m_segment2;
			m_segment2 = m_segment0;
			m_segment0 = tmpSegment;
		} else if ((m_segment2.initTime > m_segment0.initTime)
				&& (m_segment2.initTime > m_segment1.initTime)) {
			// m_segment2 is most recent
			Segment tmpSegment = m_segment2;
			m_segment2 = m_segment1;
			m_segment1 = m_segment0;
			m_segment0 = tmpSegment;
		}
		// else m_segment0 is most recent

		if (m_segment2.initTime > m_segment1.initTime) {
			Segment tmpSegment = m_segment2;
			m_segment2 = m_segment1;
			m_segment1 = tmpSegment;
		}

		clearSegment(m_segment2);

		// segment 1 may have been loaded without a map
		if (m_segment1.map == null) {
			m_segment1.map = newMap();
		}

		// If the current segment started after keepTime, its file is rewritten from the loaded
		// entries and kept open. If it started earlier but still loaded, it is rotated into
		// segment 1 behind a fresh file. Otherwise a fresh segment is started.
		if (m_segment0.initTime > keepTime) {
			m_segment0.stream = newOutputFileStream(m_segment0.file, false);
			m_segment0.stream.writeInt(MAGIC_NUMBER);
			m_segment0.stream.writeInt(1);
			m_segment0.stream.writeLong(m_segment0.initTime);
			m_segment0.stream.writeLong(m_segment0.closeTime);
			for (Map.Entry<String, Value> entry : m_segment0.map.entrySet()) {
				m_segment0.stream.writeUTF(entry.getKey());
				entry.getValue().write(m_segment0.stream);
			}
			m_segment0.stream.flush();
		}

		else if (m_segment0.initTime > 0)
			replace();

		else
			initSegment(m_segment0);

	}

	/**
	 * Never throws on file content. A missing file, a bad header or a closeTime before keepTime
	 * leaves initTime 0 and no map. End of file ends the record loop normally, and a truncated
	 * last record is dropped.
	 */
	private Segment loadSegment(long keepTime, File file) {

		if (file == null)
			throw new NullPointerException("file is null");

		DataInputStream dataInputStream = null;
		Segment segment = new Segment();
		segment.file = file;

		try {
			dataInputStream = newInputFileStream(file);
			int magicNumber = dataInputStream.readInt();
			if (magicNumber != MAGIC_NUMBER)
				throw new IOException(file.getName() 
						+ ": Bad magic number");

			int version = dataInputStream.readInt();
			if (version != 1)
				throw new IOException(file.getName()
						+ ": Bad version: " + version);

			long initTime = dataInputStream.readLong();
			long closeTime = dataInputStream.readLong();
			long holdTime = closeTime - initTime;

			if (keepTime <= closeTime) {
				segment.initTime = initTime;
				segment.holdTime = holdTime;
				segment.closeTime = closeTime;
				segment.map = newMap();
				// A new Value is allocated only after one is kept; expired records are read into
				// the same object and overwritten.
				Value value = new Value();
				// reads entries until the end of the file ends the loop with an IOException
				for (;;) {
					String key = dataInputStream.readUTF();
					value.read(dataInputStream);
					if (value.getInsertTime() > keepTime) { // not expired
						segment.map.put(key, value);
						value = new Value();
					}
				}
			}
		} catch (IOException e) {

		} finally {
			try {
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (IOException e) {
			}
		}

		return segment;
	}

	private void initSegment(Segment segment) throws IOException {

		segment.map = newMap();
		// Overwrites the file and writes the header loadSegment checks: magic number, version 1,
		// init and close time. It is flushed so the header is on disk before any put.
		segment.stream = newOutputFileStream(segment.file, false);
		segment.initTime = System.currentTimeMillis();
		segment.holdTime = m_holdTime;
		segment.closeTime = segment.initTime + segment.holdTime;

		segment.stream.writeInt(MAGIC_NUMBER);
		segment.stream.writeInt(1);
		segment.stream.writeLong(segment.initTime);
		segment.stream.writeLong(segment.closeTime);
		segment.stream.flush();
	}

	private void clearSegment(Segment segment) throws IOException {
		if (segment.map != null) {
			segment.map.clear();
			segment.map = null;
		}
		if (segment.file.exists()) {
			segment.file.delete();
			if (segment.file.exists())
				throw new IOException("Failed to delete file: "
						+ segment.file.getName());
		}
	}

	private void closeSegment(Segment segment) {
		if (segment.stream != null) {
			try {
				segment.stream.flush();
				segment.stream.close();
			} catch (IOException e) {
			}
			segment.stream = null;
		}
	}

	private void replace() throws IOException {
		// The new file is written outside the lock, because no reader uses segment 2; only the
		// swap needs the lock.
		initSegment(m_segment2);
		synchronized (m_lock) {
			Segment tmpSegment = m_segment2;
			m_segment2 = m_segment1;
			m_segment1 = m_segment0;
			m_segment0 = tmpSegment;
		}
		// The old current segment takes no more puts, so its buffered records are flushed and its
		// stream closed. The oldest segment's file is then deleted.
		closeSegment(m_segment1);
		clearSegment(m_segment2);
	}

	/**
	 * Header value checked by loadSegment; changing it makes existing files load as empty.
	 */
	private static final int MAGIC_NUMBER = 2130793932;

	private static class Segment {
		Map<String, Value> map;

		DataOutputStream stream;

		File file;

		long initTime;

		long holdTime;

		long closeTime;

		public String toString() {
			StringBuilder buffer = new StringBuilder(50);
			buffer.append("<Segment file=").append(file.getName());
			buffer.append(" streamOpen=").append(stream != null);
			if (initTime > 0)
				buffer.append(" init=").append(SHORTFORMAT.format(new Date(initTime)));
			if (holdTime > 0)
				buffer.append(" hold=").append(holdTime);
			if (closeTime > 0)
				buffer.append(" close=").append(SHORTFORMAT.format(new Date(closeTime)));
			if (map != null) {
				buffer.append(">\n\t");
				buffer.append(map).append("\n</Segment>");
			} else
				buffer.append("/>");
			return buffer.toString();
		}
	}

	/**
	 * Stops the DynamicCache manually.
	 */
	public void stop() {
		if (m_flushTask != null)
			m_flushTask.cancel();
		if (m_replaceTask != null)
			m_replaceTask.cancel();
		// Only the current segment has an open stream. Files are kept, so a new cache on the same
		// directory reloads them.
		synchronized (m_lock) {
			closeSegment(m_segment0);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	/**
	 * Creates a new HashMap<String, Value> with an initial size of 10.
	 * 
	 * @return A HashMap
	 */
	private static Map<String, Value> newMap() {
		return new HashMap<String, Value>(10);
	}

	/**
	 * Creates a buffered DataOutputStream for the given file.
	 * 
	 * @param file
	 *            The file to write to.
	 * @param append
	 *            Append to the file or overwrite it
	 * @return A DataOutputStream.
	 * @throws IOException
	 */
	private static DataOutputStream newOutputFileStream(File file, boolean append)
			throws IOException {

		return new DataOutputStream(new BufferedOutputStream(
				new FileOutputStream(file, append)));
	}

	/**
	 * Creates a DataInputStream for the given file. This helps to read the
	 * cache values from the segment.
	 * 
	 * @param file
	 *            The file containing the DynamicCacheValues.
	 * @return A DataInputStream.
	 * @throws IOException
	 */
	private static DataInputStream newInputFileStream(File file)
			throws IOException {

		return new DataInputStream(new BufferedInputStream(new FileInputStream(
				file)));
	}

}
