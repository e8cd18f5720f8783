package cmg.stdapp.gtp.gtpprime.backend.counter;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.performancemonitor.PerformanceMonitor;

/**
 * Performance Monitor exposing the GTP' backend counters
 * (CDRs transmitted, CDRs written to disk, CGF status changes)
 */

public class GTPPBackendCounterForPM extends PerformanceMonitor {
	
	   @Override
	   public double getData()throws Exception{
	      // -1 is returned whenever the method is unset, the counter is missing, or the value does
	      // not parse; the exception is discarded.
	      double toReturn=-1;
	      try{
	         toReturn =Double.parseDouble(method.invoke(this).toString());
	      }catch(Exception e){
	      }
	      return toReturn;
	   }
	   
	   @Override
	   public void setInformation(String name, String method, String arg){
	      this.name=name;
	      this.argument=arg;
	      this.errorCode=0;
	      this.method=null;
	      try{
	         
	          // The name must be a public no-argument method of this class, such as
	          // "getCGFStatusChangedCount". Otherwise method stays unset, the error code is set and
	          // getData returns -1.
	          this.method = this.getClass().getMethod(method);
	      }catch(NoSuchMethodException nsme){
	          this.errorCode=METHOD_ERROR;
	      }catch(Exception e){
	          this.errorCode=METHOD_ERROR;
	      }
	   }
	   
	   /**
	    * Returns the count of CDRs successfully transmitted
	    */
	   
	   public double getCDRSuccessfulTransmittedCount(){
	      // argument is the activity name given to setInformation. It must equal the name the
	      // counter was created with.
	      Counter counter=CounterHandler.getInstance().getCounter(argument,"CDR.successful.transmission");
	      return counter.getValue();
	   }
	   public double getCDRSuccessfullyWrittenToDiskCount(){
		      Counter counter=CounterHandler.getInstance().getCounter(argument,"CDR.written.disk");
		      return counter.getValue();
		   }
	   public double getCGFStatusChangedCount(){
		      Counter counter=CounterHandler.getInstance().getCounter(argument,"CGF.status");
		      return counter.getValue();
		   }
}
