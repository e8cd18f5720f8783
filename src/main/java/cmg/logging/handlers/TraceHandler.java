package cmg.logging.handlers;

import cmg.services.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Writes the trace records of the trace loggers, as their formatter renders them, to the file
 * trace/trace.log under the var folder. Each record is flushed at once.
 */
public class TraceHandler extends StreamHandler {

	private static final String TRACE_FOLDER = "trace";

	private static final String TRACE_FILE = "trace.log";

	public TraceHandler() {
		try {
			final File folder = new File(Services.getVarPath(), TRACE_FOLDER);
			folder.mkdirs();
			setOutputStream(new FileOutputStream(new File(folder, TRACE_FILE), true));
		} catch (IOException | RuntimeException e) {
			reportError("Cannot open the trace file", e, ErrorManager.OPEN_FAILURE);
		}
	}

	@Override
	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}
}
