package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy;

import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.SignatureMetaData;

/**
 * The request signature of the charging proxy: every request that it receives has this one.
 */
public final class ChargingProxyAdaptorInfo {

	public static final SignatureMetaData REQ_SIGNATURE_CHARGINGPROXY = new BasicRequestSignature(
			"Charging Proxy Request", "Charging proxy request. [Command/Response=CMD]", 100, Integer.valueOf(1), "Event");

	private ChargingProxyAdaptorInfo() {
	}
}
