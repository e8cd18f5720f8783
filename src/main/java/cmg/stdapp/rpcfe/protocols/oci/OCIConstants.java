package cmg.stdapp.rpcfe.protocols.oci;

/**
 * Mandatory parameters of the Open Charging Interface operations. Each name is checked by
 * OCIMessageHandler.checkMandatoryParamFormat: CUST_TEL_NO as digits, action as ADD or SUBTRACT and
 * any other name as an amount, so "operation" itself is not listed here.
 */
public interface OCIConstants {

	String[] UPDATE_BALANCE_PARAMETERS = { "CUST_TEL_NO", "action", "amount" };

	String[] GET_BALANCE_PARAMETERS = { "CUST_TEL_NO" };
}
