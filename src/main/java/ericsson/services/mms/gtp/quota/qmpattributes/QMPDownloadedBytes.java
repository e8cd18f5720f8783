/*
 * Defines the DownloadedBytes attribute as Long-typed, using the default child-node code and its
 * own length from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Downloaded byte count of an interval usage.
 */
public class QMPDownloadedBytes extends QMPBaseAttribute {

	public QMPDownloadedBytes() {
		super("DownloadedBytes", QMPConstants.QMPChildNodesCode_default, QMPConstants.Type.Long, QMPConstants.QMPDownloadedBytes_Length, false);
	}
}
