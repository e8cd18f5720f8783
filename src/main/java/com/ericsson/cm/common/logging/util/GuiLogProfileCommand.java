package com.ericsson.cm.common.logging.util;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * A user's command on the logger settings of a server or tracer. SAVE either replaces the whole
 * node configuration or, when it carries none, sets the severity of the loggers whose names
 * match loggerName; for one transaction logger it may also set a filter (source, expression and
 * the number of transactions; an empty source and -1 mean none).
 */
public class GuiLogProfileCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final LogProfileCommandEnum myCmd;

	private final NodeConfiguration myNodeConfiguration;

	private final String myLoggerName;

	private final String myLoggerSeverity;

	private final String mySource;

	private final String myExpression;

	private final int myMaxTransactions;

	public GuiLogProfileCommand(Methods aMethod, LogProfileCommandEnum aCmd, NodeConfiguration aNodeConfiguration,
			String aLoggerName, String aLoggerSeverity, String aSource, String anExpression, int theMaxTransactions) {
		super(aMethod);
		myCmd = aCmd;
		myNodeConfiguration = aNodeConfiguration;
		myLoggerName = aLoggerName;
		myLoggerSeverity = aLoggerSeverity;
		mySource = aSource;
		myExpression = anExpression;
		myMaxTransactions = theMaxTransactions;
	}

	public LogProfileCommandEnum getCmd() {
		return myCmd;
	}

	public NodeConfiguration getNodeConfiguration() {
		return myNodeConfiguration;
	}

	public String getLoggerName() {
		return myLoggerName;
	}

	public String getLoggerSeverity() {
		return myLoggerSeverity;
	}

	public String getSource() {
		return mySource;
	}

	public String getExpression() {
		return myExpression;
	}

	public int getMaxTransactions() {
		return myMaxTransactions;
	}
}
