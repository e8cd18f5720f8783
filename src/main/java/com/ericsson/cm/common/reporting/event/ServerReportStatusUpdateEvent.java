package com.ericsson.cm.common.reporting.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ServerReportStatusUpdateEvent extends EventBody {
}
