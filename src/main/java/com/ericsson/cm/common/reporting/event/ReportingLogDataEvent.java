package com.ericsson.cm.common.reporting.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ReportingLogDataEvent extends EventBody {
}
