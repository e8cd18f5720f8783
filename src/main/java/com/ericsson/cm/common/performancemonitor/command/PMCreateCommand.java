package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class PMCreateCommand extends MM_MessageBody {
}
