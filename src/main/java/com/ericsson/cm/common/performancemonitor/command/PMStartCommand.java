package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class PMStartCommand extends MM_MessageBody {
}
