package com.ericsson.cm.common.priceparameter.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class PriceParameterCounterEvent extends EventBody {
}
