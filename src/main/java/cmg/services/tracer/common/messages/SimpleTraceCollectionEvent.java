/*
 * Event body pairing an int event type with a filter name and a trace collection name; all three
 * fields are set only in the constructor and have getters but no setters.
 */
package cmg.services.tracer.common.messages;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public class SimpleTraceCollectionEvent extends EventBody
{
	
	private static final long serialVersionUID = -3981085795691986027L;
	
	private int myEventType;
	private String traceColName;
	private String filterName;

	/**
	 * Type codes meant for myEventType; the constructor does not check the value, so any int is
	 * accepted.
	 */
	public static final int FILTER_TRACE_ACTIVE		= 1;
	public static final int FILTER_TRACE_INACTIVE	= 2;

	public SimpleTraceCollectionEvent(int eventType, String filterName, String traceColName)
	{
		myEventType=eventType;		
		this.filterName = filterName;
		this.traceColName = traceColName;
	}
	
	public int getMyEventType()
	{
		return myEventType;
	}
	
	/**
	 * @return Returns the traceColName.
	 */
	public String getTraceColName() {
		return traceColName;
	}
	
	public String getFilterName() {
		return filterName;
	}
}
