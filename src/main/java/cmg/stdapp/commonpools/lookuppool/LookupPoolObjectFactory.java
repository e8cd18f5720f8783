package cmg.stdapp.commonpools.lookuppool;

import cmg.util.SubComponentLogger;

import com.ericsson.cm.common.logging.SubComponent;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Class LookupPoolObjectFactory corresponds to the Lookup connection object factory.
 * It creates and destroys the connection objects.
 * 
 *
 */
public class LookupPoolObjectFactory implements PoolableObjectFactory {

	/**
	 * Held by reference, not copied. Every context made by this factory is built from this same
	 * table.
	 */
	private Hashtable<String,String> environment;
	
	private SubComponentLogger subComponentLogger;

	public LookupPoolObjectFactory(Hashtable<String,String> env,SubComponentLogger subComponentLogger) {
		this.environment = env;
		this.subComponentLogger = subComponentLogger;
	}

	public void activateObject(Object obj) throws Exception {
		// not used
	}

	/**
	 * This method closes the underlying Dircontext linked with the connection pool.
	 * 
	 */
	public void destroyObject(Object obj) throws Exception {
		// Objects of any other type are ignored without logging.
		if (obj instanceof LookupObjectClass) {
			try {
				DirContext dircontext = ((LookupObjectClass) obj).dir_context;
				( (LookupObjectClass) obj).isDestroyed = true;
				// The object is flagged as destroyed before close, so the flag is set even when
				// close throws; that failure is only logged.
				dircontext.close();
				dircontext = null;
			} catch (NamingException e) {
				subComponentLogger.getLogger(SubComponent.Communication).warning("Destroying object in LookupObjectFactory failed!!"+e.getMessage());
			}
		}
	}

	/**
	 * This method creates an instance of LookupObjectClass and initializes the Dircontext from the variable 'environment' specified in the class.
	 */
	public Object makeObject() throws Exception {
        LookupObjectClass lookupclass = new LookupObjectClass();
        long time = System.currentTimeMillis();
		try {
			// Each pooled object opens its own directory connection. On failure the elapsed
			// milliseconds and the URL go into the rethrown message.
			lookupclass.dir_context = new InitialDirContext(this.environment);
			return lookupclass;
		} catch (Exception e) {
			subComponentLogger.getLogger(SubComponent.Communication).severe("Could not connect to the Lookup URL -"+this.environment.get(Context.PROVIDER_URL)
								+"Reason:-"+e.getMessage());
				throw new Exception("Time taken in conection = " + (System.currentTimeMillis()-time)+"Cannot connect to the url - "+this.environment.get(Context.PROVIDER_URL)
						+"Reason:-"+e.getMessage());
		}
	}

	public void passivateObject(Object obj) throws Exception {
		// not used
	}

	public boolean validateObject(Object obj) {
		// Validation never rejects a pooled object.
		return true;
	}
}
