/*
 * Immutable pair of activity and configuration strings. Ordering, equality and hash code all use
 * both fields, with the configuration compared first.
 */
package cmg.services.config.relationship;

/**
 * {@link Individual} is an object used in genealogy tree to indicate relations
 * between activities.
 * 
 */

public class Individual implements Comparable<Individual> {
   private final String activity;
   private final String configuration;

   /**
    * @param activity
    * @param configuration
    */
   public Individual(final String activity, final String configuration) {
      this.activity = activity;
      this.configuration = configuration;
   }

   /**
    * @return the activity
    */
   public String getActivity() {
      return activity;
   }

   /**
    * @return the configuration
    */
   public String getConfiguration() {
      return configuration;
   }

   @Override
   public int compareTo(Individual o) {
      // Orders by configuration, then by activity. For example, (a2,c1) precedes (a1,c2) because
      // c1 sorts before c2. A null field throws NullPointerException here, in equals and in
      // hashCode.
      int configCompare = configuration.compareTo(o.configuration);
      if(configCompare==0) {
         return activity.compareTo(o.activity);
      }
      return configCompare;
   }

   @Override
   public boolean equals(Object obj) {
      if(null!=obj) {
         if(obj instanceof Individual) {
            Individual o = (Individual) obj;
            return configuration.equals(o.configuration) && activity.equals(o.activity);
         }
      }
      return false;
   }

   @Override
   public int hashCode() {
      // Combines both fields with multiplier 31, consistent with equals, so equal pairs land in
      // the same hash bucket.
      int hash = 1;
      hash = hash * 31 + configuration.hashCode();
      hash = hash * 31 + activity.hashCode();
      return hash;
   }
   
}
