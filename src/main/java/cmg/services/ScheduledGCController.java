/*
 * Schedules garbage collection at times taken from system properties and runs it only under low
 * load. The constructor parses SGCdayHour as semicolon-separated D<day>:T<hour> entries and adds
 * one Timer task per entry, repeating weekly, or every SGCcustomDelay minutes if set. Each run
 * polls the transactions.tps counter of SGCconfigName and calls System.gc once it is at or below
 * SGCtpsValue, or after an hour regardless.
 */
package cmg.services;

import cmg.services.counter.CounterHandler;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class ScheduledGCController {
	
	private Timer theTimer = new Timer();
	private CounterHandler cHandler = CounterHandler.getInstance();
	private int tpsValue;
	private String configName;
	private int customDelay = -1;
	
	
	public ScheduledGCController(Logger logger) {
		// SGCtpsValue and SGCdayHour must be set; a missing tps value fails parseInt and a missing
		// day-hour list fails the tokenizer.
		tpsValue = Integer.parseInt(System.getProperty("SGCtpsValue"));
		if (System.getProperty("SGCcustomDelay") != null)
			customDelay  = Integer.parseInt(System.getProperty("SGCcustomDelay"));
		configName = System.getProperty("SGCconfigName");
		String vmParam = System.getProperty("SGCdayHour");
		StringTokenizer vmTokens = new StringTokenizer(vmParam, ";");
		System.out.println("Starting ScheduledGCController with SGCtpsValue=" + tpsValue + ", SGCconfigName=" + configName + ", SGCdayHour=" + vmParam);
		while (vmTokens.hasMoreTokens()) {
			String token = vmTokens.nextToken();
			if (token.indexOf(':') > -1) {
				String[] dayAndTime = token.split(":");
				if (dayAndTime.length == 2) {
					DateTime time = new DateTime();
					// Days follow Joda numbering, Monday 1 to Sunday 7; entries without the D and
					// T prefixes leave the start time at now.
					if (dayAndTime[0].charAt(0) == 'D' && dayAndTime[1].charAt(0) == 'T') {
						int day = new Integer(dayAndTime[0].substring(1));
						int hour = new Integer(dayAndTime[1].substring(1));
						// still ahead this week, otherwise move to the same day next week
						if(time.getDayOfWeek() < day || (time.getDayOfWeek() == day && time.getHourOfDay() < hour)) {
							time = time.withDayOfWeek(day);
						} else {
							// Jumps to this week's Sunday and adds the day number, landing on that
							// day next week: on Wednesday, D2:T4 gives next Tuesday at 04:00.
							time = time.withDayOfWeek(DateTimeConstants.SUNDAY).plusDays(day);
						}
						time = 
								time.withHourOfDay(hour).
									withMinuteOfHour(0).
									withSecondOfMinute(0).withMillisOfSecond(0);
					}
					if(customDelay == -1) {
					
						System.out.println("Adding scheduled GC task every " + time.dayOfWeek().getAsText()+ " at " + time.hourOfDay().getAsText());
						theTimer.schedule(new GCTask(), new Date(time.getMillis()), DateTimeConstants.MILLIS_PER_WEEK);
					} else {
						System.out.println("Adding scheduled GC task starting at " + time.toString("YYYY-dd-MM, HH:mm") + " and then every "+customDelay+" minutes");
						theTimer.schedule(new GCTask(), 
								new Date(time.getMillis()), 
								(long) DateTimeConstants.MILLIS_PER_MINUTE*customDelay);
					}
					
				}
			}
		}
	}


	private class GCTask extends TimerTask {
		@Override
		public void run() {
			
			boolean timeIsUp = false;
			DateTime startTime = new DateTime();
			while(!timeIsUp) {
				// A missing counter ends the task without collecting.
				if(cHandler.getCounter(configName, "transactions.tps") == null) {
					break;
				}
				DateTime now = new DateTime();
				// After one hour of polling the load check below is skipped and GC runs even under
				// load.
				if(now.getMillis() > startTime.plusHours(1).getMillis()) {
					timeIsUp = true;
				}
				long currentTpsValue = cHandler.getCounter(configName, "transactions.tps").getValue();
				if(tpsValue < currentTpsValue && !timeIsUp) {
					System.out.println("Tps value to high, was" + tpsValue);
					try {
						// Waits a minute before reading the counter again.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						// do nothing
					}
				} else { 
					System.out.println("Attempting to trigger GC at " + now.toString("YYYY-dd-MM, HH:mm") + ", tps was " +  tpsValue + (timeIsUp ? ", tps was to high during entire hour" : ""));
					System.gc();
					timeIsUp = true;
				}
			}
		}
	}


}
