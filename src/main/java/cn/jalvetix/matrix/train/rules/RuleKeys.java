/*
 * Defines string keys, grouped into public static nested classes by screen or payment flow. Every
 * member is a public static final String set to a literal, so each is a compile-time constant that
 * Java copies into any class that reads it; a changed value takes effect in those classes only
 * after they are recompiled. Most values keep the constant's kind prefix in lower case (action_,
 * list_action_, res_, key_, input_, js_). Config values are instead their own name in lower case.
 * Some constants in different nested classes hold the same string, so wherever keys are compared
 * by value they reach the same entry.
 */
package cn.jalvetix.matrix.train.rules;

/**
 * Acts only as a namespace: it declares no fields or methods of its own. The nested classes are
 * static, so callers write forms such as RuleKeys.TicketDetail.KEY_TRAIN_NO without creating any
 * object.
 */
public class RuleKeys {
	
	/**
	 * Keys for the login flow. Values keep the name's kind prefix, so ACTION_LOGIN is action_login
	 * and LIST_ACTION_LOGIN is list_action_login. Those are two different strings, and a map
	 * holding both keeps two entries.
	 */
	public static class LoginKeys {
		/**
		 * Each of the three INPUT_ values inserts login_ after input_, so INPUT_RAND_CODE is
		 * input_login_rand_code rather than the lower-cased name input_rand_code. Search for the
		 * value text, not a lowered name.
		 */
		public static final String INPUT_RAND_CODE = "input_login_rand_code";
		public static final String INPUT_USER_NAME = "input_login_user_name";
		public static final String INPUT_USER_PASSWORD = "input_login_user_password";
		/**
		 * The four ACTION_ keys are separate strings. Nothing in this class puts them in order;
		 * any sequence among them comes from whatever uses LIST_ACTION_LOGIN or the keys
		 * themselves.
		 */
		public static final String ACTION_LOGIN = "action_login";
		public static final String ACTION_PRE_LOGIN = "action_pre_login";
		public static final String ACTION_VERIFY_CODE = "action_verify_code";
		public static final String ACTION_CHECK_VERIFY_CODE = "action_check_verify_code";
		public static final String LIST_ACTION_LOGIN = "list_action_login";
		/**
		 * The PARAM_ values drop param_ from the name and begin with login_, so
		 * PARAM_LOGIN_PRE_LOGIN is login_pre_login. That string differs from ACTION_PRE_LOGIN
		 * (action_pre_login) and from RES_LOGIN_PRE_LOGIN (res_login_pre_login), so the three
		 * never collide.
		 */
		public static final String PARAM_LOGIN_LOGIN = "login_login";
		public static final String PARAM_LOGIN_PRE_LOGIN = "login_pre_login";
		public static final String PARAM_LOGIN_VERIFY_CODE = "login_verify_code";
		
		/**
		 * The only js_-prefixed values in the class; neither matches any res_ value, so an error
		 * stored under one is not found under the other.
		 */
		public static final String JS_LOGIN_ERROR = "js_login_error";
		public static final String JS_LOGIN_RESULT = "js_login_result";
		
		/**
		 * RES_ keys named after the login step keep the step's wording, as in
		 * res_login_verify_code beside action_verify_code. Code that derives one key from the
		 * other by swapping prefixes would miss the added login_ segment.
		 */
		public static final String RES_LOGIN_PRE_LOGIN = "res_login_pre_login";
		public static final String RES_LOGIN_VERIFY_CODE = "res_login_verify_code";
		public static final String RES_LOGIN_LOGIN_NAME = "res_login_login_name";
		/**
		 * Unlike its neighbours, this value has no login_ segment: it is
		 * res_check_rand_code_result. Its ACTION_ counterpart is action_check_verify_code, so the
		 * two differ in more than the prefix.
		 */
		public static final String RES_CHECK_RAND_CODE_RESULT = "res_check_rand_code_result";
		/**
		 * Four numbered error keys, from _1 to _4. Each is a separate constant, so code that reads
		 * them all has to name each one; there is no array or index form.
		 */
		public static final String RES_LOGIN_ERROR_1 = "res_login_error_1";
		public static final String RES_LOGIN_ERROR_2 = "res_login_error_2";
		public static final String RES_LOGIN_ERROR_3 = "res_login_error_3";
		public static final String RES_LOGIN_ERROR_4 = "res_login_error_4";
	}
	
	/**
	 * Configuration keys. Each value is its constant name in lower case, with no kind prefix
	 * added, apart from the two ticket-left keys noted below. For example, HOST_CMB_DOMIAN is
	 * host_cmb_domian.
	 */
	public static class Config {
		/**
		 * Two separate image keys, one for login and one for submitting an order. They share no
		 * string with LoginKeys.INPUT_RAND_CODE or with the rand-code keys in TicketDetail.
		 */
		public static final String LOGIN_RAND_CODE_IMAGE_STATIC = "login_rand_code_image_static";
		public static final String SUBMIT_ORDER_RAND_CODE_IMAGE_STATIC = "submit_order_rand_code_image_static";
		/**
		 * Separate from Search.ACTION_SEARCH_STATION_LIST_INFO (action_search_station_list_info)
		 * and StationList.RES_STATION_LIST. A station list read under one of these keys is not
		 * visible under the others.
		 */
		public static final String STATION_LIST_INFO = "station_list_info";
		/**
		 * CODE and CODE_NAME are two keys, and neither is a prefix match for the other once
		 * compared with equals. The value of the second is the first followed by _name.
		 */
		public static final String STATION_LIST_HOT_CITY_CODE = "station_list_hot_city_code";
		public static final String STATION_LIST_HOT_CITY_CODE_NAME = "station_list_hot_city_code_name";
		
		/**
		 * The TICKET_LIST_ keys come as INFO/SIZE pairs, base and left. Each member of a pair is
		 * an independent string, so a renamed INFO key does not carry its SIZE key along.
		 */
		public static final String TICKET_LIST_USE_IKA_INTERFACE = "ticket_list_use_ika_interface";
		public static final String TICKET_LIST_TICKET_MAX_DAY_LIMIT = "ticket_list_ticket_max_day_limit";
		public static final String TICKET_LIST_TICKET_BASE_INFO = "ticket_list_ticket_base_info";
		public static final String TICKET_LIST_TICKET_BASE_SIZE = "ticket_list_ticket_base_size";
		/**
		 * This value and the next one end in _new, which their constant names do not show.
		 * TICKET_LIST_TICKET_LEFT_INFO is ticket_list_ticket_left_info_new. It differs from
		 * TicketList.RES_TICKET_LEFT_INFO, which is res_ticket_list_ticket_left_info_new.
		 */
		public static final String TICKET_LIST_TICKET_LEFT_INFO = "ticket_list_ticket_left_info_new";
		public static final String TICKET_LIST_TICKET_LEFT_SIZE = "ticket_list_ticket_left_size_new";
		public static final String TICKET_LIST_TICKET_CHAR_NO_SUCH_TICKET_CLASS = "ticket_list_ticket_char_no_such_ticket_class";
		/**
		 * Distinct from both TICKET_LIST_TICKET_BASE_INFO and TicketList.RES_TICKET_BASE_INFO
		 * (res_ticket_list_ticket_base_info); the _in_left suffix makes it a third key.
		 */
		public static final String TICKET_LIST_TICKET_BASE_INFO_IN_LEFT = "ticket_list_ticket_base_info_in_left";
		/**
		 * Not to be confused with the KEY2_PASSENGER_TICKETS_n keys in TicketDetail, which have a
		 * key2_ prefix and a camel-case segment.
		 */
		public static final String TICKET_DETAIL_PASSENGER_TICKETS = "ticket_detail_passenger_tickets";
		
		public static final String STOP_LIST_STOP_INFO = "stop_list_stop_info";
		
		/**
		 * First of several _INDEX/_LENGTH pairs in this class. Others follow for completed orders,
		 * uncompleted orders, submit-success ticket info and order-submit-success tickets, with
		 * and without the resign variant. Each pair is two unrelated strings as far as the
		 * language is concerned.
		 */
		public static final String TICKET_DETAIL_PASSENGER_INFO_INDEX = "ticket_detail_passenger_info_index";
		public static final String TICKET_DETAIL_PASSENGER_INFO_LENGTH = "ticket_detail_passenger_info_length";
		
		/**
		 * Five host keys, one per value. The shown code holds none of the host values themselves,
		 * only the key names under which they are stored.
		 */
		public static final String HOST_12306_DOMIAN = "host_12306_domian";
		public static final String HOST_EPAY_12306_DOMIAN = "host_epay_12306_domian";
		public static final String HOST_UNIONPAY_DOMIAN = "host_unionpay_domian";
		public static final String HOST_CMB_DOMIAN = "host_cmb_domian";
		public static final String HOST_CCB_DOMIAN = "host_ccb_domian";
		
		/**
		 * COMPLETE and UNCOMPLETE differ only by the un prefix in both name and value. The strings
		 * are still distinct, so a typo between them silently reads the other key.
		 */
		public static final String URI_12306_COMPLETE_ORDERS = "uri_12306_complete_orders";
		public static final String URI_12306_UNCOMPLETE_ORDERS = "uri_12306_uncomplete_orders";
		
		/**
		 * Each key here is a single string; a state check and a time limit are separate entries
		 * even though their names share order_.
		 */
		public static final String ORDER_HAS_PAYFOR_STATE = "order_has_payfor_state";
		public static final String ORDER_PAY_LIMIT_TIME_FOR_IKA = "order_pay_limit_time_for_ika";
		
		/**
		 * Tips message and pay time form a pair under the pay_bank_list_ika_ stem; neither value
		 * is a prefix of the other, since they diverge after ika_pay_.
		 */
		public static final String PAY_BANK_LIST_IKA_PAY_TIPS_MESSAGE = "pay_bank_list_ika_pay_tips_message";
		public static final String PAY_BANK_LIST_IKA_PAY_TIME = "pay_bank_list_ika_pay_time";
		
		/**
		 * Three bank-code keys that differ only in their last segment: alipay, cmb and ccb. Code
		 * choosing among them by bank must map each bank to the matching constant.
		 */
		public static final String BANK_LIST_BANK_CODE_OF_ALIPAY = "bank_list_bank_code_of_alipay";
		public static final String BANK_LIST_BANK_CODE_OF_CMB = "bank_list_bank_code_of_cmb";
		public static final String BANK_LIST_BANK_CODE_OF_CCB = "bank_list_bank_code_of_ccb";
		
		
		/**
		 * The value is bank_list_to_show. It does not equal SubmitSuccess.LIST_ACTION_BANK_LIST,
		 * which is list_action_bank_list.
		 */
		public static final String BANK_LIST_TO_SHOW = "bank_list_to_show";	
		/**
		 * The only Config key with a numbered step (step_2). The CCB flow in BankPayUnionpayCCB
		 * also names step 2 and step 3 keys, but none of those strings match this one.
		 */
		public static final String BANK_LIST_BANK_PAY_STEP_2_SUCCESS_MSG_OF_CCB = "bank_list_bank_pay_step_2_success_msg_of_ccb";
		
		public static final String ORDER_INSURANCE_PRICE_INFO = "order_insurance_price_info";
		/**
		 * The name repeats ika and pay, and the value keeps that wording exactly:
		 * order_pay_ika_is_use_ika_server_on_off_pay.
		 */
		public static final String ORDER_PAY_IKA_IS_USE_IKA_SERVER_ON_OFF_PAY = "order_pay_ika_is_use_ika_server_on_off_pay";
		
		/**
		 * The completed-order keys use COMPLETED in some names and COMPLETE in others
		 * (ORDER_LIST_COMPLETE_ORDER_SEARCH_MONTHS). Each value follows its own name, so guessing
		 * the form from a neighbour gives a different, unknown key.
		 */
		public static final String ORDER_LIST_COMPLETED_ORDER_WHETHER_USE_NEW_UI = "order_list_completed_order_whether_use_new_ui";
		public static final String ORDER_LIST_COMPLETED_ORDER_ARRAY_INDEX = "order_list_completed_order_array_index";
		public static final String ORDER_LIST_COMPLETED_ORDER_ARRAY_LENGTH = "order_list_completed_order_array_length";
		public static final String ORDER_LIST_COMPLETE_ORDER_SEARCH_MONTHS = "order_list_complete_order_search_months";
		/**
		 * Two length keys: the plain one and one ending _2. Both are independent strings with no
		 * shared entry.
		 */
		public static final String COMPLETE_ORDER_TITLE_ARRAY_LENGTH = "complete_order_title_array_length";
		public static final String COMPLETE_ORDER_TITLE_ARRAY_LENGTH_2 = "complete_order_title_array_length_2";
		
		/**
		 * Uncompleted-order counterpart of the new-UI key above, spelled uncomplete in both name
		 * and value.
		 */
		public static final String ORDER_LIST_UNCOMPLETE_ORDER_WHETHER_USE_NEW_UI = "order_list_uncomplete_order_whether_use_new_ui";
		
		public static final String ORDER_LIST_UNCOMPLETE_ORDER_ARRAY_INDEX = "order_list_uncomplete_order_array_index";
		public static final String ORDER_LIST_UNCOMPLETE_ORDER_ARRAY_LENGTH = "order_list_uncomplete_order_array_length";
		
		/**
		 * Single key for a wait-order sequence number. It is unrelated to
		 * OrderList.KEY_SEQUENCE_NUMBER and KEY_SEQUENCE_NO, which start with key_.
		 */
		public static final String ORDER_LIST_UNCOMPLETE_WAIT_ORDER_SEQUENCE_NUM = "order_list_uncomplete_wait_order_sequence_num";
		
		/**
		 * Despite similar wording, these differ from ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_INDEX and
		 * _LENGTH further down. This pair starts submit_success_ and uses item_length, while the
		 * later pair starts order_submit_success_.
		 */
		public static final String SUBMIT_SUCCESS_TICKET_INFO_ARRAY_ITEM_LENGTH = "submit_success_ticket_info_array_item_length";
		public static final String SUBMIT_SUCCESS_TICKET_INFO_ARRAY_INDEX = "submit_success_ticket_info_array_index";

		
		/**
		 * A CCB and a CMB form of the same success-check key; the two values differ only in their
		 * first segment.
		 */
		public static final String CCB_PAY_SUCCESS_REMAIN_INFO_CONTAIN = "ccb_pay_success_remain_info_contain";
		public static final String CMB_PAY_SUCCESS_REMAIN_INFO_CONTAIN = "cmb_pay_success_remain_info_contain";
		
		/**
		 * A lone _INDEX key with no matching _LENGTH key in this class.
		 */
		public static final String RESIGN_TICKET_DETAIL_CERTIFICATE_NUM_INDEX = "resign_ticket_detail_certificate_num_index";
		
		public static final String APP_VERSION_USED_IN_IKA_STATISTICS = "app_version_used_in_ika_statistics";
		
		/**
		 * Separate from TicketList.KEY_COOKIE_REFERER (key_cookie_referer) and from the referer
		 * keys in BankPayUnionpayCCB.
		 */
		public static final String KEY_REFERER = "key_referer";
		
		/**
		 * The contain and replace keys form a pair that differs only in the word before _string.
		 */
		public static final String TICKET_DETAIL_TIPS_IF_CONTAIN_STRING = "ticket_detail_tips_if_contain_string";
		public static final String TICKET_DETAIL_TIPS_REPLACE_STRING = "ticket_detail_tips_replace_string";

		/**
		 * Each of these flags is a single key; the class defines no default for any of them.
		 */
		public static final String AVAILABILITY_SHOW = "availability_show";
		
		public static final String ADVERTISE_WHETHER_SHOW_ADVERTISEMENT = "advertise_whether_show_advertisement";
		
		/**
		 * Two counts for the to-pay table, one for the title and one for common items.
		 */
		public static final String TICKET_TO_PAY_TABLE_TITLE_NUM = "ticket_to_pay_table_title_num";
		public static final String TICKET_TO_PAY_COMMON_ITEM_NUM = "ticket_to_pay_common_item_num";
		
		/**
		 * A message key kept in Config although its value starts ticket_detail_. It is not part of
		 * TicketDetail and does not equal any key there.
		 */
		public static final String TICKET_DETAIL_YOU_HAVE_UNCOMPLETED_ORDER_MSG = "ticket_detail_you_have_uncompleted_order_msg";
		
		/**
		 * Four keys: index and length, each with a plain and a _for_resign form. Choosing the
		 * resign pair reads different entries from the plain pair.
		 */
		public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_INDEX = "order_submit_success_ticket_array_index";
		public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_LENGTH = "order_submit_success_ticket_array_length";
		public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_INDEX_FOR_RESIGN = "order_submit_success_ticket_array_index_for_resign";
		public static final String ORDER_SUBMIT_SUCCESS_TICKET_ARRAY_LENGTH_FOR_RESIGN = "order_submit_success_ticket_array_length_for_resign";
		
	}
	
	/**
	 * Keys for the ticket-list query. The station and date keys here carry a ticket_list segment.
	 * For example, KEY_TRAIN_DATE is key_ticket_list_train_date, while TicketDetail.KEY_TRAIN_DATE
	 * is key_train_date. Mixing constants from the two classes reaches different entries.
	 */
	public static class TicketList {
		public static final String KEY_FROM_STATION_TELECODE = "key_ticket_list_from_station_telecode";
		public static final String KEY_TO_STATION_TELECODE = "key_ticket_list_to_station_telecode";
		public static final String KEY_FROM_STATION_NAME = "key_ticket_list_from_station_name";
		public static final String KEY_TO_STATION_NAME = "key_ticket_list_to_station_name";
		public static final String KEY_TRAIN_DATE = "key_ticket_list_train_date";
		
		/**
		 * Unlike the keys just above, these two index keys carry no ticket_list segment:
		 * key_from_station_index.
		 */
		public static final String KEY_FROM_STATION_INDEX = "key_from_station_index";
		public static final String KEY_TO_STATION_INDEX = "key_to_station_index";
		
		
		/**
		 * The value is list_action_ticket_list, in the same form as the other list_action_ keys,
		 * though the constant name is spelled differently.
		 */
		public static final String LIST_ACITON_TICKET_LIST = "list_action_ticket_list";
		/**
		 * The ACTION_ keys come as plain and RESIGN_ forms, e.g. action_get_ticket_list and
		 * action_resign_get_ticket_list; the resign forms are distinct keys, not aliases.
		 */
		public static final String ACTION_GET_TICKET_LIST = "action_get_ticket_list";
		public static final String ACTION_LEFT_TICKET_INIT = "action_left_ticket_init";
		public static final String ACTION_RESIGN_GET_TICKET_LIST = "action_resign_get_ticket_list";
		public static final String ACTION_RESIGN_LEFT_TICKET_INIT = "action_resign_left_ticket_init";
		public static final String RES_TICKET_LIST_RESULT = "res_ticket_list_result";
		/**
		 * The value is res_ticket_list_ticket_left_info_new, with the same _new suffix as
		 * Config.TICKET_LIST_TICKET_LEFT_INFO but a different start, so the two never collide.
		 */
		public static final String RES_TICKET_LEFT_INFO = "res_ticket_list_ticket_left_info_new";
		public static final String RES_TICKET_LIST_MAYBE_ERROR_INFO = "res_ticket_list_maybe_error_info";
		
		/**
		 * Result keys for base info, first/last-station info and train number. Each value inserts
		 * ticket_list_ after res_, as in res_ticket_list_ticket_base_info.
		 */
		public static final String RES_TICKET_BASE_INFO = "res_ticket_list_ticket_base_info";
		public static final String RES_TICKET_LIST_TICKET_INFO_FOR_FIRST_LAST_STATION = "res_ticket_list_ticket_info_for_first_last_station";
		public static final String RES_TICKET_LIST_TICKET_TRAINNO_ONLY = "res_ticket_list_ticket_trainno_only";
		
		/**
		 * Distinct from Config.KEY_REFERER; the values are key_cookie_referer and key_referer.
		 */
		public static final String KEY_COOKIE_REFERER = "key_cookie_referer";
		
		/**
		 * No underscore before 1 here: key_from_station_backup1.
		 * TicketDetail.KEY_FROM_STATION_BACKUP_1 is key_from_station_backup_1, a different string,
		 * so the two classes do not share these entries.
		 */
		public static final String KEY_FROM_STATION_BACKUP1 = "key_from_station_backup1";
		public static final String KEY_TO_STATION_BACKUP1 = "key_to_station_backup1";
		
		/**
		 * A key for a price-list URI, with two result keys below for train number and price. All
		 * three values keep the get_ticket_price_list wording.
		 */
		public static final String KEY_GET_TICKET_PRICE_LIST_URI = "key_get_ticket_price_list_uri";

		public static final String RES_GET_TICKET_PRICE_LIST_TRAIN_NO = "res_get_ticket_price_list_train_no";
		public static final String RES_GET_TICKET_PRICE_LIST_PRICE = "res_get_ticket_price_list_price";
		
	}
	
	/**
	 * Keys for the ticket-detail and order-submit flow. The first six keys share values with other
	 * classes. KEY_TRAIN_NO and the two telecode keys equal StopList's first three keys.
	 * KEY_TRAIN_DATE equals OrderList.KEY_TRAIN_DATE. The two station-name keys equal those in
	 * OrderList and ResignTicket. In a map, a put through one alias overwrites the entry read
	 * through another. Two aliases cannot both be case labels in one switch, because Java rejects
	 * duplicate case labels.
	 */
	public static class TicketDetail {
		public static final String KEY_TRAIN_NO = "key_train_no";
		public static final String KEY_FROM_STATION_TELECODE = "key_from_station_telecode";
		public static final String KEY_TO_STATION_TELECODE = "key_to_station_telecode";
		public static final String KEY_FROM_STATION_NAME = "key_from_station_name";
		public static final String KEY_TO_STATION_NAME = "key_to_station_name";
		public static final String KEY_TRAIN_DATE = "key_train_date";
		
		/**
		 * key_left_ticket differs from KEY_LEFT_TICKET_STR below (key_left_ticket_str), which in
		 * turn equals ResignTicket.KEY_LEFT_TICKET_STR.
		 */
		public static final String KEY_LEFT_TICKET = "key_left_ticket";

		public static final String KEY_TRAIN_START_TIME = "key_train_start_time";
		public static final String KEY_ARRIVE_TIME = "key_arrive_time";
		/**
		 * Value key_lishi; the shown code gives it no other meaning.
		 */
		public static final String KEY_LISHI = "key_lishi";
		
		/**
		 * The one list_action_ key for this flow; the ACTION_ keys that follow are separate
		 * strings and this class gives them no order.
		 */
		public static final String LIST_ACTION_TICKET_DETAIL = "list_action_ticket_detail";
		
		public static final String ACTION_INIT_DC = "action_init_dc";
		public static final String ACTION_CHECK_LOGIN_USER = "action_check_login_user";
		public static final String ACTION_GET_PASSENGER_DTOS = "action_get_passenger_dtos";
		public static final String ACTION_CONFIRM_SINGLE_FOR_QUEUE = "action_confirm_single_for_queue";
		public static final String ACTION_CHECK_ORDER_INFO = "action_check_order_info";
		public static final String ACTION_GET_QUEUE_COUNT = "action_get_queue_count";
		public static final String ACTION_RESULT_ORDER_FOR_QUEUE = "action_result_order_for_queue";
		public static final String ACTION_GET_TICKET_DETAIL = "action_get_ticket_detail";
		public static final String ACTION_GET_TICKET_PRICE = "action_get_ticket_price";
		public static final String ACTION_SUBMIT_ORDER = "action_submit_order";
		/**
		 * Three numbered pre-submit keys plus a get-count key; the numbers 0, 1 and 2 only tell
		 * the strings apart. Matching result keys appear further down as
		 * RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_0/1/2.
		 */
		public static final String ACTION_SUBMIT_ORDER_PRE_0 = "action_submit_order_pre_0";
		public static final String ACTION_SUBMIT_ORDER_PRE_1 = "action_submit_order_pre_1";
		public static final String ACTION_SUBMIT_ORDER_PRE_2 = "action_submit_order_pre_2";
		public static final String ACTION_SUBMIT_ORDER_PRE_GET_COUNT_IS_NECESSARY = "action_submit_order_pre_get_count_is_necessary";
		public static final String ACTION_SUBMIT_ORDER_REQUEST= "action_submit_order_request";
		/**
		 * Two token-refresh keys, a plain one and a _before_submit one, with separate values.
		 */
		public static final String ACTION_REFRESH_TICKET_DETAIL_TOKEN = "action_refresh_ticket_detail_token";
		public static final String ACTION_REFRESH_TICKET_DETAIL_TOKEN_BEFORE_SUBMIT = "action_refresh_ticket_detail_token_before_submit";
		public static final String ACTION_QUERY_ORDER_WAIT_TIME = "action_query_order_wait_time";
		public static final String ACTION_PAY_ORDER = "action_pay_order";
		public static final String ACTION_TICKET_DETAIL_RAND_CODE = "action_ticket_detail_rand_code";
		/**
		 * The value spells the segment remian, as do the four RES_ keys further down that belong
		 * with it. A text match needs that exact form.
		 */
		public static final String ACTION_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT = "action_ticket_detail_get_remian_tickets_before_submit";
		
		/**
		 * Init result keys. RES_INIT_DC_ here pairs with RES_INIT_GC_ in ResignTicket; the two use
		 * different letters, so the strings never match.
		 */
		public static final String RES_INIT_DC_RESULT_REPEAT_SUBMIT_TOKEN = "res_init_dc_result_repeat_submit_token";
		public static final String RES_INIT_DC_SUBMIT_TICKET_INFO_FOR_SHOW = "res_init_dc_submit_ticket_info_for_show";
		/**
		 * These four values insert ticket_detail_ after res_, so RES_CARD_TYPE is
		 * res_ticket_detail_card_type. That differs from Register.RES_REGISTER_CARD_TYPE
		 * (res_register_card_type).
		 */
		public static final String RES_SUPPORTED_SEAT_TYPE = "res_ticket_detail_supported_seat_type";
		public static final String RES_CARD_TYPE = "res_ticket_detail_card_type";
		public static final String RES_TICKET_TYPE = "res_ticket_detail_ticket_type";
		public static final String RES_PASSENGER_INFO = "res_ticket_detail_passenger_info";
		
		/**
		 * The names say ticket detail but the values are
		 * res_resign_submit_resign_confirm_resign_start_time and _begin_time. These are the same
		 * strings as IkaWork's START_TIME and BEGIN_TIME keys, so START pairs with
		 * ORDER_TIME_START and BEGIN pairs with ORDER_TIME.
		 */
		public static final String RES_TICKET_DETAIL_ORDER_TIME_START = "res_resign_submit_resign_confirm_resign_start_time";
		public static final String RES_TICKET_DETAIL_ORDER_TIME = "res_resign_submit_resign_confirm_resign_begin_time";
		
		public static final String RES_TICKET_DETAIL_INIT_ERROR = "res_ticket_detail_init_error";
		/**
		 * Each ACTION_ key above has a RES_ partner named ..._RESULT, e.g. action_get_queue_count
		 * and res_get_queue_count_result. The prefix and suffix must both change to go from one to
		 * the other.
		 */
		public static final String RES_GET_PASSENGER_DTOS_RESULT = "res_get_passenger_dtos_result";
		public static final String RES_CONFIRM_SINGLE_FOR_QUEUE_RESULT = "res_confirm_single_for_queue_result";
		public static final String RES_CHECK_ORDER_INFO_RESULT = "res_check_order_info_result";
		public static final String RES_GET_QUEUE_COUNT_RESULT = "res_get_queue_count_result";
		public static final String RES_GET_TICKET_PRICE_RESULT = "res_get_ticket_price_result";
		public static final String RES_RESULT_ORDER_FOR_QUEUE_RESULT = "res_result_order_for_queue_result";
		/**
		 * RES_SUBMIT_ORDER is res_submit_order. RES_SUBMIT_ORDER_ERROR is
		 * res_ticket_detail_submit_order_error, which equals RES_TICKET_DETAIL_SUBMIT_ORDER_ERROR
		 * in both OrderList and OrderListUncomplete.
		 */
		public static final String RES_SUBMIT_ORDER = "res_submit_order";
		public static final String RES_SUBMIT_ORDER_ERROR = "res_ticket_detail_submit_order_error";
		
		public static final String RES_SUBMIT_ORDER_REQUEST_RESULT = "res_submit_order_request_result";
		
		/**
		 * Two sets of payment keys follow: RES_PAY_ and RES_PAY_ORDER_. Similar fields are still
		 * different strings. For example, RES_PAY_TRAN_DATA is res_pay_tran_data and
		 * RES_PAY_ORDER_TRAN_DATA is res_pay_order_tran_data, and the sign key is mer_sign_msg in
		 * one set and mer_sign_message in the other.
		 */
		public static final String RES_PAY_MER_SIGN_MSG = "res_pay_mer_sign_msg";
		public static final String RES_PAY_APPID = "res_pay_appid";
		public static final String RES_PAY_MODE = "res_pay_mode";
		public static final String RES_PAY_INTERFACE_NAME = "res_pay_interface_name";
		public static final String RES_PAY_INTERFACE_VERSION = "res_pay_interface_version";
		public static final String RES_PAY_TRAN_DATA = "res_pay_tran_data";
		public static final String RES_PAY_TRANS_TYPE = "res_pay_trans_type";
		/**
		 * Begin, lose and residue times are three separate keys, and any relation among them is
		 * not encoded in the strings.
		 */
		public static final String RES_PAY_ORDER_BEGIN_TIME = "res_pay_order_begin_time";
		public static final String RES_PAY_ORDER_LOSE_TIME = "res_pay_order_lose_time";
		public static final String RES_PAY_ORDER_RESIDUE_TIME = "res_pay_order_residue_time";
		public static final String RES_PAY_ORDER_SEQUENCE_NUMBER = "res_pay_order_sequence_number";
		public static final String RES_PAY_ORDER_TRANS_TYPE = "res_pay_order_trans_type";
		public static final String RES_PAY_ORDER_TRAN_DATA = "res_pay_order_tran_data";
		public static final String RES_PAY_ORDER_MER_SIGN_MESSAGE = "res_pay_order_mer_sign_message";
		public static final String RES_PAY_ORDER_EPAY_URL = "res_pay_order_epay_url";
		/**
		 * The JSON form lives here. ResignTicket.RES_PAY_ORDER_PAR_ORDER_TEXT is the text form
		 * under a different value.
		 */
		public static final String RES_PAY_ORDER_PAR_ORDER_JSON = "res_pay_order_par_order_json";
		
		public static final String RES_TICKET_PRICE = "res_ticket_detail_ticket_price";
		public static final String RES_QUERY_ORDER_WAIT_TIME_RESULT = "res_query_order_wait_time_result";
		/**
		 * Both values end in camel-case randCode; because String.equals is case-sensitive,
		 * res_ticketdetail_randcode would be a different key.
		 */
		public static final String RES_TICKETDETAIL_RANDCODE = "res_ticketdetail_randCode";
		public static final String INPUT_TICKETDETAIL_RANDCODE = "input_ticketdetail_randCode";
		/**
		 * Cancel token and cancel sequence number are two keys. They differ from
		 * OrderList.RES_ORDER_LIST_TOKEN and RES_ORDER_LIST_SEQUENCE_NO.
		 */
		public static final String RES_TICKET_DETAIL_CANCEL_TOKEN = "res_ticket_detail_cancel_token";
		public static final String RES_TICKET_DETAIL_CANCEL_SEQUENCE_NO = "res_ticket_detail_cancel_sequence_no";
		public static final String RES_TICKET_DETAIL_INIT_TICKET_LEFT_STR = "res_ticket_detail_init_ticket_left_str";
		public static final String RES_TICKET_DETAIL_TOKEN = "res_ticket_detail_token";
		public static final String RES_TICKET_DETAIL_ORDER_TICKET_KEY = "res_ticket_detail_order_ticket_key";
		
		/**
		 * Title, value and total keys for order info. OrderListUncomplete adds _without_rowspan,
		 * _for_new_ui and _rowspan_value variants of the value key, each a distinct string.
		 */
		public static final String RES_TICKET_DETAIL_ORDER_INFO_TITLE = "res_ticket_detail_order_info_title";
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE = "res_ticket_detail_order_info_value";
		public static final String RES_TICKET_DETAIL_ORDER_TOTAL = "res_ticket_detail_order_total";
		/**
		 * Equals OrderListUncomplete.RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA, so both
		 * constants address one entry.
		 */
		public static final String RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA = "res_ticket_detail_order_total_price_for_ika";
		
		/**
		 * Steps 0 and 1 each have an error message and a _desc key. Step 2 instead has a message,
		 * an order id and a wait time, so the key sets are not uniform across steps.
		 */
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_0_ERR_MSG = "res_ticket_detail_submit_ticket_pre_0_err_msg";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_0_ERR_MSG_DESC = "res_ticket_detail_submit_ticket_pre_0_err_msg_desc";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_1_ERR_MSG = "res_ticket_detail_submit_ticket_pre_1_err_msg";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_1_ERR_MSG_DESC = "res_ticket_detail_submit_ticket_pre_1_err_msg_desc";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_2_MSG = "res_ticket_detail_submit_ticket_pre_2_msg";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_2_ORDER_ID = "res_ticket_detail_submit_ticket_pre_2_order_id";
		public static final String RES_TICKET_DETAIL_SUBMIT_TICKET_PRE_2_WAIT_TIME = "res_ticket_detail_submit_ticket_pre_2_wait_time";
		
		/**
		 * Ticket, two op keys and a count key for the remaining-ticket check before submitting,
		 * spelled remian like the ACTION_ key above.
		 */
		public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_TICKET = "res_ticket_detail_get_remian_tickets_before_submit_ticket";
		public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_OP_1 = "res_ticket_detail_get_remian_tickets_before_submit_op_1";
		public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_OP_2 = "res_ticket_detail_get_remian_tickets_before_submit_op_2";
		public static final String RES_TICKET_DETAIL_GET_REMIAN_TICKETS_BEFORE_SUBMIT_COUNT_T = "res_ticket_detail_get_remian_tickets_before_submit_count_t";
		
		/**
		 * Five seat-detail result keys, numbered 1 to 5, one per passenger number.
		 */
		public static final String RES_PASSENGER_1_SEAT_DETAIL = "res_passenger_1_seat_detail";
		public static final String RES_PASSENGER_2_SEAT_DETAIL = "res_passenger_2_seat_detail";
		public static final String RES_PASSENGER_3_SEAT_DETAIL = "res_passenger_3_seat_detail";
		public static final String RES_PASSENGER_4_SEAT_DETAIL = "res_passenger_4_seat_detail";
		public static final String RES_PASSENGER_5_SEAT_DETAIL = "res_passenger_5_seat_detail";
		
		/**
		 * Keys from here to the end of the class all start key_. Several mix case in the value,
		 * such as key_mmStr, key_ypInfoDetail and key_key_check_isChange, and those must be
		 * matched with that exact casing.
		 */
		public static final String KEY_FROM_STATION_TELECODE_NAME = "key_from_station_telecode_name";
		public static final String KEY_TO_STATION_TELECODE_NAME = "key_to_station_telecode_name";
		public static final String KEY_PARAM_TRAIN_DATE = "key_param_train_date";
		public static final String KEY_SEAT_TYPE = "key_seat_type";
		public static final String KEY_STATION_TRAIN_CODE = "key_station_train_code";
		public static final String KEY_LEFT_TICKET_STR = "key_left_ticket_str";
		public static final String KEY_TRAIN_LOCATION = "key_train_location";
		public static final String KEY_OLD_PASSENGER_STR = "key_old_passenger_str";
		public static final String KEY_PASSENGER_TICKET_STR = "key_passenger_ticket_str";
		public static final String KEY_MMSTR = "key_mmStr";
		public static final String KEY_PURPOSE_CODES = "key_purpose_codes";
		public static final String KEY_QUERY_FROM_STATION_NAME = "key_query_from_station_name";
		public static final String KEY_QUERY_TO_STATION_NAME = "key_query_to_station_name";
		/**
		 * Distinct from KEY_TRAIN_DATE, KEY_PARAM_TRAIN_DATE, KEY_ROUND_TRAIN_DATE and
		 * KEY_BACK_TRAIN_DATE; this class holds five separate date keys.
		 */
		public static final String KEY_DETAIL_TRAIN_DATE = "key_detail_train_date";
		public static final String KEY_SECRET_STR = "key_secret_str";
		public static final String KEY_SEAT_TYPES = "key_seat_types";
		public static final String KEY_YPINFODETAIL = "key_ypInfoDetail";
		public static final String KEY_ORDER_SEQUENCE_NO = "key_order_sequence_no";
		/**
		 * Backup keys use an underscore before the number (key_ticket_backup_2,
		 * key_from_station_backup_1), unlike TicketList's backup1 form.
		 */
		public static final String KEY_TICKET_BACKUP_2 = "key_ticket_backup_2";
		public static final String KEY_TICKET_BACKUP_3 = "key_ticket_backup_3";
		public static final String KEY_TICKET_BACKUP_4 = "key_ticket_backup_4";
		public static final String KEY_TO_STATION_BACKUP_1 = "key_to_station_backup_1";
		public static final String KEY_ROUND_TRAIN_DATE = "key_round_train_date";
		public static final String KEY_FROM_STATION_BACKUP_1 = "key_from_station_backup_1";
		public static final String KEY_BACK_TRAIN_DATE = "key_back_train_date";
		/**
		 * key_trainno differs from KEY_TRAIN_NO (key_train_no) and from KEY_TRAINNO3
		 * (key_trainno3) below.
		 */
		public static final String KEY_TRAINNO = "key_trainno";
		
		public static final String KEY_FROM_STATION_NO = "key_from_station_no";
		public static final String KEY_TO_STATION_NO = "key_to_station_no";
		public static final String KEY_TRAINNO3 = "key_trainno3";
		/**
		 * The value repeats key: key_key_check_isChange, with a capital C.
		 */
		public static final String KEY_KEY_CHECK_IS_CHANGE = "key_key_check_isChange";

		/**
		 * Passenger slots 1 to 6 each have seven keys. The tickets key is
		 * key2_passengerTickets_<n>, in camel case. The rest follow key2_passenger_<n>_<field> for
		 * seat, ticket, name, cardtype, cardno and mobileno. For example, slot 3's card number is
		 * key2_passenger_3_cardno.
		 */
		public static final String KEY2_PASSENGER_TICKETS_1 = "key2_passengerTickets_1";
		public static final String KEY2_PASSENGER_1_SEAT = "key2_passenger_1_seat";
		public static final String KEY2_PASSENGER_1_TICKET = "key2_passenger_1_ticket";
		public static final String KEY2_PASSENGER_1_NAME = "key2_passenger_1_name";
		public static final String KEY2_PASSENGER_1_CARDTYPE = "key2_passenger_1_cardtype";
		public static final String KEY2_PASSENGER_1_CARDNO = "key2_passenger_1_cardno";
		public static final String KEY2_PASSENGER_1_MOBILENO = "key2_passenger_1_mobileno";

		/**
		 * Slot 2, with the same seven fields as slot 1.
		 */
		public static final String KEY2_PASSENGER_TICKETS_2 = "key2_passengerTickets_2";
		public static final String KEY2_PASSENGER_2_SEAT = "key2_passenger_2_seat";
		public static final String KEY2_PASSENGER_2_TICKET = "key2_passenger_2_ticket";
		public static final String KEY2_PASSENGER_2_NAME = "key2_passenger_2_name";
		public static final String KEY2_PASSENGER_2_CARDTYPE = "key2_passenger_2_cardtype";
		public static final String KEY2_PASSENGER_2_CARDNO = "key2_passenger_2_cardno";
		public static final String KEY2_PASSENGER_2_MOBILENO = "key2_passenger_2_mobileno";

		/**
		 * Slot 3, with the same layout.
		 */
		public static final String KEY2_PASSENGER_TICKETS_3 = "key2_passengerTickets_3";
		public static final String KEY2_PASSENGER_3_SEAT = "key2_passenger_3_seat";
		public static final String KEY2_PASSENGER_3_TICKET = "key2_passenger_3_ticket";
		public static final String KEY2_PASSENGER_3_NAME = "key2_passenger_3_name";
		public static final String KEY2_PASSENGER_3_CARDTYPE = "key2_passenger_3_cardtype";
		public static final String KEY2_PASSENGER_3_CARDNO = "key2_passenger_3_cardno";
		public static final String KEY2_PASSENGER_3_MOBILENO = "key2_passenger_3_mobileno";

		/**
		 * Slot 4, with the same layout.
		 */
		public static final String KEY2_PASSENGER_TICKETS_4 = "key2_passengerTickets_4";
		public static final String KEY2_PASSENGER_4_SEAT = "key2_passenger_4_seat";
		public static final String KEY2_PASSENGER_4_TICKET = "key2_passenger_4_ticket";
		public static final String KEY2_PASSENGER_4_NAME = "key2_passenger_4_name";
		public static final String KEY2_PASSENGER_4_CARDTYPE = "key2_passenger_4_cardtype";
		public static final String KEY2_PASSENGER_4_CARDNO = "key2_passenger_4_cardno";
		public static final String KEY2_PASSENGER_4_MOBILENO = "key2_passenger_4_mobileno";

		/**
		 * Slot 5, with the same layout; the last slot with a RES_PASSENGER_n_SEAT_DETAIL key
		 * above.
		 */
		public static final String KEY2_PASSENGER_TICKETS_5 = "key2_passengerTickets_5";
		public static final String KEY2_PASSENGER_5_SEAT = "key2_passenger_5_seat";
		public static final String KEY2_PASSENGER_5_TICKET = "key2_passenger_5_ticket";
		public static final String KEY2_PASSENGER_5_NAME = "key2_passenger_5_name";
		public static final String KEY2_PASSENGER_5_CARDTYPE = "key2_passenger_5_cardtype";
		public static final String KEY2_PASSENGER_5_CARDNO = "key2_passenger_5_cardno";
		public static final String KEY2_PASSENGER_5_MOBILENO = "key2_passenger_5_mobileno";

		/**
		 * Slot 6, the highest slot number defined in this class.
		 */
		public static final String KEY2_PASSENGER_TICKETS_6 = "key2_passengerTickets_6";
		public static final String KEY2_PASSENGER_6_SEAT = "key2_passenger_6_seat";
		public static final String KEY2_PASSENGER_6_TICKET = "key2_passenger_6_ticket";
		public static final String KEY2_PASSENGER_6_NAME = "key2_passenger_6_name";
		public static final String KEY2_PASSENGER_6_CARDTYPE = "key2_passenger_6_cardtype";
		public static final String KEY2_PASSENGER_6_CARDNO = "key2_passenger_6_cardno";
		public static final String KEY2_PASSENGER_6_MOBILENO = "key2_passenger_6_mobileno";
		
	}
	
	/**
	 * Keys for the search page. ACTION_SEARCH_UNCOMPLETE_ORDER_LIST_VALUE is its own string. It is
	 * not OrderList.ACTION_GET_UNCOMPLETE_ORDER_LIST, and RES_SEARCH_NO_UNCOMPLETE_ORDERS does not
	 * equal OrderList.RES_ORDER_LIST_NO_UNCOMPLETE_ORDERS.
	 */
	public static class Search {
		public static final String ACTION_SEARCH_UNCOMPLETE_ORDER_LIST_VALUE = "action_search_uncomplete_order_list_value";
		public static final String RES_SEARCH_NO_UNCOMPLETE_ORDERS = "res_search_no_uncomplete_orders";
		public static final String RES_SEARCH_ORDER_VALUE = "res_search_order_value";
		public static final String LIST_ACTION_SEARCH_PAGE_GET_UNCOMPLETE_ORDERS = "list_action_search_page_get_uncomplete_orders";
		public static final String ACTION_SEARCH_STATION_LIST_INFO = "action_search_station_list_info";
	}
	
	/**
	 * Keys for the registration flow. There are eight ACTION_ keys, one LIST_ACTION_REGISTER key,
	 * result keys under res_, and form fields under key_register_input_.
	 */
	public static class Register {
		public static final String ACTION_INIT_REGISTER = "action_init_register";
		public static final String ACTION_GET_ALL_CITY = "action_get_all_city";
		public static final String ACTION_GET_SCHOOL_BY_PROVINCE_CODE = "action_get_school_by_province_code";
		public static final String ACTION_GET_PASSENGER_TYPE = "action_get_passenger_type";
		/**
		 * A verify-code key and a refresh-verify-code key with separate values.
		 * RES_REGISTER_VERIFY_CODE below holds the matching result.
		 */
		public static final String ACTION_REGISTER_VERIFY_CODE = "action_register_verify_code";
		public static final String ACTION_REGISTER_REFRESH_VERIFY_CODE = "action_register_refresh_verify_code";
		public static final String ACTION_REGISTER_SUBMIT = "action_register_submit";
		public static final String ACTION_REFRESH_REGISTER_TOKEN = "action_refresh_register_token";
		
		public static final String RES_REGISTER_SCHOOL_PROVINCES = "res_register_school_provinces";
		public static final String RES_REGISTER_TOKEN = "res_register_token";
		public static final String RES_REGISTER_SCHOOL_LIST = "res_register_school_list";
		public static final String RES_REGISTER_PASSENGER_TYPE = "res_register_passenger_type";
		public static final String RES_REGISTER_CARD_TYPE = "res_register_card_type";
		public static final String RES_REGISTER_GENDER_TYPE = "res_register_gender_type";
		public static final String RES_REGISTER_VERIFY_CODE = "res_register_verify_code";
		/**
		 * The two submit-result values keep the subitmit spelling of their names, as in
		 * res_subitmit_result_error; a lookup with submit would miss them.
		 */
		public static final String RES_SUBITMIT_RESULT_PAGE_CONTENT = "res_subitmit_result_page_content";
		/**
		 * Unlike the nearby RES_REGISTER_ keys, this one is not listed beside an ACTION_ key; no
		 * action here carries check_email.
		 */
		public static final String RES_REGISTER_CHECK_EMAIL = "res_register_check_email";
		
		
		public static final String RES_REGISTER_GET_ALL_CITY = "res_register_get_all_city";
		public static final String RES_SUBITMIT_RESULT_ERROR = "res_subitmit_result_error";
		
		public static final String LIST_ACTION_REGISTER = "list_action_register";
		
		/**
		 * Form-field keys all start key_register_input_, so KEY_REGISTER_INPUT_EMAIL is
		 * key_register_input_email.
		 */
		public static final String KEY_REGISTER_INPUT_USER_REAL_NAME = "key_register_input_user_real_name";
		public static final String KEY_REGISTER_INPUT_SEX_CODE = "key_register_input_sex_code";
		public static final String KEY_REGISTER_INPUT_PASSENGER_TYPE = "key_register_input_passenger_type";
		public static final String KEY_REGISTER_INPUT_CARD_TYPE = "key_register_input_card_type";
		public static final String KEY_REGISTER_INPUT_CARD_NO = "key_register_input_card_no";
		public static final String KEY_REGISTER_INPUT_BORN_DATE = "key_register_input_born_date";
		public static final String KEY_REGISTER_INPUT_PROVINCE_CODE = "key_register_input_province_code";
		public static final String KEY_REGISTER_INPUT_STUDENT_ENTER_YEAR = "key_register_input_student_enter_year";
		public static final String KEY_REGISTER_INPUT_SCHOOL_NAME = "key_register_input_school_name";
		public static final String KEY_REGISTER_INPUT_SCHOOL_CLASS = "key_register_input_school_class";
		public static final String KEY_REGISTER_INPUT_SCHOOL_CODE = "key_register_input_school_code";
		public static final String KEY_REGISTER_INPUT_SCHOOL_SYSTEM = "key_register_input_school_system";
		public static final String KEY_REGISTER_INPUT_EMAIL = "key_register_input_email";
		public static final String KEY_REGISTER_INPUT_USER_LOGIN_NAME = "key_register_input_user_login_name";
		/**
		 * Password and voice password each come with a _confirm key, making four independent
		 * strings.
		 */
		public static final String KEY_REGISTER_INPUT_PASSWORD = "key_register_input_password";
		public static final String KEY_REGISTER_INPUT_PASSWORD_CONFIRM = "key_register_input_password_confirm";
		public static final String KEY_REGISTER_INPUT_VOICE_PASSWORD = "key_register_input_voice_password";
		public static final String KEY_REGISTER_INPUT_VOICE_PASSWORD_CONFIRM = "key_register_input_voice_password_confirm";
		/**
		 * Preferred stations have a code key and a name key for each end, four in all. They are
		 * distinct from the TicketDetail and TicketList station keys.
		 */
		public static final String KEY_REGISTER_INPUT_PREFERENCE_FROM_STATION_CODE = "key_register_input_preference_from_station_code";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_FROM_STATION_NAME = "key_register_input_preference_from_station_name";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_TO_STATION_CODE = "key_register_input_preference_to_station_code";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_TO_STATION_NAME = "key_register_input_preference_to_station_name";
		public static final String KEY_REGISTER_INPUT_PREFERENCE_CARD_NO = "key_register_input_preference_card_no";
		public static final String KEY_REGISTER_INPUT_MOBILE = "key_register_input_mobile";
		public static final String KEY_REGISTER_INPUT_STUDENT_NO = "key_register_input_student_no";
		public static final String KEY_REGISTER_INPUT_STUDENT_DEPARTMENT = "key_register_input_student_department";
		
		public static final String KEY_REGISTER_INPUT_STATION_PINYIN = "key_register_input_station_pinyin";
		
		/**
		 * This registration rand-code key is key_register_input_rand_code. It equals neither
		 * ResignTicket.KEY_RAND_CODE (rand) nor LoginKeys.INPUT_RAND_CODE.
		 */
		public static final String KEY_REGISTER_INPUT_RAND_CODE = "key_register_input_rand_code";
		
	}
	
	/**
	 * Three keys for the account page: one action, one action list and one result, with the result
	 * value inserting account_ after res_.
	 */
	public static class Account {
		public static final String ACTION_ACCOUNT = "action_account";
		public static final String LIST_ACTION_ACCOUNT = "list_action_account";
		public static final String RES_USER_INFO = "res_account_user_info";
	}
	
	/**
	 * Keys for re-signing a ticket. KEY_LEFT_TICKET_STR equals TicketDetail.KEY_LEFT_TICKET_STR.
	 * KEY_RESIGN_FROM_STATION_NAME and KEY_RESIGN_TO_STATION_NAME are key_from_station_name and
	 * key_to_station_name, with no resign segment. Those are the same strings as TicketDetail's
	 * and OrderList's station-name keys.
	 */
	public static class ResignTicket {
		public static final String KEY_LEFT_TICKET_STR = "key_left_ticket_str";
		public static final String KEY_RESIGN_FROM_STATION_NAME = "key_from_station_name";
		public static final String KEY_RESIGN_TO_STATION_NAME = "key_to_station_name";
		/**
		 * From here the KEY_RESIGN_ values do include resign, as in key_resign_ticket_key, so they
		 * are separate from the TicketDetail keys of similar meaning.
		 */
		public static final String KEY_RESIGN_TICKET_KEY = "key_resign_ticket_key";
		public static final String KEY_RESIGN_TRAIN_DATE = "key_resign_train_date";
		public static final String KEY_RESIGN_STATION_TRAIN_CODE = "key_resign_station_train_code";
		public static final String KEY_RESIGN_TRAIN_NO = "key_resign_train_no";
		public static final String KEY_RESIGN_FROM_STATION_TELECODE= "key_resign_from_station_telecode";
		public static final String KEY_RESIGN_TO_STATION_TELECODE = "key_resign_to_station_telecode";
		public static final String KEY_RESIGN_START_TIME = "key_resign_start_time";
		public static final String KEY_RESIGN_END_TIME = "key_resign_end_time";
		
		/**
		 * key_passenger_1_seat has no 2 after key and differs from
		 * TicketDetail.KEY2_PASSENGER_1_SEAT (key2_passenger_1_seat).
		 */
		public static final String KEY_PASSENGER_1_SEAT = "key_passenger_1_seat";
		
		/**
		 * Distinct from Config.TICKET_DETAIL_PASSENGER_TICKETS and from the
		 * KEY2_PASSENGER_TICKETS_n keys.
		 */
		public static final String KEY_PASSENGER_TICKETS = "key_passenger_tickets";
		
		/**
		 * The only value in this class without a kind prefix: it is just rand. It differs from
		 * KEY_RESIGN_RAND (key_resign_rand) and KEY_RESIGN_RAND_CODE (key_resign_rand_code) below.
		 */
		public static final String KEY_RAND_CODE = "rand";
		
		/**
		 * A date range is two keys: from and to order date. The same pairing appears in OrderList
		 * as KEY_ORDER_LIST_COMPLETE_ORDER_FROM_DATE and _TO_DATE, under different strings.
		 */
		public static final String KEY_FROM_ORDER_DATE = "key_from_order_date";
		public static final String KEY_TO_ORDER_DATE = "key_to_order_date";
		public static final String KEY_RESIGN_RAND = "key_resign_rand";
		public static final String KEY_RESIGN_RAND_CODE = "key_resign_rand_code";
		public static final String KEY_TAGLIB_TOKEN = "key_taglib_token";
		
		/**
		 * Seven queue-count keys share the key_resign_queue_count_ stem and differ only in the
		 * final segment.
		 */
		public static final String KEY_RESIGN_QUEUE_COUNT_PASSENGER_SEAT = "key_resign_queue_count_passenger_seat";
		public static final String KEY_RESIGN_QUEUE_COUNT_TICKET = "key_resign_queue_count_ticket";
		public static final String KEY_RESIGN_QUEUE_COUNT_TRAIN_DATE = "key_resign_queue_count_train_date";
		public static final String KEY_RESIGN_QUEUE_COUNT_TRAIN_NO = "key_resign_queue_count_train_no";
		public static final String KEY_RESIGN_QUEUE_COUNT_STATION_TRAIN_CODE = "key_resign_queue_count_station_train_code";
		public static final String KEY_RESIGN_QUEUE_COUNT_FROM = "key_resign_queue_count_from";
		public static final String KEY_RESIGN_QUEUE_COUNT_TO = "key_resign_queue_count_to";
		
		/**
		 * Two list_action_ keys for separate step sequences: resign ticket detail, and going to
		 * resign.
		 */
		public static final String LIST_ACTION_RESIGN_TICKET_DETAIL = "list_action_resign_ticket_detail";
		public static final String LIST_ACTION_GOTO_RESIGN = "list_action_goto_resign";
		
		public static final String ACTION_GET_RESIGN_TICKET_DETAIL = "action_get_resign_ticket_detail";
		public static final String ACTION_RESIGN_CHECK_ORDER_INFO = "action_resign_check_order_info";
		public static final String ACTION_RESIGN_GET_QUEUE_COUNT = "action_resign_get_queue_count";
		public static final String ACTION_RESIGN_CONFIRM_RESIGN_QUEUE = "action_resign_confirm_resign_queue";
		/**
		 * INIT_GC here and ACTION_INIT_DC in TicketDetail are different strings.
		 */
		public static final String ACTION_INIT_GC = "action_init_gc";
		public static final String ACTION_CONFIRM_RESIGN_FOR_QUEUE = "action_confirm_resign_for_queue";
		public static final String ACTION_ORDER_RESIGN = "action_order_resign";
		/**
		 * Three pay keys: confirm, confirm_t and finish, each with its own value. Result keys for
		 * confirm and finish appear below.
		 */
		public static final String ACTION_ORDER_PAY_CONFIRM = "action_order_pay_confirm";
		public static final String ACTION_ORDER_PAY_CONFIRM_T = "action_order_pay_confirm_t";
		public static final String ACTION_ORDER_PAY_FINISH = "action_order_pay_finish";
		
		public static final String RES_INIT_GC_SUBMIT_TICKET_INFO_FOR_SHOW = "res_init_gc_submit_ticket_info_for_show";
		public static final String RES_INIT_GC_RESULT_REPEAT_SUBMIT_TOKEN = "res_init_gc_result_repeat_submit_token";
		public static final String RES_RESIGN_CHECK_ORDER_INFO_MSG = "res_resign_check_order_info_msg";
		public static final String RES_RESIGN_CHECK_ORDER_INFO_ERR_MSG = "res_resign_check_order_info_err_msg";
		/**
		 * Kept in ResignTicket although its value starts res_ticket_detail_. It does not equal
		 * TicketDetail.RES_GET_QUEUE_COUNT_RESULT.
		 */
		public static final String RES_TICKET_DETAIL_GET_QUEUE_COUNT_TICKET = "res_ticket_detail_get_queue_count_ticket";
		
		public static final String RES_RESIGN_CONFIRM_RESIGN_QUEUE_RESULT = "res_resign_confirm_resign_queue_result";
		
		/**
		 * The text form of the parent-order result. TicketDetail.RES_PAY_ORDER_PAR_ORDER_JSON is
		 * the JSON form under a different value.
		 */
		public static final String RES_PAY_ORDER_PAR_ORDER_TEXT = "res_pay_order_par_order_text";
		
		public static final String RES_RESIGN_TICKET_DETAIL_TICKET_INFO = "res_resign_ticket_detail_ticket_info";
		public static final String RES_RESIGN_TICKET_DETAIL_LEFT_TICKET_STR = "res_resign_ticket_detail_left_ticket_str";
		
		/**
		 * The result keys match their actions by stem: action_order_resign gives
		 * res_order_resign_result_token, action_order_pay_confirm gives
		 * res_order_pay_confirm_result, and action_order_pay_finish gives
		 * res_order_pay_finish_status.
		 */
		public static final String RES_ORDER_RESIGN_RESULT_TOKEN = "res_order_resign_result_token";
		public static final String RES_ORDER_PAY_CONFIRM_RESULT = "res_order_pay_confirm_result";
		public static final String RES_ORDER_PAY_FINISH_STATUS = "res_order_pay_finish_status";
		
	}
	
	/**
	 * Keys for a train's stop list. The first three equal TicketDetail's
	 * KEY_FROM_STATION_TELECODE, KEY_TO_STATION_TELECODE and KEY_TRAIN_NO, so a value stored under
	 * one class's constant is found under the other's. KEY_DEPART_DATE (key_depart_date) has no
	 * alias.
	 */
	public static class StopList {
		public static final String KEY_FROM_STATION_TELECODE = "key_from_station_telecode";
		public static final String KEY_TO_STATION_TELECODE = "key_to_station_telecode";
		public static final String KEY_TRAIN_NO = "key_train_no";
		public static final String KEY_DEPART_DATE = "key_depart_date";
		
		/**
		 * Stop-list-scoped forms with stop_list_ after key_. These do not alias the plain keys
		 * above, so key_stop_list_train_no and key_train_no are separate entries.
		 */
		public static final String KEY_STOP_LIST_FROM_STATION_TELECODE = "key_stop_list_from_station_telecode";
		public static final String KEY_STOP_LIST_TO_STATION_TELECODE = "key_stop_list_to_station_telecode";
		public static final String KEY_STOP_LIST_TRAIN_NO = "key_stop_list_train_no";
		public static final String KEY_STOP_LIST_DEPART_DATE = "key_stop_list_depart_date";
		
		public static final String RES_STOP_LIST_STOP_LIST_DATA = "res_stop_list_stop_list_data";
		
		public static final String ACTION_GET_STOP_LIST = "action_get_stop_list";
		public static final String LIST_ACTION_STOP_LIST = "list_action_stop_list";
	}
	
	/**
	 * Two keys for the station list: one list action and one result. The result value is
	 * res_station_list_station_list_data, with station_list repeated.
	 */
	public static class StationList {
		public static final String LIST_ACTION_STATION_LIST = "list_action_station_list";
		
		public static final String RES_STATION_LIST = "res_station_list_station_list_data";
	}
	
	/**
	 * Keys for a bank-pay flow. ACTION_INIT_BANK_PAY equals
	 * BankPayUnionpayCCB.ACTION_INIT_BANK_PAY (action_init_bank_pay), so the two classes share
	 * that entry. Most other keys name cmb.
	 */
	public static class BankPay {
		/**
		 * Get and refresh verify-code keys for this flow. They differ from
		 * LoginKeys.ACTION_VERIFY_CODE and from the CCB verify-code keys.
		 */
		public static final String ACTION_GET_VERIFY_CODE = "action_get_verify_code";
		public static final String ACTION_GET_REFRESH_VERIFY_CODE = "action_get_refresh_verify_code";
		public static final String ACTION_INIT_BANK_PAY = "action_init_bank_pay";
		public static final String ACTION_CMD_PAY = "action_cmd_pay";
		
		
		public static final String KEY_CMB_INIT_CARD_NO = "key_cmb_init_card_no";
		public static final String KEY_CMB_INIT_MOBILE_NO = "key_cmb_init_mobile_no";
		public static final String KEY_CMB_INIT_CMD_NO = "key_cmb_init_cmd_no";
		/**
		 * KEY_BANK_ID is key_bank_pay_bank_id, the only key in this class carrying bank_pay in its
		 * value.
		 */
		public static final String KEY_BANK_ID = "key_bank_pay_bank_id";
		public static final String KEY_CMB_INIT_DYNA_CODE = "key_cmb_init_dyna_code";
		public static final String LIST_ACTION_CMB_BANK_PAY = "list_action_cmb_bank_pay";
		
		/**
		 * CMB init results include client number, serial number and two cmd_no keys, one for net
		 * pay and one for credit card. Pay result and pay success result are separate keys.
		 */
		public static final String RES_CMB_INIT_CLIENT_NO = "res_cmb_init_client_no";
		public static final String RES_CMB_INIT_SERIAL_NO = "res_cmb_init_serial_no";
		public static final String RES_INIT_BANK_VERIFY_CODE_FOR_CMB_PAY = "res_init_bank_verify_code_for_cmb_pay";
		public static final String RES_CMB_INIT_CMD_NO_NET_PAY = "res_cmb_init_cmd_no_net_pay";
		public static final String RES_CMB_INIT_CMD_NO_CREDIT_CARD = "res_cmb_init_cmd_no_credit_card";
		public static final String RES_CMB_INIT_PAY_RESULT = "res_cmb_init_pay_result";
		
		public static final String RES_CMB_INIT_PAY_SUCCESS_RESULT = "res_cmb_init_pay_success_result";
		
		/**
		 * res_init_bank_for_cmb_bank_request has a UnionPay/CCB counterpart,
		 * res_init_bank_for_unionpay_ccb_bank_request; the two do not collide.
		 */
		public static final String RES_INIT_BANK_FOR_CMB_BANK_REQUEST = "res_init_bank_for_cmb_bank_request";
	}
	
	/**
	 * Keys for the UnionPay and CCB pay flow. Its ACTION_INIT_BANK_PAY equals
	 * BankPay.ACTION_INIT_BANK_PAY. All its other keys are unique to this class.
	 */
	public static class BankPayUnionpayCCB {
		public static final String ACTION_INIT_BANK_PAY = "action_init_bank_pay";
		public static final String ACTION_ENTER_UNIONPAY_PAGE = "action_enter_unionpay_page";
		public static final String ACTION_CCB_BANK_PAY_FORM_PAGE = "action_ccb_bank_pay_form_page";
		public static final String ACTION_GET_CCB_VERIFY_CODE = "action_get_ccb_verify_code";
		public static final String ACTION_PREPARE_GET_CCB_VERIFY_CODE = "action_prepare_get_ccb_verify_code";
		/**
		 * The value has a double underscore, action_prepare_get__refresh_ccb_verify_code, and must
		 * be matched with both underscores.
		 */
		public static final String ACTION_PREPARE_GET__REFRESH_CCB_VERIFY_CODE = "action_prepare_get__refresh_ccb_verify_code";
		/**
		 * The final pay step has three keys: at_last, at_last_2_step and at_last_3_step. The
		 * numbered ones line up with the second-step and third-step keys below.
		 */
		public static final String ACTION_CCB_PAY_AT_LAST = "action_ccb_pay_at_last";
		public static final String ACTION_CCB_PAY_AT_LAST_2_STEP = "action_ccb_pay_at_last_2_step";
		public static final String ACTION_CCB_PAY_AT_LAST_3_STEP = "action_ccb_pay_at_last_3_step";
		public static final String ACTION_LAST_ACTION_IN_UNIONPAY = "action_last_action_in_unionpay";
		public static final String ACTION_REQUEST_CCB_NET_FIRST_TIME = "action_request_ccb_net_first_time";
		public static final String ACTION_GET_PARAM_LIST_FOR_INIT_CCB_SELECT_BANK_PAGE = "action_get_param_list_for_init_ccb_select_bank_page";
		
		/**
		 * The three card and verify-code input keys spell uniompay in both name and value. The
		 * next two keys spell unionpay, so a shared stem cannot be assumed.
		 */
		public static final String KEY_UNIOMPAY_CCB_BANK_PAY_CARD_NUM = "key_uniompay_ccb_bank_pay_card_num";
		public static final String KEY_UNIOMPAY_CCB_BANK_PAY_CARD_NUM_A65 = "key_uniompay_ccb_bank_pay_card_num_a65";
		public static final String KEY_UNIOMPAY_CCB_BANK_PAY_VERIFY_CODE = "key_uniompay_ccb_bank_pay_verify_code";
		/**
		 * Second-step input is the last four phone digits; third-step input is an SMS code. Each
		 * is a single key.
		 */
		public static final String KEY_UNIONPAY_CCB_BANK_PAY_LAST_4_PHONE_NUM_4_SECOND_STEP = "key_unionpay_ccb_bank_pay_last_4_phone_num_4_second_step";
		public static final String KEY_UNIONPAY_CCB_BANK_PAY_SMS_CODE_4_THIRD_STEP = "key_unionpay_ccb_bank_pay_sms_code_4_third_step";
		
		/**
		 * Three referer keys: two init referers numbered 1 and 2, and one for the bank page.
		 */
		public static final String KEY_UNIONPAY_CCB_INIT_CCB_REFERER_1 = "key_unionpay_ccb_init_ccb_referer_1";
		public static final String KEY_UNIONPAY_CCB_INIT_CCB_REFERER_2 = "key_unionpay_ccb_init_ccb_referer_2";
		public static final String KEY_UNIONPAY_CCB_BANK_REFERER_FOR_CCB_BANK_PAGE = "key_unionpay_ccb_bank_referer_for_ccb_bank_page";
		
		public static final String LIST_ACTION_UNIONPAY_CCB_PAY = "list_action_unionpay_ccb_pay";
		
		public static final String RES_INIT_BANK_FOR_UNIONPAY_CCB_BANK_REQUEST = "res_init_bank_for_unionpay_ccb_bank_request";
		/**
		 * Results from init: an iframe source and an init error message, each a separate key.
		 */
		public static final String RES_UNIONPAY_CCB_BANK_IFRAME_SRC_FOR_NEXT_REQUESTS = "res_unionpay_ccb_bank_iframe_src_for_next_requests";
		public static final String RES_UNIONPAY_CCB_BANK_INIT_BANK_ERROR_MSG = "res_unionpay_ccb_bank_init_bank_error_msg";
		
		/**
		 * Second-step result keys: a parameter pair, a card number, an amount and an error
		 * message, all with the res_unionpay_ccb_bank_ stem.
		 */
		public static final String RES_UNIONPAY_CCB_BANK_PARAM_PAIR_FOR_CCB_REQUEST = "res_unionpay_ccb_bank_param_pair_for_ccb_request";
		public static final String RES_UNIONPAY_CCB_BANK_PAY_CARD_NUM_4_SECOND_STEP = "res_unionpay_ccb_bank_pay_card_num_4_second_step";
		public static final String RES_UNIONPAY_CCB_BANK_PAY_MONEY_4_SECOND_STEP = "res_unionpay_ccb_bank_pay_money_4_second_step";
		public static final String RES_UNIONPAY_CCB_BANK_PAY_SECOND_STEP_ERROR_MSG = "res_unionpay_ccb_bank_pay_second_step_error_msg";
		
		
		/**
		 * The 3-step result message and the verify-code stream key use different stems:
		 * res_unionpay_ccb_bank_ and res_ccb_bank_.
		 */
		public static final String RES_UNIONPAY_CCB_BANK_PAY_3_STEP_RESULT_MSG = "res_unionpay_ccb_bank_pay_3_step_result_msg";
		public static final String RES_CCB_BANK_PAY_VERIFY_CODE_STREAM = "res_ccb_bank_pay_verify_code_stream";
		
		/**
		 * The overall pay result and a transaction number, as two separate keys.
		 */
		public static final String RES_UNIONPAY_CCB_BANK_PAY_RES = "res_unionpay_ccb_bank_pay_res";
		
		public static final String RES_UNIONPAY_CCB_TRANS_NUMBER = "res_unionpay_ccb_trans_number";
	}
	
	/**
	 * Keys for the order lists. ACTION_GET_UNCOMPLETE_ORDER_LIST equals the same-named constant in
	 * OrderListUncomplete and in SubmitSuccess. Many RES_ and ACTION_ keys here also equal
	 * OrderListUncomplete constants of the same name, so either class's constant reaches the same
	 * entry.
	 */
	public static class OrderList {
		public static final String LIST_ACTION_ORDER_LIST = "list_action_order_list";
		public static final String ACTION_GET_UNCOMPLETE_ORDER_LIST = "action_get_uncomplete_order_list";
		/**
		 * Uncompleted-order actions: continue pay, net pay, submit-success net pay and cancel. The
		 * last three equal OrderListUncomplete's constants of the same name.
		 */
		public static final String ACTION_CONTINUE_PAY_UNCOMPLETE_ORDER = "action_continue_pay_uncomplete_order";
		public static final String ACTION_ORDER_LIST_NET_PAY = "action_order_list_net_pay";
		public static final String ACTION_SUBMIT_SUCCESS_NET_PAY = "action_submit_success_net_pay";
		public static final String ACTION_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER = "action_order_list_cancel_uncomplete_order";
		
		public static final String ACTION_ORDER_LIST_UNCOMPLETED_ORDER_WAIT_TIME = "action_order_list_uncompleted_order_wait_time";
		public static final String ACTION_ORDER_LIST_UNCOMPLETED_ORDER_REFRESH_WAIT_TIME = "action_order_list_uncompleted_order_refresh_wait_time";
		/**
		 * Completed-order actions: get, get token, refund, confirm refund and check resign. None
		 * of these has an alias in OrderListUncomplete.
		 */
		public static final String ACTION_ORDER_LIST_GET_COMPLETE_ORDER = "action_order_list_get_complete_order";
		public static final String ACTION_ORDER_LIST_GET_TOKEN_FOR_COMPLETE_ORDER = "action_order_list_get_token_for_complete_order";
		public static final String ACTION_ORDER_LIST_COMPLETE_REFUND_TICKET = "action_order_list_complete_refund_ticket";
		public static final String ACTION_ORDER_LIST_COMPLETE_CONFIRM_REFUND_TICKET = "action_order_list_complete_confirm_refund_ticket";
		public static final String ACTION_ORDER_LIST_COMPLETE_CHECK_RESIGN = "action_order_list_complete_check_resign";
		/**
		 * The value is action_order_list_cancel_resign_order, spelled differently from the
		 * constant name. OrderListUncomplete.ACTION_ORDER_LIST_CANCEL_RESIGN_UNCOMPLETE_ORDER is a
		 * different string.
		 */
		public static final String ACTION_ORDER_LIST_CAMCEL_RESIGN_ORDER = "action_order_list_cancel_resign_order";
		
		
		
		/**
		 * Results for the uncomplete list, cancel, complete list and continue pay, each a separate
		 * key with a _result suffix.
		 */
		public static final String RES_UNCOMPLETE_ORDER_LIST_RESULT = "res_uncomplete_order_list_result";
		public static final String RES_UNCOMPLETE_ORDER_CANCEL_RESULT = "res_uncomplete_order_cancel_result";
		public static final String RES_GET_COMPLETE_ORDER_LIST_RESULT = "res_get_complete_order_list_result";
		public static final String RES_CONTINUE_PAY_ORDER_RESULT = "res_continue_pay_order_result";
		
		public static final String RES_ORDER_LIST_NO_UNCOMPLETE_ORDERS = "res_order_list_no_uncomplete_orders";
		public static final String RES_ORDER_LIST_ORDER_TITLE = "res_order_list_order_title";
		/**
		 * Three order-value forms: wait-completed, wait-completed for new UI, and waiting. Each
		 * equals the matching constant in OrderListUncomplete.
		 */
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAIT_COMPLETED = "res_order_list_order_value_wait_completed";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAIT_COMPLETED_FOR_NEW_UI = "res_order_list_order_value_wait_completed_for_new_ui";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAITING = "res_order_list_order_value_waiting";
		public static final String RES_ORDER_LIST_SEQUENCE_NO = "res_order_list_sequence_no";
		/**
		 * RES_ORDER_LIST_TOKEN and RES_ORDER_LIST_TOKEN_FOR_COMPLETE_ORDERS are different strings.
		 * Code reading a token for completed orders must use the second key.
		 */
		public static final String RES_ORDER_LIST_TOKEN = "res_order_list_token";
		public static final String RES_ORDER_LIST_TICKET_KEY = "res_order_list_ticket_key";
		public static final String RES_ORDER_LIST_TOKEN_FOR_COMPLETE_ORDERS = "res_order_list_token_for_complete_orders";
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_WAIT_TIME = "res_order_list_uncompleted_order_wait_time";
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_GET_WAIT_MSG = "res_order_list_uncompleted_order_get_wait_msg";
		public static final String RES_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER_SUCCESS = "res_order_list_cancel_uncomplete_order_success";
		public static final String RES_ORDER_LIST_UNCOMPLETE_ORDER_TOTAL_TIME = "res_order_list_uncomplete_order_total_time";
		
		
		/**
		 * From here the RES_ keys cover completed orders, with complete_ in the value.
		 * res_order_list_complete_order_value and its _for_new_ui form are two entries.
		 */
		public static final String RES_ORDER_LIST_NO_COMPLETE_ORDERS = "res_order_list_no_complete_orders";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_TITLE = "res_order_list_complete_order_title";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_ALL_TICKETS = "res_order_list_complete_order_forms_all_tickets";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_VALUE = "res_order_list_complete_order_value";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_VALUE_FOR_NEW_UI = "res_order_list_complete_order_value_for_new_ui";
		public static final String RES_ORDER_LIST_COMPLETE_TICKET_KEY = "res_order_list_complete_ticket_key";
		/**
		 * Refund keys: init sequence number, total info, the result, success info,
		 * person-and-ticket title/value and price info. RES_REFUND_TICKET_RESULT alone lacks the
		 * order_list segment.
		 */
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_INIT_REFUND_SEQUENCE_NO = "res_order_list_complete_order_init_refund_sequence_no";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_NO = "res_order_list_complete_order_no";
		public static final String RES_ORDER_LIST_COMPLETE_REFUND_TOTAL_INFO = "res_order_list_complete_refund_total_info";
		public static final String RES_REFUND_TICKET_RESULT = "res_refund_ticket_result";
		public static final String RES_ORDER_LIST_COMPLETE_REFUND_SUCCESS_INFO = "res_order_list_complete_refund_success_info";
		public static final String RES_CHECK_RESIGN_RESULT = "res_check_resign_result";
		/**
		 * Four order-form keys: with order number and tickets, with order number only, refundable
		 * tickets and resign tickets. Each is distinct, though the first two share a long stem.
		 */
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_CONTAINS_ORDER_NO_AND_TICKETS = "res_order_list_complete_order_forms_contains_order_no_and_tickets";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_CONTAINS_ORDER_NO = "res_order_list_complete_order_forms_contains_order_no";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_REFUNDABLE_TICKETS = "res_order_list_complete_order_forms_refundable_tickets";
		public static final String RES_ORDER_LIST_COMPLETE_REFUND_PERSON_AND_TICKET_INFO_TITLE_VALUE = "res_order_list_complete_refund_person_and_ticket_info_title_value";
		public static final String RES_ORDER_LIST_COMPLETE_ORDER_FORMS_RESIGN_TICKETS = "res_order_list_complete_order_forms_resign_tickets";
		public static final String RES_ORDER_LIST_REFUNDABLE_ORDER_VALUE = "res_order_list_refundable_order_value";
		/**
		 * The value ends price_info, with an underscore the constant name lacks.
		 */
		public static final String RES_ORDER_LIST_COMPLETE_REFUND_PRICEINFO = "res_order_list_complete_refund_price_info";
		
		/**
		 * Per-ticket keys. KEY_TRAIN_DATE and the two station-name keys equal TicketDetail's and,
		 * for the names, ResignTicket's as well. The others here appear only in this class.
		 */
		public static final String KEY_TRAIN_DATE = "key_train_date";
		public static final String KEY_BATCH_NO = "key_batch_no";
		public static final String KEY_COACH_NO = "key_coach_no";
		public static final String KEY_SEAT_NO = "key_seat_no";
		public static final String KEY_TICKET_KEY = "key_ticket_key";
		public static final String KEY_FROM_STATION_NAME = "key_from_station_name";
		public static final String KEY_TO_STATION_NAME = "key_to_station_name";
		public static final String KEY_PASSENGER_NAME = "key_passenger_name";
		public static final String KEY_CANCEL_FLAG = "key_cancel_flag";
		public static final String KEY_PAY_FLAG = "key_pay_flag";
		public static final String KEY_COACH_NAME = "key_coach_name";
		public static final String KEY_SEAT_NAME = "key_seat_name";
		public static final String KEY_SEAT_TYPE_NAME = "key_seat_type_name";
		public static final String KEY_TRAIN_CODE = "key_train_code";
		public static final String KEY_START_TIME = "key_start_time";
		public static final String KEY_START_TRAIN_DATE_PAGE = "key_start_train_date_page";
		
		/**
		 * Completed-order date range, from and to, as two keys.
		 */
		public static final String KEY_ORDER_LIST_COMPLETE_ORDER_FROM_DATE = "key_order_list_complete_order_from_date";
		public static final String KEY_ORDER_LIST_COMPLETE_ORDER_TO_DATE = "key_order_list_complete_order_to_date";
		
		public static final String KEY_ORDER_LIST_SELECTED_REFUND_TICKET_KEY = "key_order_list_selected_refund_ticket_key";
		
		/**
		 * KEY_SEQUENCE_NUMBER and KEY_SEQUENCE_NO are two different strings, key_sequence_number
		 * and key_sequence_no; they do not share an entry.
		 */
		public static final String KEY_SEQUENCE_NUMBER = "key_sequence_number";
		public static final String KEY_SEQUENCE_NO = "key_sequence_no";
		
		public static final String RES_ORDER_LIST_PARAM_PAY_TYPE = "res_order_list_param_pay_type";
		
		
		/**
		 * Both error keys equal OrderListUncomplete's constants of the same name.
		 * RES_TICKET_DETAIL_SUBMIT_ORDER_ERROR also equals TicketDetail.RES_SUBMIT_ORDER_ERROR.
		 */
		public static final String RES_ORDER_LIST_SUBMIT_SUCCESS_NET_PAY_ERROR1 = "res_order_list_submit_success_net_pay_error1";
		public static final String RES_TICKET_DETAIL_SUBMIT_ORDER_ERROR = "res_ticket_detail_submit_order_error";
		
	}
	
	/**
	 * Keys for the uncompleted-order list. Most have the same names and values as constants in
	 * OrderList. The ones unique to this class are LIST_ACTION_UNCOMPLETE_ORDER_LIST, the two
	 * resign actions, RES_ORDER_LIST_UNCOMPLETE_TICKET_KEY, the error-code key and the three
	 * order-info value variants.
	 */
	public static class OrderListUncomplete {
		public static final String LIST_ACTION_UNCOMPLETE_ORDER_LIST = "list_action_uncomplete_order_list";
		public static final String ACTION_GET_UNCOMPLETE_ORDER_LIST = "action_get_uncomplete_order_list";
		public static final String ACTION_ORDER_LIST_UNCOMPLETED_ORDER_WAIT_TIME = "action_order_list_uncompleted_order_wait_time";
		public static final String ACTION_ORDER_LIST_UNCOMPLETED_ORDER_REFRESH_WAIT_TIME = "action_order_list_uncompleted_order_refresh_wait_time";
		
		
		/**
		 * ACTION_SUBMIT_SUCCESS_NET_PAY equals the same-named constant in both OrderList and
		 * SubmitSuccess, a three-way alias.
		 */
		public static final String ACTION_ORDER_LIST_NET_PAY = "action_order_list_net_pay";
		public static final String ACTION_SUBMIT_SUCCESS_NET_PAY = "action_submit_success_net_pay";
		public static final String ACTION_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER = "action_order_list_cancel_uncomplete_order";
		/**
		 * Resign pay and resign cancel exist only in this class. The cancel value,
		 * action_order_list_cancel_resign_uncomplete_order, is not OrderList's cancel-resign key.
		 */
		public static final String ACTION_ORDER_LIST_RESIGN_PAY = "action_order_list_resign_pay";
		public static final String ACTION_ORDER_LIST_CANCEL_RESIGN_UNCOMPLETE_ORDER = "action_order_list_cancel_resign_uncomplete_order";
		
		public static final String RES_ORDER_LIST_TOKEN = "res_order_list_token";
		public static final String RES_ORDER_LIST_SEQUENCE_NO = "res_order_list_sequence_no";
		
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_WAIT_TIME = "res_order_list_uncompleted_order_wait_time";
		public static final String RES_ORDER_LIST_UNCOMPLETE_ORDER_TOTAL_TIME = "res_order_list_uncomplete_order_total_time";
		/**
		 * Two ticket-key results: res_order_list_ticket_key, shared with OrderList, and
		 * res_order_list_uncomplete_ticket_key, which appears only here.
		 */
		public static final String RES_ORDER_LIST_TICKET_KEY = "res_order_list_ticket_key";
		public static final String RES_ORDER_LIST_UNCOMPLETE_TICKET_KEY = "res_order_list_uncomplete_ticket_key";
		
		public static final String RES_ORDER_LIST_NO_UNCOMPLETE_ORDERS = "res_order_list_no_uncomplete_orders";
		
		public static final String RES_ORDER_LIST_ORDER_TITLE = "res_order_list_order_title";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAIT_COMPLETED = "res_order_list_order_value_wait_completed";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAIT_COMPLETED_FOR_NEW_UI = "res_order_list_order_value_wait_completed_for_new_ui";
		public static final String RES_ORDER_LIST_ORDER_VALUE_WAITING = "res_order_list_order_value_waiting";
		
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_GET_WAIT_MSG = "res_order_list_uncompleted_order_get_wait_msg";
		/**
		 * An error-code key sits beside the wait message; it is the only res_ key in this class
		 * ending _error_code.
		 */
		public static final String RES_ORDER_LIST_UNCOMPLETED_ORDER_GET_ERROR_CODE = "res_order_list_uncompleted_order_get_error_code";
		
		public static final String RES_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER_SUCCESS = "res_order_list_cancel_uncomplete_order_success";
		public static final String RES_ORDER_LIST_SUBMIT_SUCCESS_NET_PAY_ERROR1 = "res_order_list_submit_success_net_pay_error1";
		public static final String RES_TICKET_DETAIL_SUBMIT_ORDER_ERROR = "res_ticket_detail_submit_order_error";
		
		/**
		 * Three variants of the order-info value key: without rowspan, for the new UI, and the
		 * rowspan value. None equals TicketDetail.RES_TICKET_DETAIL_ORDER_INFO_VALUE.
		 */
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_WITHOUT_ROWSPAN = "res_ticket_detail_order_info_value_without_rowspan";
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_FOR_NEW_UI = "res_ticket_detail_order_info_value_for_new_ui";
		public static final String RES_TICKET_DETAIL_ORDER_INFO_VALUE_ROWSPAN_VALUE = "res_ticket_detail_order_info_value_rowspan_value";
		/**
		 * Equals TicketDetail.RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA.
		 */
		public static final String RES_TICKET_DETAIL_ORDER_TOTAL_PRICE_FOR_IKA = "res_ticket_detail_order_total_price_for_ika";
	}
	
	/**
	 * Keys for the page shown after an order is submitted. ACTION_GET_UNCOMPLETE_ORDER_LIST and
	 * ACTION_SUBMIT_SUCCESS_NET_PAY equal OrderList's constants of the same names. The rest are
	 * unique to this class.
	 */
	public static class SubmitSuccess {
		public static final String LIST_ACTION_SUBMIT_SUCCESS = "list_action_submit_success";
		public static final String ACTION_GET_UNCOMPLETE_ORDER_LIST = "action_get_uncomplete_order_list";
		public static final String ACTION_SUBMIT_SUCCESS_NET_PAY = "action_submit_success_net_pay";
		/**
		 * action_submit_success_cancel_order differs from
		 * OrderList.ACTION_ORDER_LIST_CANCEL_UNCOMPLETE_ORDER; the two cancel keys are separate
		 * entries.
		 */
		public static final String ACTION_SUBMIT_SUCCESS_CANCEL_ORDER = "action_submit_success_cancel_order";
		/**
		 * The only list_action_ key here besides LIST_ACTION_SUBMIT_SUCCESS. It does not equal
		 * Config.BANK_LIST_TO_SHOW.
		 */
		public static final String LIST_ACTION_BANK_LIST = "list_action_bank_list";
		
		/**
		 * Payment-parameter result keys with a res_submit_success_ stem. They are distinct from
		 * TicketDetail's RES_PAY_ and RES_PAY_ORDER_ sets, so the sign message here is
		 * res_submit_success_mer_sign_msg.
		 */
		public static final String RES_SUBMIT_SUCCESS_MER_SIGN_MSG = "res_submit_success_mer_sign_msg";
		public static final String RES_SUBMIT_SUCCESS_CHANNEL_ID = "res_submit_success_channel_id";
		public static final String RES_SUBMIT_SUCCESS_TRANS_TYPE = "res_submit_success_trans_type";
		public static final String RES_SUBMIT_SUCCESS_TRAN_DATA = "res_submit_success_tran_data";
		public static final String RES_SUBMIT_SUCCESS_MER_CUSTOM_IP = "res_submit_success_mer_custom_ip";
		
		/**
		 * Bank list code and name are a pair of separate keys.
		 */
		public static final String RES_SUBMIT_SUCCESS_BANK_LIST_CODE = "res_submit_success_bank_list_code";
		public static final String RES_SUBMIT_SUCCESS_BANK_LIST_NAME = "res_submit_success_bank_list_name";
		
		/**
		 * Order time-out date, distinct from TicketDetail.RES_PAY_ORDER_LOSE_TIME and
		 * RES_PAY_ORDER_RESIDUE_TIME.
		 */
		public static final String RES_SUBMIT_SUCCESS_ORDER_TIME_OUT_DATE = "res_submit_success_order_time_out_date";
		
		public static final String RES_SUBMIT_SUCCESS_CANCEL_ORDER_SUCCESS = "res_submit_success_cancel_order_success";
		
	}
	
	/**
	 * Keys named with ika and resign. The BEGIN_TIME and START_TIME result keys equal
	 * TicketDetail.RES_TICKET_DETAIL_ORDER_TIME and RES_TICKET_DETAIL_ORDER_TIME_START, so both
	 * classes address the same two entries. The error-message key appears only here.
	 */
	public static class IkaWork {
		/**
		 * Four notice keys sharing the key_ika_notice_resign_ stem: need-pay money, order number,
		 * return money and ticket key.
		 */
		public static final String KEY_IKA_NOTICE_RESIGN_NEED_PAY_MONEY = "key_ika_notice_resign_need_pay_money";
		public static final String KEY_IKA_NOTICE_RESIGN_ORDER_NO = "key_ika_notice_resign_order_no";
		public static final String KEY_IKA_NOTICE_RESIGN_RETURN_MONEY = "key_ika_notice_resign_return_money";
		public static final String KEY_IKA_NOTICE_RESIGN_TICKET_KEY = "key_ika_notice_resign_ticket_key";
		
		/**
		 * The begin-time and start-time values differ only in their last word. A put under
		 * RES_TICKET_DETAIL_ORDER_TIME is read back here through BEGIN_TIME, not START_TIME.
		 */
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_BEGIN_TIME = "res_resign_submit_resign_confirm_resign_begin_time";
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_ERROR_MSG = "res_resign_submit_resign_confirm_resign_error_msg";
		public static final String RES_RESIGN_SUBMIT_RESIGN_CONFIRM_RESIGN_START_TIME = "res_resign_submit_resign_confirm_resign_start_time";
	}
	
}
