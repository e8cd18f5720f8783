/*
 * Names two map events, each by id and type, plus a selected row range; all six values are fixed
 * at construction. TracerMapDataEvent answers under the same method tag and has fields for the
 * same two row indexes.
 */
package com.ericsson.cm.common.tracermanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * Asks the tracer for the data of two map events, to show them side by side.
 */
public class TracerMapDataCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final int myFirstMapEventId;

	private final String myFirstMapType;

	private final int mySecondMapEventId;

	private final String mySecondMapType;

	/**
	 * The indexes are stored as given, with no ordering or range enforced. A range such as 5 to 2
	 * reaches the receiver unchanged.
	 */
	private final int myMinSelecetedRowIndex;

	private final int myMaxSelectedRowIndex;

	public TracerMapDataCommand(int aFirstMapEventId, String aFirstMapType, int aSecondMapEventId,
			String aSecondMapType, int aMinSelecetedRowIndex, int aMaxSelectedRowIndex) {
		super(Methods.TRACER_MAP_DATA);
		myFirstMapEventId = aFirstMapEventId;
		myFirstMapType = aFirstMapType;
		mySecondMapEventId = aSecondMapEventId;
		mySecondMapType = aSecondMapType;
		myMinSelecetedRowIndex = aMinSelecetedRowIndex;
		myMaxSelectedRowIndex = aMaxSelectedRowIndex;
	}

	public int getFirstMapEventId() {
		return myFirstMapEventId;
	}

	public String getFirstMapType() {
		return myFirstMapType;
	}

	public int getSecondMapEventId() {
		return mySecondMapEventId;
	}

	public String getSecondMapType() {
		return mySecondMapType;
	}

	public int getMinSelecetedRowIndex() {
		return myMinSelecetedRowIndex;
	}

	public int getMaxSelectedRowIndex() {
		return myMaxSelectedRowIndex;
	}
}
