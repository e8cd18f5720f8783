package cmg.services.config.relationship;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Relation} represents a one-to-many relation, {@link Relation} is, in
 * other words, a family dealing with one parent and many children
 * 
 */

public class Relation {
   private final Individual from;
   private final List<Individual> to;

   /**
    * @param parent
    */
   public Relation(final Individual parent) {
      from = parent;
      to = new ArrayList<>();
   }

   /**
    * @param parent
    * @param child
    */
   public Relation(final Individual parent, final Individual child) {
      from = parent;
      to = new ArrayList<>();
      to.add(child);
   }

   /**
    * The given list is stored as is, so later changes to it by the caller show up here.
    */
   public Relation(final Individual parent, final List<Individual> children) {
      from = parent;
      to = children;
   }

   /**
    * @return the parent
    */
   public Individual getFrom() {
      return from;
   }

   /**
    * @return the children
    */
   public List<Individual> getTo() {
      // Returns the live list, so callers can add or remove children.
      return to;
   }

   /**
    * True when the individual equals the parent or any child, matching on configuration and
    * activity.
    */
   public boolean isRelatedTo(final Individual individual) {
      if (from.equals(individual)) {
         return true;
      }
      for (Individual child : to) {
         if (individual.equals(child)) {
            return true;
         }
      }
      return false;
   }
   
}
