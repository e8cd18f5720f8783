package cmg.stdapp.radius.model;

import java.util.Map;

/**
 * A named response of the protocol definition, chosen by the Response-Selector parameter, with the
 * attributes it sends, keyed by type.
 */
public interface ResponseModel {

    String getName();

    void setName(String name);

    void addAVP(VendorAttribute attr);

    void addVSA(VendorAttribute attr);

    Map<String, VendorAttribute> getVSAs();

    Map<String, VendorAttribute> getAVPs();
}
