package com.ericsson.cm.common.servermanagement;

import java.io.Serializable;

/**
 * Data that a server hands to its manager with an event, such as its deployment information on
 * registration.
 *
 * @param <T> the type of the data
 */
public class ServerToManagerData<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T myData;

	public T getData() {
		return myData;
	}

	public void setData(T aData) {
		myData = aData;
	}
}
