package cmg.services.config.configupdate.v7v7;

/**
 * The step of the same name of revision 6, run again for the files of revision 7 that were
 * written in the older form.
 */
public class DiamBEPeerRealmToGroupRealm extends cmg.services.config.configupdate.v6v6.DiamBEPeerRealmToGroupRealm {

	public DiamBEPeerRealmToGroupRealm() {
		super("CXC_172_8170_R4B", 2902);
	}
}
