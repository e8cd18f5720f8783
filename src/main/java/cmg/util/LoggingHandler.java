package cmg.util;

import cmg.services.Services;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Writes the lines of one source to a log file of its own under the var folder, which turns
 * over at a given size. The filter is "source:files": only lines of that source are written,
 * into at most that many files.
 */
public class LoggingHandler {

	private final String source;
	private final FileHandler handler;

	public LoggingHandler(String fileName, String filter, int size, boolean append) throws IOException {
		final int colon = filter.lastIndexOf(':');
		source = colon < 0 ? filter : filter.substring(0, colon);
		final int files = colon < 0 ? 1 : Integer.parseInt(filter.substring(colon + 1));
		final File folder = new File(Services.getVarPath(), "log");
		Directory.validate(folder.getPath(), true);
		handler = new FileHandler(new File(folder, fileName).getPath() + (files > 1 ? ".%g" : ""), size, files, append);
		handler.setFormatter(new Formatter() {
			public String format(LogRecord record) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())) + " "
						+ record.getMessage() + System.lineSeparator();
			}
		});
	}

	/**
	 * Writes the text as one line, if it comes from the source of this log.
	 */
	public void insertInSpecificLog(String sourceName, String text) {
		if (source.equals(sourceName)) {
			handler.publish(new LogRecord(Level.INFO, text));
			handler.flush();
		}
	}
}
