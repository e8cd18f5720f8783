/*
 * Alarm node value type; adds nothing beyond a serialization version id.
 */
package cmg.services;

public class AlarmNodeValueObject extends AbstractNodeValueObject {
	private static final long serialVersionUID = 1L;
}
