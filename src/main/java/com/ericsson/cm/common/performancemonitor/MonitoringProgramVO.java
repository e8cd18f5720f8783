package com.ericsson.cm.common.performancemonitor;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class MonitoringProgramVO {
}
