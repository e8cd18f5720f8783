package cmg.protocols.parlay.fw;

import cmg.protocols.parlay.cs.IpChargingManagerImpl;

/**
 * Keeps an activated charging manager servant with its object id, so that it can be deactivated
 * when the framework destroys its service manager.
 */
public class ServantKeeper {

	private final byte[] oid;
	private final IpChargingManagerImpl servant;

	public ServantKeeper(byte[] oid, IpChargingManagerImpl servant) {
		this.oid = oid;
		this.servant = servant;
	}

	public byte[] getOid() {
		return oid;
	}

	public IpChargingManagerImpl getServant() {
		return servant;
	}
}
