package cmg.stdapp.rpcfe.protocols.sdp;

import java.util.Map;
import java.util.Set;

/**
 * Parameter names of the SDP account management operations GETACCOUNTINFO and UPDATE, as
 * SDPMessageHandler copies them between the RPC messages and the map events. The positions of the
 * repeated groups in the optional response arrays are the slice bounds that SDPMessageHandler uses.
 */
public interface SDPConstants {

	String[] MANDATORY_GET_ACCOUNT_INFO_REQ_PARAMS = { "operation", "version", "CUST_TEL_NO",
			"origin_node_type", "origin_node_id", "transaction_id", "transaction_date_time" };

	String[] OPTIONAL_GET_ACCOUNT_INFO_REQ_PARAMS = { "return_data" };

	String[] MANDATORY_UPDATE_REQ_PARAMS = MANDATORY_GET_ACCOUNT_INFO_REQ_PARAMS;

	String[] OPT_UPDATE_REQ_PARAMS = { "amount", "action", "currency", "service_class_old",
			"service_class_new", "action_ded_acc_amount", "dedicated_account_id", "dedicated_amount",
			"temp_blocked", "sup_exp_date_old", "sup_exp_date_new", "sfee_exp_date_old",
			"sfee_exp_date_new" };

	/** Request groups: the leading key of a repeated block and every key of the block */
	Map<String, Set<String>> PARAMETER_GROUPS = Map.of("dedicated_account_id",
			Set.of("dedicated_account_id", "dedicated_amount"));

	String[] MANDATORY_GET_ACCOUNT_INFO_RESP_PARAMS = { "response_date_time", "account_balance",
			"currency" };

	/** Single fields 0-31 and 40-45; repeated groups 32-35, 36-39 and 46-49 */
	String[] OPT_GET_ACCOUNT_INFO_RESP_PARAMS = { "transaction_id", "service_class",
			"service_class_original", "activation_date", "sup_exp_date", "sfee_exp_date",
			"credit_clearance_date", "service_removal_date", "temp_blocked", "language",
			"account_group_id", "community_id_1", "community_id_2", "community_id_3",
			"service_offerings", "promotion_plan_id", "promotion_start_date", "promotion_end_date",
			"accumulated_refill_value", "accumulated_refill_counter", "accumulated_progression_value",
			"accumulated_progression_counter", "last_refill_date", "last_refill_amount",
			"negative_balance_barring_date", "unbarring_date", "service_fee_period",
			"supervision_period", "first_ivr_call_done", "first_call_done", "master_account_number",
			"account_home_region",
			"dedicated_account_id", "dedicated_balance", "dedicated_expiry_date", "dedicated_start_date",
			"accumulator_id", "accumulator_value", "accumulator_start_date", "accumulator_reset_date",
			"usage_counter_total", "faf_indicator", "refill_unbar_date", "max_service_fee_period",
			"max_supervision_period", "account_prepaid_empty_limit",
			"faf_number", "faf_number_type", "faf_owner", "faf_start_date" };

	String[] OPT_GET_ACCOUNT_INFO_FAIL_RESP_PARAMS = { "transaction_id" };

	String[] MANDATORY_UPDATE_RESP_PARAMS = { "response_date_time" };

	/** Single fields 0-7 and 13-20; one repeated group 8-12 */
	String[] OPT_UPDATE_RESP_PARAMS = { "transaction_id", "new_account_balance", "currency",
			"service_class", "activation_date", "sup_exp_date", "sfee_exp_date", "temp_blocked",
			"dedicated_account_id", "dedicated_balance", "dedicated_expiry_date",
			"dedicated_balance_cleared", "dedicated_start_date",
			"account_group_id", "service_offerings", "language", "credit_clearance_date",
			"service_removal_date", "promotion_plan_id", "negative_balance_barring_date",
			"master_account_number" };

	String[] OPT_UPDATE_FAIL_RESP_PARAMS = { "transaction_id" };
}
