package com.ericsson.cm.common.reporting.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ReportsStatusUpdateCommand extends MM_MessageBody {
}
