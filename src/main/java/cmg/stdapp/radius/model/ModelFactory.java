/*
 * Static factory that builds vendor attributes and request and response models from their Impl
 * classes. It returns them typed as the model interfaces.
 */
package cmg.stdapp.radius.model;

public class ModelFactory {
    /**
     * The private constructor prevents instances, so only the static methods are used.
     */
    private ModelFactory() {
    }

    public static VendorAttribute createVendorAttribute(int type, int dataType, String name) {
        VendorAttribute attr = new VendorAttributeImpl(type, dataType, name);
        return attr;
    }

    /**
     * The attribute starts with type 0, an empty name and data type 1, which are the defaults in
     * VendorAttributeImpl.
     */
    public static VendorAttribute createVendorAttribute() {
        VendorAttribute attr = new VendorAttributeImpl();
        return attr;
    }

    public static RequestModel createRequestModel() {
        RequestModelImpl model = new RequestModelImpl();
        return model;
    }

    public static ResponseModel createResponseModel() {
        ResponseModelImpl model = new ResponseModelImpl();
        return model;
    }

}
