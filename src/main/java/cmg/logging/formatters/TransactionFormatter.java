/*
 * Renders each transaction log record as one XML TransactionLog element, so that a reused log file
 * keeps a single root element. getHead looks at the handler's first file; if that file already
 * starts with an XML declaration, no header is returned. In either case the trailing </root>
 * written by getTail is blanked out, so new elements land inside the existing root. format walks
 * the master transaction, then each child transaction and each of its trace entries. For every
 * entry it writes a mapevent with sender and receiver, plus the event's parameters or
 * modifications when present, and it closes each transaction with a STOP mapevent.
 */
package cmg.logging.formatters;

import cmg.logging.records.TransactionRecord;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.TraceEntry;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionState;
import cmg.services.Activity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEventTrace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 
 * <pre>
 * OVERVIEW:  Formatter that writes transaction log records as XML.
 * </pre>
 * 
 */
public class TransactionFormatter extends Formatter {

	/**
	 * Used for all timestamps and Date values, with millisecond resolution.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static final String STOP = "STOP";
	public static final String START = "START";
	public static final String RESUME = "RESUME";
	private static final String LOGGING_NAMESPACE = "module.Logging.Transaction Formatter";
	/**
	 * Indentation by nesting depth: IL[n] holds n tabs.
	 */
	private static final String[] IL = { //
	"", //
			"\t", // 1
			"\t\t", // 2
			"\t\t\t", // 3
			"\t\t\t\t", // 4
			"\t\t\t\t\t", // 5
			"\t\t\t\t\t\t", // 6
	};

	private static final String ROOT_TAIL = "</root>";
	private boolean logMapEvents;

	/**
	 * Full parameter maps are dumped unless the system property online.mapeventlog is exactly
	 * "false"; the property is read once per formatter instance.
	 */
	public TransactionFormatter() {
		String config = System.getProperty("online.mapeventlog");
		if (config != null && config.equals("false")) {
			this.logMapEvents = false;
		} else {
			this.logMapEvents = true;
		}
	}

	@Override
	public String getHead(Handler h) {

		boolean returnHeader = true;

		if (h instanceof FileHandler) {

			File[] fileList = null;

			try {
				// Reflection looks for a field named "files" declared on the handler's own runtime
				// class and reads it as a File[]. Any failure is logged and leaves fileList null,
				// which leads to a full header.
				Class<?> handlerClass = Class.forName(h.getClass().getName());
				Field[] fields = handlerClass.getDeclaredFields();

				for (Field field : fields) {

					if ("files".equals(field.getName())) {

						field.setAccessible(true);

						try {
							fileList = (File[]) field.get(h);
						} catch (Exception e) {
							Logger.getLogger("module").severe(e.getMessage());
						}
					}
				}
			} catch (ClassNotFoundException e) {
				Logger.getLogger("module").severe(e.getMessage());
			}

			// only the first file of the handler is inspected
			if (null != fileList && fileList.length > 0) {

				File file = fileList[0];

				try {
					if (file.canRead()) {

						BufferedReader bufferedReader = null;

						try {
							FileReader filereader = new FileReader(file);
							bufferedReader = new BufferedReader(filereader);
							String line = bufferedReader.readLine();

							// an existing XML declaration means the header is already written
							if ((null != line) && line.startsWith("<?xml")) {
								returnHeader = false;
							}
						} catch (IOException e) {
							Logger.getLogger(LOGGING_NAMESPACE).severe(
									"Error reading the file " + file.getName() + " : " + e.getMessage());
						} finally {
							if (null != bufferedReader)
								bufferedReader.close();
						}

						// Runs whenever the file is readable, whether or not a header was found,
						// so a trailing "</root>" is blanked before new records are appended.
						removeTailFromFile(file, ROOT_TAIL, 0x3C); // '<' marks the beginning of the root tail
					}
				} catch (SecurityException e) {
					Logger.getLogger(LOGGING_NAMESPACE).severe(e.getMessage());
				} catch (FileNotFoundException e) {
					Logger.getLogger(LOGGING_NAMESPACE).severe(e.getMessage());
				} catch (IOException e) {
					Logger.getLogger(LOGGING_NAMESPACE).severe(e.getMessage());
				}
			}
		}

		// With no readable first file, or one whose first line is not an XML declaration, the
		// declaration and the opening root are emitted.
		if (returnHeader) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<root>\n";
		}

		return "";
	}

	@Override
	public String getTail(Handler h) {
		// Written without a newline; on the next run getHead's blanking searches for this exact
		// text to reopen the root.
		return ROOT_TAIL;
	}

	@Override
	public String format(LogRecord record) {

		// Records of any other type produce no output.
		if (record instanceof TransactionRecord) {
			StringBuilder buffer = new StringBuilder();
			// Transaction Header
			buffer.append("<TransactionLog>\n");

			MasterTransaction masterTransaction = ((TransactionRecord) record).getMTransaction();
			Request request = masterTransaction.getRequest();
			SignatureMetaData signatureMetaData = request.getSignatureMetaData();
			SessionDataHolder session = request.getSessionData();

			long startTime = masterTransaction.getStartTime();
			append(buffer, IL[1], "logdate", dateFormat(record.getMillis()));
			append(buffer, IL[1], "transaction_id", Long.valueOf(masterTransaction.getId()));
			append(buffer, IL[1], "global_transaction_id", Long.valueOf(masterTransaction.getGlobalId()));
			append(buffer, IL[1], "initiator", request.getInitiator().getIdentifier());
			append(buffer, IL[1], "request", signatureMetaData.getCounterName());
			// A request without session data logs the literal "NULL".
			append(buffer, IL[1], "sessionid", null != session ? session.getID() : "NULL");
			append(buffer, IL[1], "description", masterTransaction.getDescriptionText());
			append(buffer, IL[1], "state", masterTransaction.getState());
			append(buffer, IL[1], "starttime", dateFormat(startTime));
			// The end time is the record's creation time, not a value kept by the transaction.
			append(buffer, IL[1], "endtime", dateFormat(record.getMillis()));

			// child collector
			List<Transaction> transactions = masterTransaction.getTransactions();

			// Transaction info
			for (Transaction transaction : transactions) {
				// spread the info
				buffer.append(IL[1]);
				buffer.append("<transaction>\n");

				append(buffer, IL[2], "seqno", Integer.valueOf(transaction.getSeqNo()));
				append(buffer, IL[2], "stateprev", transaction.getLastState());
				append(buffer, IL[2], "statedeltatime", Long.valueOf(transaction.getStateDeltaTime()));
				append(buffer, IL[2], "state", transaction.getState());
				append(buffer, IL[2], "totaltime", Long.valueOf(transaction.getTotalTime()));
				append(buffer, IL[2], "description", transaction.getDescriptionText());

				List<TraceEntry> traces = transaction.getTrace();
				if (traces.size() > 0) {
					// The first trace owner's system is the sender when an entry has no previous
					// activity, and the receiver for START and RESUME entries.
					String originator = traces.get(0).getOwner().getSystem().getName();

					// map events
					Activity currentActivity = null;
					Activity nextActivity = null;
					for (TraceEntry trace : traces) {
						// Map Event
						buffer.append(IL[2]);
						buffer.append("<mapevent>");
						{
							MapEvent event = trace.getEvent();
							nextActivity = trace.getOwner();
							currentActivity = trace.getPreviousActivity();

							// Example: with a transaction start of 1000 ms, an entry at 1250 ms
							// logged above FINER prints 250 instead of a date.
							if (trace.getLevel().intValue() <= Level.FINER.intValue()) {
								// Print timestamp as a date when level <= FINER
								append(buffer, "", "timestamp", dateFormat(trace.getTimestamp()), false);
							} else {
								// For other levels print timestamp as delta
								append(buffer, "", "timestamp", Long.valueOf(trace.getTimestamp() - startTime), false);
							}

							append(buffer, "", "trace_sequence", Long.valueOf(trace.getTraceSequence()), false);

							//Start and stop cases
							if (trace.getState() == TransactionState.PROCESSING) {
								// A processing entry is sent from the previous activity's system
								// to the owner's system, with "Unknown" when there is no owner.
								appendSenderReceiver(buffer, null != currentActivity ? currentActivity.getSystem().getName() : originator, null != nextActivity ? nextActivity
										.getSystem().getName() : "Unknown");
							} else if (null == trace.getEvent() || 0 == trace.gettTraceEntries().size()) {
								// An entry with no event or no trace entries marks where the flow
								// begins: RESUME when the first owner's system type is "Connector
								// Peer", otherwise START. Other entries get no sender or receiver.
								if (traces.get(0).getOwner().getSystem().getType().equals("Connector Peer")) {
									appendSenderReceiver(buffer, RESUME, originator);
								} else {
									appendSenderReceiver(buffer, START, originator);
								}
							}

							boolean padMapEventEndTag = false;
							// The full parameter map is considered only at FINER or finer for
							// processing entries that carry an event. Once this branch is chosen,
							// the modifications branch is skipped, even when the map is empty or
							// dumping is off.
							if ((trace.getLevel().intValue() <= Level.FINER.intValue() && null != event && trace.getState() == TransactionState.PROCESSING)) {
								Map parameters = event.getParameterContainer();
								Set<Map.Entry> set = parameters.entrySet();

								if (parameters.size() > 0 && this.logMapEvents) {
									padMapEventEndTag = true;
									buffer.append("\n").append(IL[3]).append("<map>\n");

									// An array of padding characters
									int maxKeyLen = 0;
									int maxValueLen = 0;
									for (Map.Entry entry : set) {
										maxKeyLen = Math.max(maxKeyLen, String.valueOf(entry.getKey()).length());
										maxValueLen = Math.max(maxValueLen, String.valueOf(entry.getValue()).length());
									}

									// One space buffer serves both columns; e.g. keys "a" and
									// "abc" give maxKeyLen 3, so "a" is followed by 2 spaces.
									// Lengths come from the raw text, before appendValue encodes
									// it.
									final char[] pad = new char[Math.max(maxKeyLen, maxValueLen)];
									Arrays.fill(pad, ' ');

									Comparator<Object> mapEntryComparator = new Comparator<Object>() {
										public int compare(Object o1, Object o2) {
											// Keys are cast to String, so any non-String key makes
											// the sort throw ClassCastException.
											return ((String) ((Map.Entry) o1).getKey()).compareTo(((String) ((Map.Entry) o2).getKey()));
										}
									};

									//sorting in order for nice layout in output log file
									List<Map.Entry> lst = new ArrayList<Map.Entry>(set.size());
									lst.addAll(set);
									Collections.sort(lst, mapEntryComparator);

									for (Map.Entry entry : lst) {
										String name = String.valueOf(entry.getKey());
										String value = (null == entry.getValue()) ? "" : String.valueOf(entry.getValue());
										int namePad = maxKeyLen - name.length();
										int valuePad = maxValueLen - value.length();

										buffer.append(IL[4]).append("<key>").append("<name>").append(name).append("</name>").append(pad, 0, namePad);
										buffer.append("<value>");
										appendValue(buffer, value);
										buffer.append("</value>").append(pad, 0, valuePad);
										buffer.append("<datatype>");
										// Values whose class description ends in "AvpValue" are
										// reported as java.lang.String. Others print
										// Class.toString, e.g. "class java.lang.Integer", and a
										// null value leaves the datatype empty.
										buffer.append((null == entry.getValue()) ? "" : (entry.getValue().getClass().toString().endsWith("AvpValue")) ? String.class
												.getName()
												: entry.getValue().getClass());
										buffer.append("</datatype>").append("</key>\n");
									}

									buffer.append(IL[3]);
									buffer.append("</map>\n");
								}
							} else if ((trace.getLevel().intValue() <= Level.FINE.intValue() && trace.gettTraceEntries().size() > 0)) {
								// Covers FINE-or-finer entries that have trace entries but did not
								// qualify for the full map. PUT entries are listed with name,
								// value and type, REMOVE entries by name only, and other types are
								// skipped.
								padMapEventEndTag = true;
								buffer.append("\n").append(IL[3]).append("<map>\n");

								// An array of padding characters
								int maxKeyLen = 0;
								int maxValueLen = 0;
								for (MapEntry entry : trace.gettTraceEntries()) {
									maxKeyLen = Math.max(maxKeyLen, String.valueOf(entry.getKey()).length());
									maxValueLen = Math.max(maxValueLen, String.valueOf(entry.getValue()).length());
								}

								final char[] pad = new char[Math.max(maxKeyLen, maxValueLen)];
								Arrays.fill(pad, ' ');

								buffer.append(IL[4]).append("<modifications>\n");
								for (MapEntry entry : trace.gettTraceEntries()) {
									if (entry.getType() == MapEventTrace.Type.PUT) {
										String name = String.valueOf(entry.getKey());
										String value = (null == entry.getValue()) ? "" : String.valueOf(entry.getValue());
										int namePad = maxKeyLen - name.length();
										int valuePad = maxValueLen - value.length();

										buffer.append(IL[5]).append("<put name=\"").append(name).append('"').append(pad, 0, namePad).append(" value=\"");
										appendValue(buffer, value);
										buffer.append('"').append(pad, 0, valuePad).append(" datatype=\"").append(entry.getValueType()).append("\"/>\n");
									} else if (entry.getType() == MapEventTrace.Type.REMOVE) {
										buffer.append(IL[5]).append("<remove name=\"").append(entry.getKey()).append("\"/>\n");
									}
								}
								buffer.append(IL[4]).append("</modifications>\n");
								buffer.append(IL[3]).append("</map>\n");
							}
							// Indents the closing tag only when a map block moved it to a new
							// line; otherwise the whole mapevent stays on one line.
							if (padMapEventEndTag) {
								buffer.append(IL[2]);
							}
						}
						buffer.append("</mapevent>\n");
					}

					// A final mapevent closes the transaction. It reuses the last entry's
					// timestamp, always as a date, and names the last entry owner's system as
					// sender, with receiver STOP.
					TraceEntry trace = traces.get(traces.size() - 1);

					buffer.append(IL[2]).append("<mapevent>");
					append(buffer, "", "timestamp", dateFormat(trace.getTimestamp()), false);
					append(buffer, "", "trace_sequence", Long.valueOf(trace.getTraceSequence()), false);
					append(buffer, "", "sender", nextActivity.getSystem().getName(), false);
					append(buffer, "", "receiver", STOP, false);
					buffer.append("</mapevent>\n");
				}

				buffer.append(IL[1]).append("</transaction>\n");
			}

			// End it
			buffer.append("</TransactionLog>\n");
			return buffer.toString();
		}
		return "";
	}

	/**
	 * Writes one element followed by a newline; the five-argument form can leave the newline off
	 * so a mapevent's children stay on one line. A null value gives an empty element.
	 */
	private StringBuilder append(StringBuilder buffer, String pad, String tag, Object value) {
		return append(buffer, pad, tag, value, true);
	}

	private StringBuilder append(StringBuilder buffer, String pad, String tag, Object value, boolean newLine) {
		buffer.append(pad).append("<").append(tag).append(">").append((null == value) ? "" : value).append("</").append(tag).append(">");
		if (newLine) {
			buffer.append('\n');
		}
		return buffer;
	}

	private String dateFormat(long timestamp) {
		return dateFormat.format(new Date(timestamp));
	}

	private void appendSenderReceiver(StringBuilder buffer, String sender, String receiver) {
		buffer.append("<sender>").append(sender).append("</sender>");
		buffer.append("<receiver>").append(receiver).append("</receiver>");
	}

	/**
	 * URL-encodes as UTF-8, which also escapes XML-special characters; e.g. "a b&c" becomes
	 * "a+b%26c". A Date is formatted with dateFormat first, and null appends nothing.
	 */
	private void appendValue(StringBuilder buffer, Object valueObject) {
		if (null != valueObject)
			try {
				if (valueObject instanceof Date) {
					buffer.append(URLEncoder.encode(dateFormat.format(valueObject), "UTF-8"));
				} else {
					buffer.append(URLEncoder.encode(valueObject.toString(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				Logger.getLogger(LOGGING_NAMESPACE).log(Level.SEVERE, "Failed to encode value '" + valueObject + "' using UTF-8", e);
			}
	}

	/*
	 * Below method traverses file backwards from end. Every time it moves one character back and reads the
	 * character and appends it to String, until break char is reached i.e. separator between two previous
	 * sets of data. That string is reversed and checked for presence of required string or not. If string is
	 * found then the file pointer is moved to the matching position and every character of it is overwritten
	 * with a blank character.
	 */
	private void removeTailFromFile(File file, String strToRemove, int breakChar) throws FileNotFoundException, IOException {
		boolean keepLooking = true;
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {

		// An empty file gives an empty segment on the first pass, so nothing is written.
		long currentPointer = file.length();

		int theChar;

		do {
			boolean keepLookingForChar = true;
			StringBuilder stringBuffer = new StringBuilder();

			do {
				--currentPointer;

				if (-1 < currentPointer) {
					raf.seek(currentPointer);
					// Bytes are read one at a time and cast to char, so matching works on
					// single-byte text such as the ASCII root tag.
					theChar = raf.read();
					stringBuffer.append((char) theChar);

					if (breakChar == theChar) {
						keepLookingForChar = false;
					}
				} else {
					keepLookingForChar = false;
				}
			} while (keepLookingForChar);

			String fileTail = stringBuffer.reverse().toString();

			int index = fileTail.indexOf(strToRemove);

			if (-1 != index) {
				//Moving pointer to proper location in file and writing blank characters

				raf.seek(raf.getFilePointer() - 1 + index);

				for (int i = 0; i < strToRemove.length(); i++) {
					raf.write(0x20);
				}
			} else {
				// The scan stops at the first '<'-delimited segment that lacks the string, so only
				// consecutive trailing copies are blanked.
				keepLooking = false;
			}

		} while (keepLooking);

		} finally {
			raf.close();
		}
	}

}
