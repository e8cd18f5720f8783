package com.ericsson.cm.common.statistics.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class StatisticLogDataEvent extends EventBody {
}
