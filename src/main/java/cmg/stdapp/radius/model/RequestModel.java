package cmg.stdapp.radius.model;

import java.util.Map;

/**
 * A named request of the protocol definition with the attributes it carries, keyed by type.
 */
public interface RequestModel {

    String getName();

    void setName(String name);

    void addAVP(VendorAttribute attr);

    void addVSA(VendorAttribute attr);

    Map<String, VendorAttribute> getVSAs();

    Map<String, VendorAttribute> getAVPs();
}
