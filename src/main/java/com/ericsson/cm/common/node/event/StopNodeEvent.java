package com.ericsson.cm.common.node.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class StopNodeEvent extends EventBody {
}
