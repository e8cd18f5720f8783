package com.ericsson.cm.common.reporting;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ReportDetails {
}
