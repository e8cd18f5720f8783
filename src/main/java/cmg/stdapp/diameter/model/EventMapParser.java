package cmg.stdapp.diameter.model;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

class EventMapParser extends MessageParser {
   private static final EventMapCondition[] EMPTY_EVENTMAPCONDITION_ARRAY = new EventMapCondition[0];

   private final EventMapCondition[] m_conditions;

   public EventMapParser( String name, ModelNode[] subNodes, EventMapCondition[] conditions, Logger aLogger )
   throws ModelException
   {
      super( name, subNodes, aLogger );
      // With null conditions the array is empty, and isConditionTrue always returns true.
      m_conditions = (conditions != null ? conditions : EMPTY_EVENTMAPCONDITION_ARRAY);
   }

   /**
    * Check if all the conditions of this class evaluate to true.
    * Looks up the keys specified in the EventMapConditions in eventMap and
    * compares their values with the required values. At the first missing or
    * different value a failed test is added to failedTestList and false is returned.
    * @param eventMap The current event map
    * @param failedTestList list receiving the first failed test, may be null
    * @return true if all the conditions are met,otherwise false.
    */
   public boolean isConditionTrue( Map<String,Object> eventMap, List<FailedTest> failedTestList ) {
      // Conditions are checked in array order, and the first failure returns, so at most one
      // failed test is added per call.
      for( int i = 0 ; i < m_conditions.length; ++i ) {
         Object o = eventMap.get(m_conditions[i].getKey());
         // A missing key and a key mapped to null both fail, and the failure is recorded with a
         // null value that prints as NULL.
         if( o == null ) {
            if( failedTestList != null )
               failedTestList.add(m_conditions[i].newFailedTest(getName(),null));
            return false;
         }

         // Only the string forms are compared, so an Integer 5 in the map meets a required value
         // of "5".
         if( !o.toString().equals(m_conditions[i].getRequiredValue()) ) {
            if( failedTestList != null )
               failedTestList.add(m_conditions[i].newFailedTest(getName(),o.toString()));
            return false;
         }
      }
      return true;
   }

   public EventMapCondition[] getEventMapConditions() {
      // This returns the internal array, or the shared empty array.
      return m_conditions;
   }

   public String toString() {
      StringBuilder buffer = new StringBuilder();
      buffer.append("<EventMapParser eventMapConditionCount=\"").append(m_conditions.length).append("\"");
      buffer.append(attributesToString());
      buffer.append(">\n");
      for( int i = 0 ; i < m_conditions.length ; ++i )
         buffer.append(ModelNode.indent(m_conditions[i].toString()));
      buffer.append(ModelNode.indent(subElementToString()));
      buffer.append("</EventMapParser>");
      return buffer.toString();
   }
}
