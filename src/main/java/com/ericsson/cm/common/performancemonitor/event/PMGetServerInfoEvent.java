package com.ericsson.cm.common.performancemonitor.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class PMGetServerInfoEvent extends EventBody {
}
