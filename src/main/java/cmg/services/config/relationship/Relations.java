package cmg.services.config.relationship;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Relations} is a genealogy tree class for activities on
 * one-level-deep. This class represents a two-generations family tree in
 * structure (parent and children in family tree terms) associated with each
 * other by same configuration.
 * 
 */

public class Relations {

   private List<Relation> relatives = new ArrayList<Relation>();

   /**
    * Returns a new list of every relation that has the individual as parent or child. The list is
    * empty when none match.
    */
   public List<Relation> getRelatives(final Individual individual) {
      List<Relation> relatedList = new ArrayList<Relation>();
      for (Relation related : relatives) {
         if (related.isRelatedTo(individual)) {
            relatedList.add(related);
         }
      }
      return relatedList;
   }
}
