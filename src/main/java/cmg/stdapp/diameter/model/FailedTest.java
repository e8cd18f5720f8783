/*
 * Records one failed check as a model name plus the observed value; subclasses supply the required
 * value and the leading text. toString puts these together in that order.
 */
package cmg.stdapp.diameter.model;

abstract class FailedTest {
   protected String myModelName;
   protected String myValue;

   public FailedTest(String modelName, String value) {
      myModelName = modelName;
      myValue = value;
   }

   public String getModelName() {
      return myModelName;
   }

   public void setModelName( String modelName ) {
      myModelName = modelName;
   }

   public String getValue() {
      return myValue;
   }

   public void setValue( String value ) {
      myValue = value;
   }

   public String toString() {
      StringBuilder buffer = new StringBuilder();
      appendToBuffer(buffer);
      // A missing value, as EventMapParser passes when the key is absent, prints as NULL instead
      // of being quoted.
      if( myValue != null )
         buffer.append(" \"").append(myValue).append('"');
      else
         buffer.append(" NULL");
      buffer.append(" != \"").append(getRequiredValue()).append('"');
      return buffer.toString();
   }
   
   public abstract String getRequiredValue();

   protected abstract void appendToBuffer(StringBuilder buffer);
}
