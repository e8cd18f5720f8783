package cmg.stdapp.distributor.worker;

import cmg.services.Services;
import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.SubComponent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * This is responsible for rejecting failed CDRs to a file.
 */
class CDRRejectionHandler {

	private String rejectedRecordsFilePath;
	private SubComponentLogger subComponentLogger;
	private static final String REJECTED_CDRFILE_DATE_FORMAT = "yyyy_MM_dd";

	/**
	 * Constructor
	 * 
	 * @param rejectedRecordsFilePath Path to rejected file
	 * @param subComponentLogger Instance of subcomponent logger
	 */
	public CDRRejectionHandler(final String rejectedRecordsFilePath, final SubComponentLogger subComponentLogger) {
		this.subComponentLogger = subComponentLogger;
		this.rejectedRecordsFilePath = rejectedRecordsFilePath;
	}
	
	/**
	 * Appends CDR to the rejected CDR file. If an exception occurs, error will be logged.
	 * 
	 * @param encodedBytes Rejected CDR
	 */
	void rejectCDR(final byte[] encodedBytes) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe.
		final SimpleDateFormat sdf = new SimpleDateFormat(REJECTED_CDRFILE_DATE_FORMAT);
		// Rejected CDRs go to one file per day, named in yyyy_MM_dd form under
		// rejectedRecordsFilePath.
		final String time = sdf.format(Long.valueOf(new Date().getTime()));

		try {
			// The file is opened in append mode, so all rejections from one day collect in the
			// same file. If the directory is missing, the record is logged as unsaved and dropped.
			final DataOutputStream writer = new DataOutputStream(new FileOutputStream(this.rejectedRecordsFilePath + File.separator + time, true));
			try {
				writer.write(encodedBytes);
				writer.flush();
			} finally {
				writer.close();
			}
			// The notification is sent only after the write and close succeed.
			Services.notify(NotificationId.REJECTED_CDR_NOTIFICATION, "CDR Rejected");
		} catch (final FileNotFoundException e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Error : Could not find rejected CDR file. Rejected CDR could not be saved", e);
		} catch (final IOException e) {
			subComponentLogger.getLogger(SubComponent.Workflow).log(Level.SEVERE, "Error : Could not write to rejected CDR file. Rejected CDR could not be saved", e);
		}
	}
}
