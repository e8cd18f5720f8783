/*
 * Keeps a counter for vendor attribute 10923 type 17 that lasts across runs. On construction it
 * reads the last value from a text file, adds one and writes it back, so a run normally gets one
 * more than the run before. The resulting value is exposed through the public attribute field.
 */
package cmg.stdapp.scapr;

import cmg.protocols.radius.RadiusPacketAttr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OriginStateId
{
	public RadiusPacketAttr attribute;
	private String origingStateFile = "";
	private Logger myLogger;
	
	public OriginStateId(String orginStateFileName, Logger parentLogger) 
	{
		origingStateFile = orginStateFileName;
		myLogger = parentLogger;
		
		// updateOriginState must run after the file name and logger are set, because it reads the
		// file and logs to the logger.
		attribute = new RadiusPacketAttr(10923,17, updateOriginState());
	}


	private int updateOriginState()
	{
		// The counter stays 0 when the file is missing, so a first run writes and uses 0.
		int originStateId = 0;
		BufferedReader bufReader = null;
		try
		{
			File orginStateFileObject = new File(origingStateFile);
			if(orginStateFileObject.exists())
			{
				FileReader reader = new FileReader(orginStateFileObject);
				bufReader = new BufferedReader(reader);
				// Only the first line is read. An empty file makes readLine return null and
				// parseInt throw, which lands in the catch below with the counter still 0.
				originStateId = Integer.parseInt(bufReader.readLine());
				if(myLogger.isLoggable(Level.FINER))
					myLogger.finer("Successfully read the Origin-State-Id=" + originStateId + " counter from file " + origingStateFile + ".");
				
				// The counter wraps instead of overflowing: Integer.MAX_VALUE becomes 0, while 41
				// becomes 42.
				if(originStateId == Integer.MAX_VALUE)
				{
					originStateId = 0;
				}
				else
				{
					originStateId++;
				}
			}
		}
		catch (Exception e) 
		{
			myLogger.severe("Problem while reading the Origin-State-Id counter from file " + origingStateFile +". " + e.getMessage());
		}
		finally
		{
			try
			{
				if(bufReader != null)
				{
					bufReader.close();
				}
			}
			catch (IOException e) 
			{
			}
		}
		
		// The value is written back even after a read failure, so an unreadable file is
		// overwritten with 0.
		return writeOriginState(originStateId);
	}
	
	private int writeOriginState(int originStateId)
	{
		BufferedWriter writer = null;
		try
		{
			FileWriter fw = new FileWriter(origingStateFile);
		    writer = new BufferedWriter(fw);
		    writer.write(String.valueOf(originStateId));
		    writer.newLine();
		    writer.flush();
		    if(myLogger.isLoggable(Level.FINER))
		    	myLogger.finer("Successfully wrote the Origin-State-Id=" + originStateId + " counter to file " + origingStateFile + ".");
		    
		    return originStateId;
		}
		catch (Exception e) 
		{
			myLogger.severe("Problem while writing the Origin-State-Id counter to file " + origingStateFile +". "+ e.getMessage());			
			// On a write failure the caller gets 0 instead of the computed value, so the attribute
			// and the file may not match.
			return 0;
		}
		finally
		{
			try
			{
				if(writer != null)
					writer.close();
			}
			catch (Exception e) {
				// ignore
			}
		}	
	}
}
