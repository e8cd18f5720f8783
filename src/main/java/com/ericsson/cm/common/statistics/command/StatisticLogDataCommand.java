package com.ericsson.cm.common.statistics.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class StatisticLogDataCommand extends MM_MessageBody {
}
