/*
 * Defines the thirteen request signatures by which the Diameter front and back end classify
 * requests, lists them, and picks the one that fits a map event. Each signature carries a name, a
 * description, a number, an id and a kind; the number is 100 for the Initial and Event kinds and 0
 * for the Update and Termination kinds. getSignature reads the request type parameters through
 * MessageUtil and looks them up in the maps of DiameterRequest, falling back to the Other Event
 * signature.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common;

import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.stdapp.diameter.common.DiameterRequest;
import cmg.stdapp.diameter.common.MessageUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Arrays;
import java.util.Collection;

/**
 * The request signatures of the Diameter front and back end.
 */
public final class DiameterRequestSignatures {

	/**
	 * Ids run from 1 to 13 without gaps, in declaration order, which is also the order that
	 * listSupportedSignatures returns.
	 */
	public static final SignatureMetaData REQ_SIGNATURE_DIAM_START = new BasicRequestSignature("Start",
			"Session start (CC-Request-Type 1, Accounting-Record-Type 2). ", 100, Integer.valueOf(1), "Initial");
	public static final SignatureMetaData REQ_SIGNATURE_DIAM_INTERIM = new BasicRequestSignature("Interim",
			"Session update (CC-Request-Type 2, Accounting-Record-Type 3). ", 0, Integer.valueOf(2), "Update");
	public static final SignatureMetaData REQ_SIGNATURE_DIAM_STOP = new BasicRequestSignature("Stop",
			"Session stop (CC-Request-Type 3, Accounting-Record-Type 4). ", 0, Integer.valueOf(3), "Termination");
	public static final SignatureMetaData REQ_SIGNATURE_DIAM_EVENT = new BasicRequestSignature("Event",
			"Event (CC-Request-Type 4, Accounting-Record-Type 1). ", 100, Integer.valueOf(4), "Event");
	public static final SignatureMetaData REQ_SIGNATURE_AAR = new BasicRequestSignature("AAR",
			"AA-Request (Command-Code 265). ", 100, Integer.valueOf(5), "Initial");
	public static final SignatureMetaData REQ_SIGNATURE_STR = new BasicRequestSignature("STR",
			"Session-Termination-Request (Command-Code 275). ", 0, Integer.valueOf(6), "Termination");
	public static final SignatureMetaData REQ_SIGNATURE_RAR = new BasicRequestSignature("RAR",
			"Re-Auth-Request (Command-Code 258). ", 100, Integer.valueOf(7), "Event");
	public static final SignatureMetaData REQ_SIGNATURE_ASR = new BasicRequestSignature("ASR",
			"Abort-Session-Request (Command-Code 274). ", 100, Integer.valueOf(8), "Event");
	public static final SignatureMetaData REQ_SIGNATURE_OTHER_INITIAL = new BasicRequestSignature("Other Initial",
			"Initial request of a vendor specific application. ", 100, Integer.valueOf(9), "Initial");
	public static final SignatureMetaData REQ_SIGNATURE_OTHER_UPDATE = new BasicRequestSignature("Other Update",
			"Update request of a vendor specific application. ", 0, Integer.valueOf(10), "Update");
	public static final SignatureMetaData REQ_SIGNATURE_OTHER_TERMINATE = new BasicRequestSignature("Other Terminate",
			"Termination request of a vendor specific application. ", 0, Integer.valueOf(11), "Termination");
	public static final SignatureMetaData REQ_SIGNATURE_OTHER_EVENT = new BasicRequestSignature("Other Event",
			"Other request. ", 100, Integer.valueOf(12), "Event");
	public static final SignatureMetaData REQ_SIGNATURE_ANY = new BasicRequestSignature("Any",
			"Any request. ", 100, Integer.valueOf(13), "Event");

	/**
	 * Private, so the class holds only constants and a static method and cannot be instantiated
	 * from outside.
	 */
	private DiameterRequestSignatures() {
	}

	public static Collection<SignatureMetaData> listSupportedSignatures() {
		// Arrays.asList gives a fixed-size list backed by a new array on each call, so callers
		// cannot add or remove entries.
		return Arrays.asList(REQ_SIGNATURE_DIAM_START, REQ_SIGNATURE_DIAM_INTERIM, REQ_SIGNATURE_DIAM_STOP,
				REQ_SIGNATURE_DIAM_EVENT, REQ_SIGNATURE_AAR, REQ_SIGNATURE_STR, REQ_SIGNATURE_RAR, REQ_SIGNATURE_ASR,
				REQ_SIGNATURE_OTHER_INITIAL, REQ_SIGNATURE_OTHER_UPDATE, REQ_SIGNATURE_OTHER_TERMINATE,
				REQ_SIGNATURE_OTHER_EVENT, REQ_SIGNATURE_ANY);
	}

	/**
	 * The signature of a map event, from its CC-Request-Type or Accounting-Record-Type, else from
	 * its Command-Code. An event that gives none is an OTHER_EVENT.
	 */
	public static SignatureMetaData getSignature(MapEvent event) {
		SignatureMetaData signature = null;
		// The three parameters are tried in this order, and the first one present decides: an
		// event with a CC-Request-Type is looked up only in the CCR map, even if it also has an
		// Accounting-Record-Type or a Command-Code.
		Integer type = MessageUtil.getParameterAsInt(event, "CC-Request-Type");
		if (type != null) {
			signature = DiameterRequest.signatureMetaDataForCcrAndCir.get(type);
		} else if ((type = MessageUtil.getParameterAsInt(event, "Accounting-Record-Type")) != null) {
			signature = DiameterRequest.signatureMetaDataForAcr.get(type);
		} else if ((type = MessageUtil.getParameterAsInt(event, "Command-Code")) != null) {
			signature = DiameterRequest.signatureMetaDataForOtherRequests.get(type);
		}
		// A null signature comes either from an event with none of the three parameters or from a
		// value with no entry in the chosen map, such as a CC-Request-Type missing from
		// signatureMetaDataForCcrAndCir; both give Other Event.
		return signature == null ? REQ_SIGNATURE_OTHER_EVENT : signature;
	}
}
