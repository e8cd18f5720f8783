package cmg.services.config;

/**
 * Marks an activity that takes map events from the systems linked to it.
 */
public interface MapInput {
}
