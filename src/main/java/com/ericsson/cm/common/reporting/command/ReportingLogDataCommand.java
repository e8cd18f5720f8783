package com.ericsson.cm.common.reporting.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ReportingLogDataCommand extends MM_MessageBody {
}
