/*
 * Event body carrying an int event type plus either a Vector of integer ids or a single name,
 * depending on which constructor built it. The field that the other constructor would set stays
 * null, so callers must know which form they hold.
 */
package cmg.services.tracer.common.messages;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.Vector;

public class SimpleTraceEvent extends EventBody
{

	private static final long serialVersionUID = 6191411876321326630L;

	private Vector<Integer> ids;
	private int type;
	private String name;	

	/**
	 * Event type codes; the values jump from 12 to 15, and neither constructor checks the type
	 * against this set.
	 */
	public static final int TRACE_ACTIVE    = 1;
	public static final int TRACE_INACTIVE  = 2;
	public static final int REFRESH         = 3;
	public static final int DELETE          = 4;
	public static final int PUBLISH         = 5;
	public static final int DB_FAILURE      = 6;
	public static final int DB_CONNECTED    = 7;
	public static final int FILTER_ADD      = 8;
	public static final int FILTER_DEL      = 9;
	public static final int TRACE_DEL       = 10;
	public static final int TRACE_ADD       = 11;

	public static final int MASTER_DEL		= 12;
	
	public static final int TRACE_DEL_ALL	= 15;
	
	public static final int TRACE_DEL_START = 16;

	
	public SimpleTraceEvent(int eventType, Vector<Integer> ids)
	{
		this.type=eventType;		
		this.ids=ids;
	}

	public SimpleTraceEvent(int eventType, String name)
	{
		this.type=eventType;		
		this.name=name;
	}

	/**
	 * Returns the same Vector the caller passed in, so changes made through it show in this event.
	 */
	public Vector<Integer> getIds()
	{
		return ids;
	}
	
	public int getEventType()
	{
		return this.type;
	}
	
	public String getName()
	{
		return this.name;
	}

}
