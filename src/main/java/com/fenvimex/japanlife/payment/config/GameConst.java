package com.fenvimex.japanlife.payment.config;

/** 
 * 定数クラス<br>
 * ゲームをまたいで使用する可能性が高いものをまとめたもの
 *
 */
public class GameConst {

	/** HTTPタイムアウト時間 */
	public static final int TIME_OUT                = 10000;

	/** HTTPリトライ回数 */
	public static final int HTTP_RETRY_NUM          = 3;
	
	/** 認証エラーが起きたレスポンスコード */
	public static final int RESPONSE_AUTH_ERROR_CODE = 502;

	
	/** ゲストユーザ登録用keyを保持するSPのキー */
	public static final String KEY_PREF_REGIST_GUEST = "JapanLifeSP";

	
}
