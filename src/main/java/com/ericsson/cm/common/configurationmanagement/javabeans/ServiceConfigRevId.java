package com.ericsson.cm.common.configurationmanagement.javabeans;

/**
 * The revision of a configuration that stands at a position in a service (a chain of
 * configurations).
 */
public class ServiceConfigRevId extends ConfigRevId {

	private static final long serialVersionUID = 1L;

	public ServiceConfigRevId(ConfigRevId aRevId, String aServiceName, String aServiceCollectionName, int aServiceId,
			int aServiceCollectionId, String aPositionInService) {
		super(aRevId.getConfigName(), aRevId.getId(), aRevId.getCollectionId(), aRevId.getRevision(), aRevId.getType(),
				aRevId.getConfigCollection());
		setService(aServiceName, aServiceCollectionName, aServiceId, aServiceCollectionId, aPositionInService);
	}
}
