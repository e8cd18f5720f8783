/*
 * Appends each rejected record's raw bytes to a per-day file in the configured directory, then
 * raises a rejected-CDR notification. If the file can't be opened or written, the error is logged
 * and no notification is sent.
 */
package cmg.util.distribution.worker;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CDRRejectionHandler is responsible for handling the rejection of CDRs by writing it into a file and raising a notification
 */

class CDRRejectionHandler {

	private String rejectedRecordsFilePath;

	private Logger myLogger;

	/**
	 * One file per calendar day: every record rejected on the same day lands in the same file.
	 */
	private static final String REJECTED_CDRFILE_DATE_FORMAT = "yyyy_MM_dd";

	public CDRRejectionHandler(String rejectedRecordsFilePath, Logger myLogger) {
		this.myLogger = myLogger;
		this.rejectedRecordsFilePath = rejectedRecordsFilePath;
	}

	/*
	 * Reject CDR and Notify faultManager about the same
	 */
	void rejectCDR(byte[] record) {

		SimpleDateFormat sdf = new SimpleDateFormat(REJECTED_CDRFILE_DATE_FORMAT);
		String time = sdf.format(new Date().getTime());

		DataOutputStream writer;
		try {
			// Append mode keeps the records already rejected earlier that day.
			writer = new DataOutputStream(new FileOutputStream(rejectedRecordsFilePath + File.separator + time, true));
			try {
				writer.write(record);
				writer.flush();
			} finally {
				// Closing in finally releases the file even when the write fails; the IOException
				// still reaches the outer catch.
				writer.close();
			}

			// Reached only after the record was written and the file closed.
			Services.notify(NotificationId.REJECTED_CDR_NOTIFICATION, "CDR Rejected");

		} catch (FileNotFoundException e) {
			myLogger.log(Level.SEVERE, "Error : Could not find rejected CDR file. Rejected CDR could not be saved", e);
		} catch (IOException e) {
			myLogger.log(Level.SEVERE, "Error : Could not write to rejected CDR file. Rejected CDR could not be saved", e);
		}

	}
}
