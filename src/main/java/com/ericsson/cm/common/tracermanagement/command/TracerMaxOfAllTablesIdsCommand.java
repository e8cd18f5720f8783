package com.ericsson.cm.common.tracermanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks the tracer for the highest ids of its trace tables, for the table prefix that it names.
 */
public class TracerMaxOfAllTablesIdsCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final String myId;

	public TracerMaxOfAllTablesIdsCommand(String aId) {
		super(Methods.MAX_OF_ALL_TRACER_TABLE_ID);
		myId = aId;
	}

	public String getId() {
		return myId;
	}
}
