package com.ericsson.cm.common.resourcemanagement;

import java.io.Serializable;

/**
 * A resource of a server that the manager lists and updates, such as a connection pool profile.
 */
public interface Resource extends Serializable {

	String getName();
}
