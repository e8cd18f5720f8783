package com.ericsson.cm.common.priceparameter;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class SupportSystemType {
}
