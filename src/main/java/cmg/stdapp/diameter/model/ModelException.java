package cmg.stdapp.diameter.model;

/**
 * Basic exception class which is root for the whole DA exceptions hierarchy. It
 * contains name of Diameter Model which throw this exception (if it is caught
 * on higher level) and other utilities.
 */
public class ModelException extends Exception {
   private static final long serialVersionUID = 1128465230660568355L;

   /** Owner model name. */
   private String m_modelName;
   /** Header of exception message. */
   private String m_prefix = "";

   /**
    * Constructs an <code>ModelException</code> with no specified detail.
    */
   public ModelException() {
      super();
   }

   /**
    * Constructs an <code>ModelException</code> with the specified detail
    * message.
    * 
    * @param message
    *           The detail message
    */
   public ModelException(String message) {
      super(message);
   }

   public ModelException(Throwable cause) {
      super(cause);
   }

   public ModelException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Returns name of Diameter Model which throw this exception (if it is caught
    * on higher level).
    * 
    * @return Diameter Model name or null if Diameter Model name is not set
    */
   public String getModelName() {
      return m_modelName;
   }

   /**
    * Sets name of Diameter Model which throw this exception.
    * 
    * @param modelName
    *           Diameter Model name
    */
   public void setModelName(String modelName) {
      m_modelName = modelName;
   }

   /**
    * Returns header of exception message.
    * 
    * @return exception message prefix which is a part of whole message
    */
   public String getPrefix() {
      return m_prefix;
   }

   /**
    * Builds full exception message by inserting prefix in front of original
    * exception message.
    * 
    * @param prefix
    *           part of full message which is inserted in front of message
    */
   public void prefix(String prefix) {
      if (prefix == null)
         return;
      // Each call inserts in front: prefix("A") followed by prefix("B") gives "BA" before the
      // message. Null is ignored.
      m_prefix = prefix + m_prefix;
   }

   /**
    * Returns if it is set, then Diameter Model name and full message, else
    * returns original exception message;
    */
   public String getMessage() {
      // Example: model "M", prefix "x: ", message "bad" gives "[M] x: bad". Without a detail
      // message the text ends in "null".
      String modelString = (m_modelName != null ? "[" + m_modelName + "] " : "");
      return modelString + m_prefix + super.getMessage();
   }

}//end of class ModelException
