package cmg.stdapp.container;

/**
 * Is given the entities of a container one by one.
 */
public interface EntityListener {

	void consume(Entity entity);
}
