/*
 * Polls a payment server for the outcome of one transaction on a background thread and reports the
 * result to MobilePay's static callbacks. getURL must run first: it posts the player and
 * merchandise ids, keeps the returned transaction id in shared state, and returns the page URL to
 * show. check then starts a polling thread if none exists. That thread sleeps, posts the player
 * and transaction ids, and maps the reply's status to a result until a final one arrives. The
 * delay between polls grows with the number of polls made, and finishChecking or stop can end the
 * loop from outside.
 */
package com.AliPay.android;

import android.util.Log;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

class Checker  implements Runnable, Executor {

	private String id_pay_url = MobilePay.SERVER+"/apps/iap/transaction";
	private String pay_check_url = MobilePay.SERVER+"/apps/iap/status";
	/**
	 * Empty until getURL succeeds; it is set on the calling thread and read by the polling thread.
	 */
	private String transaction_id = "";
	
	/**
	 * Set while a polling thread exists and cleared when run ends or stop is called, so a later
	 * check can start a new thread.
	 */
	private Thread thrd = null;
	/**
	 * Seconds to sleep before the next poll.
	 */
	private int nextTime = 0;
	/**
	 * Polls made since beginChecking; -1 marks the loop as finished.
	 */
	private int checkedTimes = 0;
	
	public void check(){
		execute();
	}
	
	public void stop(){
		if(thrd!=null){
			thrd.stop();
			thrd = null;
		}
	}
	public String getURL(int mid){
		String pay_url = "";
		try{
			JSONObject json = new JSONObject();
			json.put("player_id", MobilePay.PLR_ID);
			json.put("merchandise_id", mid);
			// A failed request yields an empty reply, which makes the parse below throw, so the
			// method then returns an empty URL.
			String content = HttpUtils.getContentsPOST(id_pay_url, json.toString());
			JSONObject json1 = new JSONObject(content);
			int trans_id = json1.getInt("transaction_id");
			transaction_id = ""+trans_id;
			pay_url = json1.getString("url");
		}catch(JSONException e){
			Log.e(MobilePay.TAG, "can not get following: \nalipay url : " + pay_url + "\ntransaction id : " + transaction_id);
		}
		return pay_url;
	}
	
	// The following functions implement
	// runnable, used to execute a operation
	enum CHECK_RET {CR_PAY_SUCCEED, CR_PAY_FAILED, CR_PAY_WAIT, CR_NO_PAYS};
	private CHECK_RET
	getResult(String json){
		try{
		JSONObject jobj = new JSONObject(json);
		String status = jobj.getString("status");
		if(status.equals("finished"))
			return CHECK_RET.CR_PAY_SUCCEED;
		else if(status.equals("closed"))
			return CHECK_RET.CR_PAY_FAILED;
		else if(status.equals("waiting"))
			return CHECK_RET.CR_PAY_WAIT;
		}catch(JSONException e){
			Log.e(MobilePay.TAG, "can not parse status : "+json);
		}
		// Reached on any other status string or on a parse failure, and run reports both as a
		// failed payment.
		return CHECK_RET.CR_NO_PAYS;
	}
	@Override
    public void run() {
		beginChecking();
		
		while(true){
    		try{
    			Sleep();
    			JSONObject json = new JSONObject();
    			json.put("player_id", MobilePay.PLR_ID);
    			json.put("transaction_id", transaction_id);
    			String ret = HttpUtils.getContentsPOST(pay_check_url, json.toString());
    			CHECK_RET cr = getResult(ret);
    			Log.i(MobilePay.TAG, "check pay result : ("+cr+") " + ret);
    			switch(cr){
    			case CR_PAY_SUCCEED:
    				MobilePay.OnPaymentSucceed();
    				finishChecking();
    				break;
    			case CR_PAY_FAILED:
    				MobilePay.OnPaymentFailed();
    				finishChecking();
    				break;
    			case CR_NO_PAYS:
    				MobilePay.OnPaymentFailed();
    				finishChecking();
    				break;
    			default:
    				break;
    			}
    			
        	}catch(Exception e){
        		// nextTime is also left unchanged, so the retry waits as long as this attempt did.
        		Log.e(MobilePay.TAG, "get result error");
        		// retry without counting this attempt
        		continue;
        	}
    		if(!isContinueChecking()){
    			break;
    		}
    	}
		thrd = null;
	}
	
	@Override
	public void execute(Runnable command) {
		execute();
	}
	
	// private functions
	private void execute(){
		if(thrd==null){
			thrd = new Thread(this);
			thrd.start();
		}
	}
	
	private void Sleep(){
		try {
			// Integer division: a delay of 180 seconds logs as 3 min, and 90 seconds logs as 1
			// min.
			Log.i(MobilePay.TAG, "check pay result "+(nextTime/60)+" min. later");
			Thread.sleep(nextTime * 1000);
		} catch (InterruptedException e1) {
			
		}
	}
	private boolean beginChecking(){
		Log.i(MobilePay.TAG, "check pay began.");
		checkedTimes = 0;
		// The first poll waits three minutes.
		nextTime = 60*3;
		return (true);
	}
	
	public void finishChecking(){
		checkedTimes = -1;
		Log.i(MobilePay.TAG, "check pay finished.");
	}
	
	/**
	 * Each call adds one to the count and picks the next delay. After polls 1–5 the wait is 60 s,
	 * after 6–10 it is 180 s, after 11–15 it is 300 s, and after any later poll it is 1200 s. No
	 * count ends the loop by itself.
	 */
	private boolean isContinueChecking(){
		if(checkedTimes == -1){
			return (false);
		}
		checkedTimes++;
		if(checkedTimes>15){// wait 20 min
			nextTime = 20 * 60;
		}else
		if(checkedTimes>10){// wait 5 min *5
			nextTime = 5 * 60;
		}else if(checkedTimes>5){// wait 3 min * 5
			nextTime = 3 * 60;
		}else if(checkedTimes>0){// wait 1 min * 5
			nextTime = 1 * 60;
		}
		
		return (true);
	}
}
