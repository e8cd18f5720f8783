package cmg.stdapp.connector;

import cmg.services.mapevent.MapSerializer;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Carries a MapEvent parameter map as one AVP with code 998, serialized with MapSerializer in
 * UTF-8.
 */
public class MapEventAvpHelper {

  /**
   * This method is used for converting AVP to Map Event Map object.
   * 
   * @param aAvpList
   *           - AVP List
   * @param map 
   *           - Map object
   * @return the parameter container map
   */
  public static final Map<String, Object> avpsToMap(List<Avp> aAvpList, Map<String, Object> map)
  {
    Avp avp = null;
    // Only the first AVP with code 998 is used. If none is present, or its data does not decode,
    // map is returned unchanged.
    for (Avp a : aAvpList)
    {
       if (a.getAvpCode() == InternalConnectorActivity.MAP_EVENT_AVP_CODE) 
       {
         avp = a;
         break;
       }
    }
    ByteBuffer buf = null;
    if (avp != null)
    {
      buf = ByteBuffer.wrap(avp.getData());
      try {
        Map<String, Object> m = (Map<String, Object>) new MapSerializer("UTF-8").decodeValue(buf);
        map.putAll(m);
      } catch (Exception e) { }
    }
    
    return map;
  }

  /**
   * This method is used for converting the processing parameter map into an AVP list.
   * 
   * @param aProcessingMap
   *           - Processing parameter map
   * @return AVP list
   */
  public static final List<Avp> mapToAvps(Map<String, Object> aProcessingMap)
  {
     List<Avp> lst = new ArrayList<Avp>(1);
  
     // Starts at 4096 bytes and doubles after each overflow (4096, 8192, 16384, ...). Every retry
     // serializes again from scratch into a new buffer.
     int size = 4096;
     boolean ok = false;
     ByteBuffer buf = null;
     while (!ok)
     {
       buf = ByteBuffer.allocate(size);
       try
       {
         new MapSerializer("UTF-8").encodeValue(aProcessingMap, buf);
         ok = true;
       }
       catch (BufferOverflowException e)
       {
         // Buffer too small, retry with double the size
         size *= 2;
       }
       catch (UnsupportedEncodingException e)
       {
       }
     }
  
     buf.flip();
  
     Avp avp = new Avp(InternalConnectorActivity.MAP_EVENT_AVP_CODE);
     
     // Copies only the written bytes, since buf.array() is the whole allocation. For example, 300
     // bytes written into 4096 gives 300 bytes of AVP data.
     byte[] tmp = new byte[buf.remaining()];
     
     System.arraycopy(buf.array(), 0, tmp, 0, buf.remaining());
     
     avp.setData(tmp);
     
     lst.add(avp);
  
     return (lst);
  }
}
