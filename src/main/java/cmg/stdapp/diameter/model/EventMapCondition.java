/*
 * Holds one condition as a non-null event-map key and the string value it must have;
 * EventMapParser.isConditionTrue looks the key up, compares the value's toString with
 * getRequiredValue, and on a miss calls newFailedTest to record the failure. Conditions sort and
 * compare by key first, then by required value.
 */
package cmg.stdapp.diameter.model;

class EventMapCondition implements Comparable<EventMapCondition>,Cloneable {
   private final String m_key;

   private final String m_requiredValue;

   public EventMapCondition( String key, String requiredValue ) {
      // Both fields are checked here, so compareTo, equals and hashCode can dereference them
      // without null tests.
      if( key == null ) throw new NullPointerException("key is null");
      if( requiredValue == null ) throw new NullPointerException("requiredValue is null");
      m_key = key;
      m_requiredValue = requiredValue;
   }

   public String getRequiredValue() {
      return m_requiredValue;
   }

   public String getKey() {
      return m_key;
   }

   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }

   /**
    * For example, ("a","2") sorts before ("b","1"), and ("a","1") before ("a","2"); zero exactly
    * when equals is true.
    */
   public int compareTo( EventMapCondition that ) {
      int diff = m_key.compareTo(that.m_key);
      if( diff == 0 )
         diff = m_requiredValue.compareTo(that.m_requiredValue);
      return diff;
   }

   public boolean equals( Object o ) {
      if( null == o || !(o instanceof EventMapCondition) )
         return false;
      EventMapCondition that = (EventMapCondition)o;
      return m_key.equals(that.m_key) && m_requiredValue.equals(that.m_requiredValue);
   }

   public int hashCode() {
      // Equal conditions share both fields, so their XORed hashes are equal too.
      return m_key.hashCode() ^ m_requiredValue.hashCode();
   }

   public String toString() {
      return "<EventMapCondition key=\"" + m_key + "\" value=\"" + m_requiredValue + "\"/>";
   }

   EventMapFailedTest newFailedTest(String modelName, String value) {
      return new EventMapFailedTest(modelName, value);
   }

   /**
    * The required value and key come from the enclosing condition, so toString yields, for
    * example, M: k "x" != "y".
    */
   class EventMapFailedTest extends FailedTest {
      public EventMapFailedTest(String modelName, String value) {
         super(modelName, value);
      }

      public String getRequiredValue() {
         return EventMapCondition.this.getRequiredValue();
      }

      protected void appendToBuffer(StringBuilder buffer) {
         buffer.append(myModelName).append(": ").append(EventMapCondition.this.getKey());
      }
   }
}
