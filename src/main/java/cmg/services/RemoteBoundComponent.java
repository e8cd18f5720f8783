/*
 * Contract for components that report the URI they are bound at.
 */
package cmg.services;

import java.net.URI;

public interface RemoteBoundComponent {
	public URI getUri();
}
