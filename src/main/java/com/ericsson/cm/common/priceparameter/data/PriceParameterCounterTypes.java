package com.ericsson.cm.common.priceparameter.data;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public enum PriceParameterCounterTypes {
	BSSCDR, BSSTPS, SRMCDR, SRMTPS, DSATPS, DCFCDR, TTFTPS
}
