/*
 * Declares the UploadedBytes Long child under the shared default child-node code; the interval
 * byte groups list it before DownloadedBytes.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Uploaded byte count of an interval usage.
 */
public class QMPUploadedBytes extends QMPBaseAttribute {

	public QMPUploadedBytes() {
		super("UploadedBytes", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Long, QMPConstants.QMPUploadedBytes_Length, false);
	}
}
