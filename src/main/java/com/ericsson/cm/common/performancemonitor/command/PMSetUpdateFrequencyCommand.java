package com.ericsson.cm.common.performancemonitor.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class PMSetUpdateFrequencyCommand extends MM_MessageBody {
}
