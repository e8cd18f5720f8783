package cmg.stdapp.radius.model;

/**
 * A response model; it holds its attributes as a request model does.
 */
public class ResponseModelImpl extends RequestModelImpl implements ResponseModel {
}
