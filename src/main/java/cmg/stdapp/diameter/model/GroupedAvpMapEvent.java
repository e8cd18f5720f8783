package cmg.stdapp.diameter.model;

import cmg.stdapp.javaformatter.JavaFormatterDataObjectImpl;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements MapEvent for Grouped Avps. 
 */
class GroupedAvpMapEvent extends JavaFormatterDataObjectImpl implements MapEvent, Cloneable {
   private static final long serialVersionUID = 2527084106277001619L;
   private final Avp avp;
   private final Map<String, AvpDefEntry> namedAvpMap;
   
   /**
    * The name-to-definition map is shared with every nested event this event creates.
    */
   GroupedAvpMapEvent(Avp anAvp, Map<String, AvpDefEntry> aNameAvpMap) {
      super(null);
      avp = anAvp;
      namedAvpMap = aNameAvpMap;
   }
   
   public GroupedAvpMapEvent(List<Avp> avps, Map<String, AvpDefEntry> nameAvpMapping) {
      // An empty Grouped Avp is created first and then given the list as its data.
      this(new Grouped(), nameAvpMapping);  
      avp.setData(avps);
   }
   
   /* 
    * Returns false.  Unsupported. 
    */
   public boolean addParameter(int parameterId, Object parameter) {
      return false;
   }

   /* 
    * Returns false.  Unsupported.
    */
   public boolean addParameter(String parameterId, Object parameter) {
      return false;
   }

   /* 
    * Returns false.  Unsupported.
    */
   public boolean addParameters(Map copyFrom) {
      return false;
   }

   /* 
    * Returns the value associated with the requested parameter. 
    * If requested parameter is non-existent then return null.
    * If the parameter is this Avp itself, then return its value as defined by
    * the counterpart ModelNode parser, or this event if it is grouped.
    * Otherwise return the values of the matching sub Avps in a List,
    * grouped sub Avps wrapped as GroupedAvpMapEvent.
    * Avp type 7 is the grouped type.
    */
   public Object getParameter(String parameterId) {
      Object retVal = null; 
      // An unknown parameter name returns null.
      AvpDefEntry def = namedAvpMap.get(parameterId);
      if (null != def) { 
         try {
         DiameterParser p = null;         
         // When this Avp is not the requested one, only its direct children are searched. A
         // grouped Avp always returns a list, which may be empty. A non-grouped Avp returns null.
         if (avp.getAvpCode() != def.getCode() || avp.getVendorId() != def.getVendorId()) {
            List<Object> lst = new LinkedList<Object>();
            if (avp.getType() == 7) {
               List<Avp> subs = avp.getDataAsGroup();
               for (Avp sub : subs) {
                  if (sub.getAvpCode() == def.getCode() && sub.getVendorId() == def.getVendorId()) {
                     if (sub.getType() == 7) {
                        lst.add(new GroupedAvpMapEvent(sub, namedAvpMap));
                     } else {
                        // The parser is created only once and reused for every matching child.
                        if (null == p) p = DiameterUtil.createParser(def);
                        lst.add (p.getValue(sub));
                     }
                  }
               }
               retVal = lst;
            }     
         } else {
            if (avp.getType() != 7) {
               p = DiameterUtil.createParser(def);
               retVal = p.getValue(avp);
            } else {
               // When this Avp is the requested grouped one, the same event object is returned.
               retVal = this;
            }
         }
         } catch (AvpDataException e) {
            // retVal is set only after the loop finishes, so a decode error makes the call return
            // null, never a partial list.
            e.printStackTrace();
         } catch (ModelException e) {
            e.printStackTrace();
         }
      }
      return retVal;
   }

   /* 
    * Looks up the parameter by the decimal string form of its id.
    */
   public Object getParameter(int parameterId) {
      // For example, id 263 is looked up under the name "263" in the same map.
      return getParameter(Integer.toString(parameterId));
   }

   /*
    * Returns null.  Unsupported.
    */   
   public MapEvent getParameterContainer() {
      return null;
   }

   /*
    * Returns null.  Unsupported.
    */
   public Object removeParameter(String parameter) {
      return null;
   }

   /*
    * Does nothing.  Unsupported.
    */
   public void setNameSpaceBroker(NameSpaceBroker nameSpaceBroker) {
      
   }

   /*
    * Does nothing.  Unsupported.
    */
   public void setParameterContainer(Map map) {
      
   }

/*
 * Does nothing.  Unsupported. 
 */
public void clear() {
   
}

   public Object clone() {
      Object clone = null;
      try {
         // The clone is shallow, so the Avp and the map are shared. If super.clone fails, the
         // result is null.
         clone = super.clone();
      } catch (CloneNotSupportedException e) {
      }
      return clone;
   }

   /* 
    * Always returns false.  Not meaningful.
    */
   public boolean containsKey(Object key) {
     return false;
   }

   /* 
    * Always returns false.  Not meaningful.
    */
   public boolean containsValue(Object value) {
      return false;
   }

   /* 
    * Returns null.  Not meaningful.
    */
   public Set entrySet() {
      return null;
   }

   /* 
    * Returns the value associated with key, or null on any failure.
    */
   public Object get(Object key) {
      try {
         // A non-String key causes a ClassCastException, which is caught here, so the call returns
         // null.
         return getParameter((String)key);
      }
      catch(Exception ex) {
         return null;
      }
   }

   /*
    * Always returns false.  Not meaningful.
    */
   public boolean isEmpty() {
      return false;
   }

   /* 
    * Returns the names of the sub Avps of a grouped Avp,
    * otherwise the name of the underlying Avp. 
    */
   public Set keySet() {
     Set<String> set = new HashSet<String>();
     // Only direct child names are collected, and duplicate child names collapse into one entry.
     if (avp.getType() == 7) {
        try {               
           for (Avp sub : avp.getDataAsGroup()) {
              set.add(sub.getName());                    
           }
        } catch (AvpDataException e) {
           // error parsing grouped Avp -- return the names collected so far.
        }        
     } else {
         set.add(avp.getName());
     }      
      return set;
   }

   /*
    * Does nothing.  Unsupported.
    */
   public Object put(String key, Object value) {
     return null;
   }

   /*
    * Does nothing.  Unsupported.
    */
   public void putAll(Map m) {
    

   }

   /*
    * Does nothing. Unsupported.
    */
   public Object remove(Object key) {
     return null;
   }

   public int size() {
      // This returns 0 whatever keySet contains.
      return 0;
   }

   /* 
    * Returns null.  Not meaningful.
    */
   public Collection values() {
      return null;
   }

   /*
    * Does nothing.  Unsupported.
    */
   public boolean addParameter(MapEventParameterInfo parameterId,
         Object parameter) {
      return false;
   }

   /*
    * Returns null.  Unsupported.
    */
   public Object getParameter(MapEventParameterInfo parameterId) {
      return null;
   }

   /*
    * Returns null.  Unsupported.
    */
   public Object removeParameter(MapEventParameterInfo parameter) {
      return null;
   }

/*
 * Does nothing.  Unsupported.
 */
public void separate(Object key) {
   
}
   
public List<MapEntry> getAndResetTraceEntries() {
   // This always returns the same empty, immutable list.
   return Collections.emptyList();
}
}
