package cmg.services.config;

/**
 * Marks an activity that hands map events on to the systems that it is linked to.
 */
public interface MapOutput {
}
