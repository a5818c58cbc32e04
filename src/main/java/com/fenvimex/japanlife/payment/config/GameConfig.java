/*
 * Constant names and URLs for three server requests: guest user registration, App Store payment
 * confirmation and session key retrieval. Each request has a production and a staging entry point,
 * the names of its request parameters and fixed page_id values. The payment confirmation and
 * session key requests use the same host URLs, and their page_id values, payment_info and
 * payment_url, tell them apart. Several key names such as key, gmtdiff and device_info repeat
 * across the groups with the same text, so each request's set can change on its own.
 */
package com.fenvimex.japanlife.payment.config;

/**
 * Only static final constants are declared here, so nothing needs an instance. These String values
 * are compile-time constants, and Java copies them into the classes that use them, so those
 * classes must be recompiled after any value changes.
 */
public class GameConfig {

	// contents id
	/** ゲームID */
    public static final String SERVER_CONTENTS_ID = "13";
    
	/** ユーザ登録 エントリーポイント(Production) */
	public static final String SERVER_USER_REGIST                   = "https://register.example/index.php";
	/** ユーザ登録 エントリーポイント(Staging) */
	public static final String SERVER_USER_REGIST_STAGING           = "https://st-register.example/index.php";
	
	// パラメータキー
	/** ユーザ登録 keyキー */
	public static final String SERVER_USER_REGIST_KEY               = "key";
	/** ユーザ登録 device_idキー */
	public static final String SERVER_USER_REGIST_DEV_ID            = "device_id";
	/** ユーザ登録 contents_id キー */
	public static final String SERVER_USER_REGIST_CONTENTS_ID       = "contents_id";
	/** ユーザ登録 gmtdiff キー */
	public static final String SERVER_USER_REGIST_GMTDIFF           = "gmtdiff";
	/** ユーザ登録 machine キー */
	public static final String SERVER_USER_REGIST_MACHINE            = "machine";
	/** ユーザ登録 講座課金 page_idキー */
	public static final String SERVER_USER_REGIST_PAGE_ID           = "page_id";
	/** ユーザ登録 講座課金 device_infoキー  */
	public static final String SERVER_USER_REGIST_DEV_INFO = "device_info";
	/** ユーザ登録 講座課金 systemVersionキー  */
	public static final String SERVER_USER_REGIST_SYS_VER = "systemVersion";
	/** ユーザ登録 講座課金 systemNameキー  */
	public static final String SERVER_USER_REGIST_SYS_NAME = "systemName";
	/** ユーザ登録 講座課金 display_sizeキー  */
	public static final String SERVER_USER_REGIST_DISPLAY_SIZE = "display_size";

	// パラメータバリュー
	/** ユーザー登録直後はゲスト登録であることを示す  */
	public static final String SERVER_USER_REGIST_PAGE_ID_VALUE     = "guest_regist";

    
    // for AppStore Payment
	/** AppStore決済確認 エントリーポイント */
    public static final String SERVER_PAYMENT_CHECK_URL             = "https://payment.example/";
    /**
     * Staging entry point for payment confirmation, on the same host as the staging session key
     * URL below.
     */
    public static final String SERVER_PAYMENT_CHECK_URL_STAGING     = "https://st-payment.example/";
    
	// パラメータキー
	/** key */
	public static final String SERVER_PAYMENT_CHECK_KEY             = "key";
	/** gmtdiff  */
	public static final String SERVER_PAYMENT_CHECK_GMTDIFF         = "gmtdiff";
	/** id */
	public static final String SERVER_PAYMENT_CHECK_KEY_ID          = "id";
	/** VGateからアイテム付与時に付与アイテムを識別するアイテムIDが入っている */
	public static final String SERVER_PAYMENT_CHECK_PAYMENT_KEY     = "payment_key";
	/** page_id */
	public static final String SERVER_PAYMENT_CHECK_PAGE_ID         = "page_id";
	/** page_id value */
	public static final String SERVER_PAYMENT_CHECK_PAGE_ID_VALUE   = "payment_info";
	/** device_info */
	public static final String SERVER_PAYMENT_CHECK_DEV_INFO        = "device_info";
	
	// for セッション鍵取得
	/** セッション鍵取得 エントリーポイント */
    public static final String SERVER_PAYMENT_SESSION_GET_URL           = "https://payment.example/";
    /**
     * The same URL as the payment confirmation staging entry point, so the page_id value in the
     * request decides which operation the server runs.
     */
    public static final String SERVER_PAYMENT_SESSION_GET_URL_STAGING   = "https://st-payment.example/";
    
    // パラメータキー
	/** key */
	public static final String SERVER_PAYMENT_SESSION_GET_KEY           = "key";
	/** contents_id */
	public static final String SERVER_PAYMENT_SESSION_GET_CONTENTS_ID   = "contents_id";
	/** gmtdiff */
	public static final String SERVER_PAYMENT_SESSION_GET_GMTDIFF       = "gmtdiff";
	/** machine */
	public static final String SERVER_PAYMENT_SESSION_GET_REGIST_MACHINE = "machine";
	/** id */
	public static final String SERVER_PAYMENT_SESSION_GET_KEY_ID        = "id";
	/** アイテムタイプキー */
	public static final String SERVER_PAYMENT_SESSION_GET_KEY_ITEM_TYPE = "item_type";
	/** page_id */
	public static final String SERVER_PAYMENT_SESSION_GET_PAGE_ID       = "page_id";
	/** OS機種情報を送信するキー */
	public static final String SERVER_PAYMENT_SESSION_GET_OS_DEVICE     = "os_device";
	/** OSバージョン情報を送信するキー */
	public static final String SERVER_PAYMENT_SESSION_GET_OS_VER        = "os_version";
	/** アプリバージョン情報を送信するキー */
	public static final String SERVER_PAYMENT_SESSION_GET_APP_VERSION   = "appVersion";
	/** SystemVersion */
	public static final String SERVER_PAYMENT_SESSION_GET_SYS_VER       = "systemVersion";
	/** device_info */
	public static final String SERVER_PAYMENT_SESSION_GET_DEV_INFO      = "device_info";
	
	// パラメータバリュー
	/** 値はpayment_url */
	public static final String SERVER_PAYMENT_SESSION_GET_PAGE_ID_VALUE = "payment_url";

}
