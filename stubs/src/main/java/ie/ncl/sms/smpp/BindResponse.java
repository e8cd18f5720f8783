/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

/** Told whether a bind succeeded (exception null) or failed. */
public interface BindResponse {
	void bindResponse(Exception exception, Binding binding);
}
