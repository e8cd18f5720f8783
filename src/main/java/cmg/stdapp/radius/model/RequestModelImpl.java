/*
 * Named request model that holds two attribute maps, one for AVPs and one for VSAs. Each map is
 * keyed by the attribute's type written as a decimal string.
 */
package cmg.stdapp.radius.model;

import java.util.HashMap;
import java.util.Map;

public class RequestModelImpl implements RequestModel{

    private String name;
    private Map<String, VendorAttribute> avps;
    private Map<String, VendorAttribute> vsas;

    public RequestModelImpl() {
        avps = new HashMap<String, VendorAttribute>();
        vsas = new HashMap<String, VendorAttribute>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The key is String.valueOf(type), so type 26 becomes "26". Adding a second attribute with the
     * same type replaces the first.
     */
    public void addAVP(VendorAttribute attr) {
        avps.put(String.valueOf(attr.getType()), attr);
    }

    public void addVSA(VendorAttribute attr) {
        vsas.put(String.valueOf(attr.getType()), attr);
    }

    /**
     * The live map is returned, so callers' changes alter this model.
     */
    public Map<String, VendorAttribute> getVSAs() {
        return vsas;
    }

    public Map<String, VendorAttribute> getAVPs() {
        return avps;
    }
}
