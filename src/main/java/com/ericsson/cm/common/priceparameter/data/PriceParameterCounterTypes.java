package com.ericsson.cm.common.priceparameter.data;

/**
 * The pricing parameter counters that a server reports to the manager: data records (CDR) and
 * transactions (TPS) per support system and licence. Their ordinals key the reports, so the
 * order must not change.
 */
public enum PriceParameterCounterTypes {
	BSSCDR,
	BSSTPS,
	SRMCDR,
	SRMTPS,
	DSATPS,
	DCFCDR,
	TTFTPS
}
