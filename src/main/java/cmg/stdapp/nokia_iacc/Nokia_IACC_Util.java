package cmg.stdapp.nokia_iacc;

import IACC.IACCException;
import IACC.OneAttribute;
import IACC.Subscriber;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.concurrent.atomic.AtomicLong;

/** The Nokia_IACC_Util class.
 * The class that handles the parameters from a Nokia request.
*/
public class Nokia_IACC_Util
{
  // ~ Static variables/initializers /////////////////////////////////////////

  /** Incoming IACC status from business logic used for status-code return.
   */
  public static final String IACC_STATUS = "IACC_STATUS";

  public static final String RESERVATION_ID = "RESERVATION_ID";

  // Incomming parameters from Nokia.
  public static final String SUBSCRIBERID = "SUBSCRIBERID";

  public static final String PAYER_DATA = "PAYER_DATA";

  public static final String NON_PAYER_DATA = "NON_PAYER_DATA";

  public static final String NON_PAYER_ID = "NON_PAYER_ID";

  public static final String TERMINAL_IP = "TERMINAL_IP";

  public static final String MSISDN = "MSISDN";

  public static final String IMSI = "IMSI";

  public static final String CLIENT_ID = "CLIENT_ID";

  public static final String RETURNCODE = "returnCode";

  public static final String DOMAIN_NAME = "DOMAIN_NAME";

  public static final String ROAMING = "ROAMING";

  public static final String TERMINAL_TYPE = "TERMINAL_TYPE";

  public static final String VASP_ID = "VASP_ID";

  public static final String VAS_ID = "VAS_ID";

  public static final String SERVICE_ID = "SERVICE_ID";

  public static final String ROAMING_CLASS = "ROAMING_CLASS";

  /** Incoming static values indicating different situations.
   */
  public final static String NO_SUCH_RESERVATION = "1";

  public static final String METHOD_NAME = "methodName";

  public static final String OPERATION = "operation";

  public static final String REQUEST_ID = "requestId";

  public static final String SESSION_ID = "SessionID";

  // Nokia request identifiers of methods.
  public static final String HASCREDIT2 = "hasCredit2";

  public static final String ISSERVERUP = "isServerUp";

  public static final String CANCEL = "cancelReservation2";

  public static final String COMMIT = "commitReservation2";

  public final static int FLAG_RESERVE = 1;

  public static final String AUDIT_INFO = "AUDIT_INFO";

  public static final String TIMESTAMP = "TIMESTAMP";

  public static final String EVENTTIMESTAMP = "EventTimeStamp";

  /**
   * Shared by all threads and only ever incremented, so each AUDIT_INFO gets a distinct suffix
   * within one process run. It is not persisted and starts again from 1 after a restart.
   */
  private static AtomicLong counter = new AtomicLong(0L);
  // ~ Constructors //////////////////////////////////////////////////////////

  /** The contructor should not be used by any other than the Nokia_IACC_Util
   * class itself.
   */
  private Nokia_IACC_Util()
  {
    ;
  }

  /**Creates a new MapEvent from an old one and fills it from the subscriber.
   * @param event 
   * @param subscriber 
   * @param method 
   * @param operation 
   * @return 
   */
  public static MapEvent createMapEvent(final MapEvent event, 
      final Subscriber subscriber,
      final String method, 
      final int operation)
  {
    final MapEvent mapEvent = verifyMapEvent(event);

    final OneAttribute[] attributes = subscriber.info;
    
    // Attributes arrive as a flat array. A level-0 attribute whose value is LIST is followed by
    // its level-1 children, and i is advanced inside the loop to consume them. For example,
    // PAYER_DATA=LIST followed by level-1 MSISDN stores the key "PAYER_DATA_MSISDN".
    for(int i = 0;i< attributes.length;i++)
    {
      final OneAttribute theLevelZeroParameter = attributes[i];
      // AUDIT_INFO parameter handling must be done. Set the SessionID (AUDIT_INFO
      // value plus a counter) and the AUDIT_INFO parameters if the AUDIT_INFO value
      // size is less or equal to 80 characters.
      // Otherwise set the IACC_STATUS "1024".
      if ( theLevelZeroParameter.name.equalsIgnoreCase(Nokia_IACC_Util.AUDIT_INFO))
      {
        // SessionID is the AUDIT_INFO text followed by the counter, e.g. "ABC" with counter 42
        // gives "ABC42". AUDIT_INFO over 80 characters gets no SessionID and is marked 1024
        // instead.
        final StringBuilder theAuditInfoValue = new StringBuilder(
            theLevelZeroParameter.value);
        
        // Is the lenght of AUDIT_INFO within the range of 80 characters?
        if (theAuditInfoValue.length() <=  80)
        {
          final String theCounter = Long.toString(counter.incrementAndGet());
          final int concatedLength = theCounter.length() + theAuditInfoValue.length();
          if(concatedLength> 80)
          {
            theAuditInfoValue.append(theCounter.substring(concatedLength - 80));
          }
          else
          {
            theAuditInfoValue.append(theCounter);
          }
          
          // Set the SessionID value.
          mapEvent.addParameter(Nokia_IACC_Util.SESSION_ID,theAuditInfoValue.toString());
          // Set the AUDIT_INFO value.
          mapEvent.addParameter(Nokia_IACC_Util.AUDIT_INFO,theLevelZeroParameter.value);
        }
        else
        {
          mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"1024");
        }
      } 
      else if(theLevelZeroParameter.level == 0 && "LIST".equalsIgnoreCase(theLevelZeroParameter.value))
      {
        boolean findParameters = true;
        while(findParameters)
        {
          i++;
          if(i < attributes.length)
          {
            final OneAttribute levelOneAttribute = attributes[i];
            if(levelOneAttribute.level == 1)
            {
              final StringBuffer theLevelOneParameter = 
                new StringBuffer(theLevelZeroParameter.name);
              theLevelOneParameter.append('_');
              theLevelOneParameter.append(levelOneAttribute.name);
              
              if(mapEvent.getParameter(theLevelOneParameter.toString()) != null)
              {
                mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"1024");
              }
              else
              {
                mapEvent.addParameter(theLevelOneParameter.toString(), 
                    levelOneAttribute.value);
              }
            }
            else
            {
              // Steps back so the outer loop's i++ revisits the attribute that ended the list.
              i--;
              findParameters = false;
              if(mapEvent.getParameter(theLevelZeroParameter.name) != null)
              {
                mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"1024");
              }
              else
              {
                mapEvent.addParameter(theLevelZeroParameter.name,theLevelZeroParameter.value);
              }

            }
          }
          else
          {
            findParameters = false;
            if(mapEvent.getParameter(theLevelZeroParameter.name) != null)
            {
              mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"1024");
            }
            else
            {
              mapEvent.addParameter(theLevelZeroParameter.name,theLevelZeroParameter.value);
            }
          }
        }
        
      }
      else if(theLevelZeroParameter.level == 1)
      {
        //We found a level one param before a leve zero one, no no.
        mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"1024");
      }
      else if(mapEvent.getParameter(theLevelZeroParameter.name) != null)
      {
        // A repeated name is never overwritten. The event is marked 1024, and conversion continues
        // with the remaining attributes.
        mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"1024");
      }
      else
      {
        mapEvent.addParameter(theLevelZeroParameter.name, theLevelZeroParameter.value);
      }
    }

    
    finalizeMapEvent(mapEvent, subscriber, method, operation);
    
    return mapEvent;
  }
  
  /** Add information to a pending corresponding MapEvent/Subscriber.
   * @param event 
   * @param subscriber 
   * @param method 
   * @param operation 
   */
  public static MapEvent modifyMapEvent(final MapEvent event, 
                                        final Subscriber subscriber,
                                        final String method, 
                                        final int operation)
  {
    // Updates and returns the same event object, so changes are visible through the stored
    // reservation.
    final MapEvent mapEvent = verifyMapEvent(event);

    final OneAttribute[] attributes = subscriber.info;
    
    for(final OneAttribute theLevelZeroParameter:attributes)
    {
      // The AUDIT_INFO will NOT be set when processing the commit/cancel
      // reservation.
      if( !theLevelZeroParameter.name.equalsIgnoreCase(Nokia_IACC_Util.AUDIT_INFO) &&
          theLevelZeroParameter.level == 0)
      {
        // check if this parameter is already set
        if (mapEvent.getParameter(theLevelZeroParameter.name) == null)
        {
          // no, the add
          mapEvent.addParameter(theLevelZeroParameter.name,theLevelZeroParameter.value);
        }
      }
    }
    
    finalizeMapEvent(mapEvent, subscriber, method, operation);
    
    return mapEvent;
  }
  
  private static MapEvent verifyMapEvent(final MapEvent mapEvent) throws NullPointerException
  {
    if (mapEvent != null)
    {
      return mapEvent;
    }    
    throw new NullPointerException("Nokia_IACC_Util::createMapEvent::MapEvent must not be NULL.");
  }
  
  private static void finalizeMapEvent(final MapEvent mapEvent, 
                                       final Subscriber subscriber,
                                       final String method, 
                                       final int operation)
  {
    // REQUEST_ID is stored as a String and OPERATION as an Integer, because
    // createNokiaIACCResponse casts them back to exactly these types.
    mapEvent.addParameter(Nokia_IACC_Util.REQUEST_ID,String.valueOf(subscriber.request_id));

    mapEvent.addParameter(Nokia_IACC_Util.METHOD_NAME,method);
    // This one is not part of the Nokia topology.
    mapEvent.addParameter(Nokia_IACC_Util.OPERATION,Integer.valueOf(operation));

    // Keeps any status set during conversion, such as "1024". Otherwise it starts at "-1", and the
    // business logic sets "0" on success.
    if (mapEvent.getParameter(Nokia_IACC_Util.IACC_STATUS) == null)
    {
      // Set to default error state. When the business logic reports
      // successful processing the IACC_STATUS will be set to "0"
      mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"-1");
    }

    // Overwritten on every call, so a commit or cancel refreshes the timestamp of the stored
    // event.
    mapEvent.addParameter(Nokia_IACC_Util.EVENTTIMESTAMP,Long.valueOf(System.currentTimeMillis()));
  }
  
  /** Creates a subscriber from a MapEvent.
   * @param aMapEvent 
   * @exception IACCException 
   */
  public static Subscriber createNokiaIACCResponse(final MapEvent aMapEvent) throws IACCException
  {
    // A missing or non-Integer OPERATION fails here with NullPointerException or
    // ClassCastException before any response is built.
    final int op = ( (Integer) aMapEvent.getParameter(Nokia_IACC_Util.OPERATION)).intValue();
    OneAttribute[] attributes;
    switch(op)
    {
      case 0:
      case 1:
      case 2:
      {
        attributes = new OneAttribute[2];
        
        attributes[0] = new OneAttribute (0,Nokia_IACC_Util.IACC_STATUS,
                                          aMapEvent.getParameter(Nokia_IACC_Util.IACC_STATUS).toString());
        // The RESERVATION_ID sent back carries the SessionID value, which the client later returns
        // in commitReservation2 or cancelReservation2.
        attributes[1] = new OneAttribute (0,Nokia_IACC_Util.RESERVATION_ID,
                                          (String)aMapEvent.getParameter(Nokia_IACC_Util.SESSION_ID));
        
        // Parses REQUEST_ID back to the int that finalizeMapEvent wrote out with String.valueOf.
        return new Subscriber(attributes,Integer.parseInt((String)aMapEvent.getParameter(Nokia_IACC_Util.REQUEST_ID)));
      }
      // cancelReservation2 and commitReservation2
      case 3:
      case 4:
      {
        attributes = new OneAttribute[1];
        
        attributes[0] = new OneAttribute (0,Nokia_IACC_Util.IACC_STATUS,
                                          aMapEvent.getParameter(Nokia_IACC_Util.IACC_STATUS).toString());
        
        return new Subscriber(attributes,Integer.parseInt((String)aMapEvent.getParameter(Nokia_IACC_Util.REQUEST_ID)));
      }
    }
    throw new IACCException("The requested operation is not supported.");
  }
  
  /** Get the reservation/session id from an incoming subscriber.
   * @param subscriber 
   */
  public static String getReservationId(final Subscriber subscriber)
  {
    // The name match ignores case and the first match wins. Returns null when there is no such
    // attribute, which the callers treat as a broken subscriber.
    for(final OneAttribute attribute: subscriber.info)
    {
      if(attribute.name.equalsIgnoreCase(Nokia_IACC_Util.RESERVATION_ID))
      {
        return attribute.value;
      }
    }
    return null;
  }
  /** to create an error message to tell Nokia that the status is wrong for the operation
   *  since the SessionID didn't match in cancelReservation or commitReservation
   *  It also happens when the unique key for the MapEvent structure is not unique within
   *  a requested application topologi service.
   *
   * @param aSubscriber the subscriber
   * @param aStatus the error status
   * @param aSessionId The session id
   * @return Subscriber instance
   */
  public static Subscriber createErrorMessage
      (final Subscriber aSubscriber, final String aStatus, final String aSessionId)
  {
    OneAttribute[] theNewOneAtributes = null;

    Subscriber theNewSubscriber;

    if (aSessionId != null)
    {
      // Two parameters to send
      theNewOneAtributes = new OneAttribute[2];
      // Slot 0 is filled with the status below for both array sizes.
      theNewOneAtributes[1] = new OneAttribute(0, Nokia_IACC_Util.RESERVATION_ID, aSessionId);
    }

    // Someone else missed the SessionId.
    else
    {
      // Only one parameter to send
      theNewOneAtributes = new OneAttribute[1];
    }

    theNewSubscriber = new Subscriber();

    // Need it for client to recognize the error reply.
    theNewSubscriber.request_id = aSubscriber.request_id;

    theNewOneAtributes[0] = new OneAttribute(0, Nokia_IACC_Util.IACC_STATUS, aStatus);
    theNewSubscriber.info = theNewOneAtributes;

    return theNewSubscriber;
  }

  public static MapEvent createDummyMessage(final MapEvent mapEvent) 
  {
    // To make sure the doVerify()-method (can be overridden in business logic) in the 
    // BLManager does not terminate an IsServerUpMessage incorrectly.
    final long timeNow = System.currentTimeMillis();
    // A fresh millisecond value serves as the request id, since this probe has no incoming
    // subscriber.
    mapEvent.addParameter(Nokia_IACC_Util.REQUEST_ID,String.valueOf(timeNow));
    mapEvent.addParameter(Nokia_IACC_Util.METHOD_NAME,Nokia_IACC_Util.ISSERVERUP);
    mapEvent.addParameter(Nokia_IACC_Util.IACC_STATUS,"-1");
    
    mapEvent.addParameter(Nokia_IACC_Util.EVENTTIMESTAMP, Long.valueOf(timeNow));
    return mapEvent;
  }
}
