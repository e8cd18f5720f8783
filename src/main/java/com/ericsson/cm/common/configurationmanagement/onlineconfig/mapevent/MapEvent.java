package com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The event that carries a request's fields through the workflow of a configuration, from
 * activity to activity, as named parameters.
 */
public interface MapEvent extends Map<String, Object>, Serializable, Cloneable {

	boolean addParameter(String aParameterId, Object aParameter);

	boolean addParameter(int aParameterId, Object aParameter);

	boolean addParameter(MapEventParameterInfo aParameterId, Object aParameter);

	@SuppressWarnings("rawtypes")
	boolean addParameters(Map aCopyFrom);

	/**
	 * @return the parameter, else the name space parameter of that name, else null
	 */
	Object getParameter(String aParameterId);

	Object getParameter(int aParameterId);

	Object getParameter(MapEventParameterInfo aParameterId);

	Object removeParameter(String aParameter);

	Object removeParameter(MapEventParameterInfo aParameter);

	MapEvent getParameterContainer();

	@SuppressWarnings("rawtypes")
	void setParameterContainer(Map aMap);

	void setNameSpaceBroker(NameSpaceBroker aNameSpaceBroker);

	/**
	 * Gives the event its own copy of the value of the key.
	 */
	void separate(Object aKey);

	/**
	 * @return the changes traced since the last call
	 */
	List<MapEntry> getAndResetTraceEntries();

	Object clone();
}
