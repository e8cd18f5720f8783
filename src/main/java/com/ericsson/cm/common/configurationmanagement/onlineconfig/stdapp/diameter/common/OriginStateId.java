package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Origin-State-Id of a Diameter node, a counter kept in a file and raised by one at each
 * start.
 */
public class OriginStateId {

	private final String originStateFile;

	private final Logger logger;

	public OriginStateId(String originStateFile, Logger logger) {
		this.originStateFile = originStateFile;
		this.logger = logger;
	}

	/**
	 * Reads the stored value, raises it by one and writes it back. A missing or unreadable file
	 * starts from 0, and the value after Integer.MAX_VALUE is 0 again.
	 * 
	 * @return The new Origin-State-Id.
	 */
	public int updateOriginState() {
		int originStateId = 0;
		File file = new File(originStateFile);
		if (file.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				int stored = Integer.parseInt(reader.readLine().trim());
				originStateId = stored == Integer.MAX_VALUE ? 0 : stored + 1;
			} catch (Exception e) {
				logger.severe("Problem while reading the Origin-State-Id counter from file " + originStateFile + ". " + e.getMessage());
			}
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(originStateId + "\n");
		} catch (IOException e) {
			logger.severe("Problem while writing the Origin-State-Id counter to file " + originStateFile + ". " + e.getMessage());
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Origin-State-Id=" + originStateId + " kept in file " + originStateFile + ".");
		}
		return originStateId;
	}
}
