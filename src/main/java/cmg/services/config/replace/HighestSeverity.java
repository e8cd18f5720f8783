/*
 * Records, for each activity name, the most severe RunTimeReconfigType reported so far.
 */
package cmg.services.config.replace;

import com.ericsson.cm.common.annotations.RunTimeReconfigType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HighestSeverity implements Serializable {
   private static final long serialVersionUID = 3881753305314928824L;

   private Map<String, RunTimeReconfigType> highestSeverity;

   public HighestSeverity() {
      highestSeverity = new HashMap<String, RunTimeReconfigType>();
   }

   /**
    * An activity not yet recorded starts from NoEffect. The stored value survives only when
    * hasHigherSeverity returns true for it against the new type; otherwise the new type is stored.
    * Either way the activity becomes known to containsActivity.
    */
   public void setHighestSeverity(final String activityName, final RunTimeReconfigType highestSeverityType) {
      RunTimeReconfigType currentlyHighest = highestSeverity.get(activityName) != null ? highestSeverity.get(activityName)
         : RunTimeReconfigType.NoEffect;

      if (!(currentlyHighest.hasHigherSeverity(highestSeverityType))) {
         currentlyHighest = highestSeverityType;
      }
      highestSeverity.put(activityName, currentlyHighest);
   }

   /**
    * Returns null for an activity that was never set.
    */
   public RunTimeReconfigType getHighestSeverity(final String activityName) {
      return highestSeverity.get(activityName);
   }

   public boolean containsActivity(final String activityName) {
      return highestSeverity.containsKey(activityName);
   }

   public boolean containsSeverity(final RunTimeReconfigType severity) {
      return highestSeverity.containsValue(severity);
   }

   /**
    * Returns the live key set of the map, so removing a name here also removes its entry.
    */
   public Set<String> getActivityNames() {
      return highestSeverity.keySet();
   }

   @Override
   public String toString() {
      return highestSeverity.toString();
   }
}
