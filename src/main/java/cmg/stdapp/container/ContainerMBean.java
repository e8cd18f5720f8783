package cmg.stdapp.container;

/**
 * Monitoring interface of an in-memory container.
 */
public interface ContainerMBean {

	int getSize();

	boolean isEmpty();

	boolean containsKey(Object key);

	Object[] getKeysAsArray();
}
