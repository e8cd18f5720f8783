/*
 * Holds four fixed request signatures, one for each Accounting-Record-Type value from 1 to 4. Each
 * takes a display name, a description, a number, its record type as identifier and a phase label.
 * The class cannot be instantiated.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap;

import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.SignatureMetaData;

/**
 * The request signatures of the SCAP Diameter activities. The identifier of each is the
 * Accounting-Record-Type that it stands for.
 */
public final class SCAPDiameterAdapterInfo {

	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_EVENT = new BasicRequestSignature("Accounting Event",
			"Accounting event request. [Accounting-Record-Type=1]", 100, Integer.valueOf(1), "Event");
	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_START = new BasicRequestSignature("Accounting Start",
			"Accounting start request. [Accounting-Record-Type=2]", 100, Integer.valueOf(2), "Initial");
	/**
	 * The interim and stop signatures pass 0 as the third argument, where event and start pass
	 * 100.
	 */
	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_INTERIM = new BasicRequestSignature("Accounting Interim",
			"Accounting interim request. [Accounting-Record-Type=3]", 0, Integer.valueOf(3), "Update");
	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_STOP = new BasicRequestSignature("Accounting Stop",
			"Accounting stop request. [Accounting-Record-Type=4]", 0, Integer.valueOf(4), "Termination");

	/**
	 * Private, so the class only serves as a holder of the constants.
	 */
	private SCAPDiameterAdapterInfo() {
	}
}
