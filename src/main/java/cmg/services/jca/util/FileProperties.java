/*
 * Reads a whole file into a byte array and writes a byte array to a file, turning each failure
 * into a FilePropertiesException. Reading first checks that the file is readable, rejects files
 * longer than Integer.MAX_VALUE bytes, and fills an array of exactly the file's length. Both
 * methods close their stream in a finally block and ignore errors from close.
 */
package cmg.services.jca.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileProperties {
	
	/**
	 * Private constructor, since the class only offers static methods.
	 */
	private FileProperties() {}
	
	public static byte[] readFromFile(String pathname) throws FilePropertiesException {
	    
		InputStream is = null;
        File file = new File(pathname);

        if (!file.canRead()) {
            throw new FilePropertiesException("Unable to read " + pathname);
        }
        
        try {
            is = new BufferedInputStream (new FileInputStream(pathname));
            
            // Array sizes are int, so the length must fit before the cast below.
            if (file.length() > Integer.MAX_VALUE) {
            	throw new FilePropertiesException ("File size larger than array, size=" + file.length());
            }
            
            byte[] data = new byte [(int)file.length()];
            // readFully throws EOFException, an IOException, if fewer bytes arrive than the length
            // read earlier.
            new DataInputStream(is).readFully(data);
            	
            return data;
        } 
        catch (FileNotFoundException e) {
            throw new FilePropertiesException("File not found " + pathname, e);
        } 
        catch (IOException e) {
            throw new FilePropertiesException("Problem reading file " + pathname, e);
        } 
        finally {
            try {
                if (null != is) {
                    	is.close();
                }
            } 
            catch (IOException e) {
                //ignore
            }
        }
	}
	
	public static void writeToFile(String pathname , byte[] data) throws FilePropertiesException
	{
		OutputStream aOutputStream = null;
		try 
		{
			// FileOutputStream creates the file, or truncates an existing one, before writing.
			aOutputStream = new FileOutputStream(pathname); 
			aOutputStream.write(data); 
		}
		catch(IOException aIOException)
		{
			// Only the message of the original exception is kept.
			throw new FilePropertiesException("I/O Exception occurred while trying to wrtie to a file. Reason: "+aIOException.getMessage());            				
        } 
        catch(Exception aException)
        {
        	throw new FilePropertiesException("Unexpected exception occurred while trying to write to a file. Reason: "+aException.getMessage()); 
        } 
        finally
        {
        	try
        	{
        		if(aOutputStream != null)
		        {
        			aOutputStream.close(); 
		        }
        	}
        	catch(Exception aException)
        	{
        		
        	}
  		}
	}
}
