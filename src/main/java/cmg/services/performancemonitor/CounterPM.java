/*
 * Turns counter and meter readings from the CounterHandler singleton into single PM client values.
 * setInformation splits the configured "<config name>.<counter name>" argument and looks up a
 * public method of this class by reflection; getData later invokes that method and parses its
 * result as a double. Each counter method filters the handler's counters or meters by configName
 * and by a substring of the activity, then sums them. The count methods other than countLatency,
 * countBELatency, countQueue and countActive return the change since their previous call, kept in
 * one field shared by all of them.
 */
package cmg.services.performancemonitor;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigName;

import java.util.List;

/**
 * Retrieve data from Performance Monitor service via the CounterHandler.
 */
public class CounterPM extends PerformanceMonitor
{
	/**
	 * Baseline for the delta methods: the raw total from the last delta call. Zero means no
	 * baseline yet, so the next delta call returns 0.
	 */
	private double previousCounterData;
	private String configName;
	private final CounterHandler cntHandler = CounterHandler.getInstance();

	/**************************************************************************************
	 *
	 *                      S U P P O R T   M E T H O D S    H E R E 
	 * _____________________________________________________________________________________
	 *
	 **************************************************************************************/
	    /**
     *  Represent certain amount of counters as one PM Client counter.
     * 
     * @return the value from the configured method, or -1.0 if the call fails.
     */	
	@Override
	public double getData()
	{
		// Stays -1 when the reflective call or the parse throws, because the empty catch swallows
		// the exception.
		double toReturn = -1;	
		
		try
		{
			// An empty argument means setInformation looked up a method taking no parameters, so
			// the call must pass none to match that signature.
			if(argument.compareTo("") == 0)
			{
				toReturn = Double.parseDouble(method.invoke(this).toString());				
			}
			else
			{
				toReturn = Double.parseDouble(method.invoke(this, argument).toString());				
			}			
		}
		catch(Exception e)
		{
		}

		return(toReturn);
	}
	
    /**
     *  Set the basic information so we can use this to get the correct 
     *  information later on.
     * 
     * @param name PM Counter name.
     * @param method the method name.
     * @param arg - In config file: <config name>.<counter name> . 
     */		
	@Override
	public void setInformation(String name, String method, String arg)
	{
		// Resets the baseline so the first delta call after configuration returns 0 instead of the
		// full accumulated total.
		previousCounterData = 0;
		this.name = name;
		
		// Splits on the first dot only. For "cfg.request", argument becomes "request" and
		// configName becomes "cfg". For "a.b.c", configName is "a" and argument is "b.c". With no
		// dot, substring(0, -1) throws StringIndexOutOfBoundsException.
		argument = arg.substring(arg.indexOf(".") + 1);	
		configName = arg.substring(0, arg.indexOf("."));

		errorCode = 0;
		
		try
		{
			if(ConfigName.hasRevision(configName))
			{
			}
			if(argument.compareTo("") == 0)
			{
				this.method = getClass().getMethod(method);						
			}
			else
			{
				this.method = getClass().getMethod(method, new Class[]{String.class});						
			}
		}
		catch(NoSuchMethodException nsme)
		{
			// The failure is only printed. this.method keeps its earlier value, so getData falls
			// back to -1 if no method was ever resolved.
			System.out.println("nsme: " + nsme);
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}	
	
	/**************************************************************************************
	 *
	 *                C O U N T E R   S P E C I F I C   M E T H O D S    H E R E 
	 * _____________________________________________________________________________________
	 *
	 **************************************************************************************/	
	public double getCounterFailRatio(String activity)
	{
		double request = 0;
		double success = 0;
		double failedRatio;
        for(Counter c : cntHandler.getCounters())
        {
            // The activity is matched as a substring of the counter name, so one activity can
            // match several counters. Their values are added together.
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                // Because of the else-if, a name containing both "request" and "success" counts
                // only as a request.
                if(c.getCounterId().getCounterName().contains("request"))
                		request += (double) c.getValue();
                else if(c.getCounterId().getCounterName().contains("success"))
                		success += (double) c.getValue();
            }
        }

		// Without this guard the ratio would divide by zero.
		if(request == 0)
		{
			return(0.0);
		}
		// Example: 200 requests and 150 successes give 1 - 0.75 = 0.25.
		failedRatio = 1.0-(success/request);
		return failedRatio;		
	}
		
	public double countRequests(String activity)
	{
		double requests = 0;
		List<Counter> mList = cntHandler.fetchCounters();
		
		for(Counter c : mList)
		{
			if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
			{
				if(c.getCounterId().getCounterName().contains("request"))
					requests += (double) c.getValue();
			}
		}
		
		// Example: a baseline of 100 and a current total of 130 give 30. The baseline then becomes
		// 130. Every delta method writes the same field, so mixing two of them on one instance
		// makes each measure against the other's total.
		double toReturn  = requests - previousCounterData;
		
		// The first sample only establishes the baseline
		if(previousCounterData == 0)
		{
			toReturn = 0;
		}
		previousCounterData = requests;
		return(toReturn);		
	}	
	
	public double countTimeouts(String activity)
	{
		double timeouts = 0;
        for(Counter c : cntHandler.getCounters())
        {
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                if(c.getCounterId().getCounterName().contains("timeout"))
                		timeouts += (double) c.getValue();
            }
        }

		double toReturn  = timeouts - previousCounterData;
		if(previousCounterData == 0)
		{
			toReturn = 0;
		}
		previousCounterData = timeouts;
		
		return(toReturn);		
	}	

	
	public double countProcessingTime(String activity)
	{
		double processingTime = (double) 0;
		for(MeterStatisticsHolder m : cntHandler.getMeters())
		{

			// Meters are matched by an activity prefix of "configName/activity" and the exact
			// meter name "Processing Time". The delta is taken on the total meter value.
			if(m.getActivity().startsWith(configName + "/" + activity) && m.getName().equals("Processing Time"))
			{
				processingTime += (double) m.getTotalMeter();
			}
		}	

		double toReturn  = processingTime - previousCounterData;
		if(previousCounterData == 0)
		{
			toReturn = 0;
		}
		previousCounterData = processingTime;
		
		return(toReturn);		
	}		
	
	public double countLatency(String activity)
	{
		double latency = 0;
		for(MeterStatisticsHolder m : cntHandler.getMeters())
		{
			// This matches the meter name "processingTime", not "Processing Time". It sums the
			// current snapshots with no baseline, so previousCounterData is left untouched.
			if(m.getActivity().startsWith(configName + "/" + activity) && m.getName().equals("processingTime"))
			{
				latency += (double) m.getSnapshot();
			}
		}		
		
		return(latency);		
	}

    public double countSuspended(String activity)
    {
        double suspended = 0;
        for(Counter c : cntHandler.getCounters())
        {
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                if(c.getCounterId().getCounterName().contains("suspended"))
                		suspended += (double) c.getValue();
            }
        }

        double toReturn  = suspended - previousCounterData;
        if(previousCounterData == 0)
        {
            toReturn = 0;
        }
        previousCounterData = suspended;
        
        return(toReturn);		
    }		
    

    public double countOutstanding(String activity)
    {
        double outstanding = 0;
        for(Counter c : cntHandler.getCounters())
        {
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                if(c.getCounterId().getCounterName().contains("outstanding"))
                		outstanding += (double) c.getValue();
            }
        }

        double toReturn  = outstanding - previousCounterData;
        if(previousCounterData == 0)
        {
            toReturn = 0;
        }
        previousCounterData = outstanding;
        
        return(toReturn);		
    }		
    
	public double countBELatency(String activity)
	{
		double latency = 0;
        for(MeterStatisticsHolder m : cntHandler.getMeters())
		{
			// Like countLatency, this returns the summed current snapshots of the "External Time"
			// meters, not a change since the last call.
			if(m.getActivity().startsWith(configName + "/" + activity) && m.getName().equals("External Time"))
			{
				latency += (double) m.getSnapshot();
			}
		}		
		
		return(latency);		
	}
	
	public double countCreated(String activity)
	{
		double created = 0;
        for(Counter c : cntHandler.getCounters())
        {
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                if(c.getCounterId().getCounterName().contains("created"))
                		created += (double) c.getValue();
            }
        }
        
        
        double toReturn  = created - previousCounterData;
        if(previousCounterData == 0)
        {
            toReturn = 0;
        }
        previousCounterData = created;
        
		return(toReturn);		
	}
	
	public double countQueue(String activity)
	{
		// countQueue and countActive return current sums and never read or update the shared
		// baseline.
		double queue = 0;      
        for(Counter c : cntHandler.getCounters())
        {
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                if(c.getCounterId().getCounterName().contains("queue"))
                		queue += (double) c.getValue();      
            }
        }
        return(queue);		
	}	

	public double countActive(String activity)
	{
		double active = 0;
        for(Counter c : cntHandler.getCounters()) 
        {
            if(c.getActivityId().equals(configName) && c.getCounterId().getCounterName().contains(activity))
            {
                if(c.getCounterId().getCounterName().contains("active"))
                		active += (double) c.getValue();
            }
        }
		return(active);		
	}		
}
