/*
 * Finds an identifier for the host and keeps it in a static cache. On an HP OS name it runs uname
 * -i and turns the decimal output into lowercase hex. On Solaris or Sun it runs hostid and keeps
 * the output as it is, and on Windows it returns the local host name without caching it.
 * Error-stream output or any exception ends as a SystemUtilException, and the class-level lock
 * lets only one caller look up at a time.
 */
package cmg.services.jca.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class SystemUtils 
{	
	/**
	 * Null until a non-Windows lookup succeeds; after that each call returns it without starting a
	 * process.
	 */
	private static String mshostId = null;
	
	//this is thread safe
	public synchronized static String getHostId() throws SystemUtilException
	{
        //this is the code to get the hostid through command execution
        BufferedReader aInputBufferedReader = null;
        BufferedReader aErrorBufferedReader = null;
        Process aProcess = null;
		if(mshostId != null)
		{
			return mshostId;
		}
        
        try
        {
            String aOsName = System.getProperty("os.name").toUpperCase();
            
            // Stays empty for an OS name that none of the tests below match. Runtime.exec rejects
            // an empty command with IllegalArgumentException, which the last catch turns into a
            // SystemUtilException.
            String aCommand = "";
            
            if (aOsName.indexOf("HP") != -1)
            {
                //--- 
                //returns a decimal number, converted to hexadecimal below
                //---
                aCommand = "uname -i";
            }
            else if (aOsName.indexOf("SOLARIS") != -1 || aOsName.indexOf("SUN") != -1)
            {
                //---
                //will return an unsigned 4 byte hexadecimal number as string
                //---
                aCommand = "hostid";
            }
            else if (aOsName.indexOf("WINDOWS") != -1 || aOsName.indexOf("Windows") != -1)
            {
                // Returns before the cache is set, so every Windows call resolves the name again.
                // The finally block still runs, with nothing to close.
                return InetAddress.getLocalHost().getHostName();
            }
            
            aProcess = Runtime.getRuntime().exec(aCommand);
            
            // The process is waited for before either of its streams is read.
            aProcess.waitFor();
            

            aErrorBufferedReader = new BufferedReader(new InputStreamReader(aProcess.getErrorStream()));

            String aString = "";

            String aErrorString = "";

            while (true)
            {
                aString = aErrorBufferedReader.readLine();
                if (aString == null)
                {
                    break;
                }
                aErrorString += (aString + "\n");
            }
            
            // Any non-blank error text counts as failure, whatever the standard output holds.
            if (! aErrorString.trim().equals(""))
            {
                throw new SystemUtilException("Could not determine the hostid of the machine");                 
            }
            
            aInputBufferedReader = new BufferedReader(new InputStreamReader(aProcess.getInputStream()));
            
            String aHostId = "";

            while (true)
            {
                aString = aInputBufferedReader.readLine();
                if (aString == null)
                {
                    break;
                }
                else
                {
                    // Lines are joined with no separator, so a one-line output is kept unchanged.
                    aHostId += aString;
                }
            }
            
            if (aOsName.indexOf("HP") != -1)
            {
                // For example, uname -i output 2147483647 becomes 7fffffff. Output that is not a
                // decimal number throws NumberFormatException, which is reported through the last
                // catch.
                long hid = Long.parseLong(aHostId);
                aHostId = Long.toHexString(hid).toLowerCase();
                mshostId = aHostId;
            }
            else
            {
                mshostId = aHostId;
            }
        }
        catch (SystemUtilException aSystemUtilException)
        {
            // Rethrown unchanged so the generic catch below does not wrap it again.
            throw aSystemUtilException;
        }
        catch (IOException aIOException)
        {
            throw new SystemUtilException("I/O Exception occurred. Reason : " + aIOException.getMessage());
        }
        catch(InterruptedException aInterruptedException)
        {
        	throw new SystemUtilException("Interrupted from system utils. Reason: "+aInterruptedException.getMessage());        	
        }
        catch(Exception aException)
        {
        	throw new SystemUtilException("Unexpected error occurred from system utils. Reason: "+aException.getMessage());        	
        }
        finally
        {
        	try
            {
        		if(null!=aErrorBufferedReader)
            	{
        			aErrorBufferedReader.close();
            	}
            }
        	catch(IOException ioe)
        	{
        		//ignore
        	}
        	
        	try
            {
        		if(null!=aInputBufferedReader)
            	{
        			aInputBufferedReader.close();
            	}
            }
        	catch(IOException ioe)
        	{
        		//ignore
        	}
        	
        	// The process is destroyed on every exit path once it has been started, including
        	// after a failed read.
        	if(null!=aProcess)
        	{
        		aProcess.destroy();
        	}
        	
        }
           
        return mshostId;
    }
	
		
}
