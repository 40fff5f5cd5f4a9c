/*
 * Starts an MM in-app purchase at a chosen price. init stores the activity, builds the handler and
 * listener, maps the price type to a billing code in mPayCode, sets the app info and initializes
 * the shared Purchase. It then posts payOrder to the handler one second later. init must therefore
 * run before any order.
 */
package com.lanveria.entity.pay.mm;

import android.app.Activity;

import mm.purchasesdk.Purchase;

public class MMPay {
	
	private static final String price2="30000819397402";//2元计费点
	private static final String price5="30000819397403";//5元计费点
	private static final String price10="30000819397404";//10元计费点
	private static final String price30="30000819397405";//30元计费点
	private static final String price20="30000819397406";//20元计费点
	private static final String price6="30000819397407";//6元计费点
	private static final String price0="30000819397401";//0元计费点
	private static final String price25="30000819397413";//25元计费点
	private static final String price15="30000819397412";//15元计费点
	
	/**
	 * MM支付代码
	 * 
	 */
	public static final String APP_ID = "YOUR_MM_APP_ID";
	public static final String APP_KEY = "YOUR_MM_APP_KEY";
	
	/**
	 * Shared static Purchase, assigned only in init; before that it is null, and a payOrder call
	 * lands in the catch.
	 */
	public static Purchase mPurchase;
	public String mPayCode = "";
    
	
	static MMPay mInstance;
	Activity mActivity;
	IAPListener mIAPListener;
	IAPHandler mIAPHandler;
	
	/**
	 * Creates the single instance on first call; later calls return the same object.
	 */
	public static MMPay getInstance(){
		if(mInstance==null){
			mInstance = new MMPay();
		}
		return mInstance;
	}
	public void payOrder(String orderID){
		
		try {
			
			if ( mPayCode!=null || mPayCode.length()==16) {

				// Orders quantity 1 of the stored code, with results reported to mIAPListener.
				mPurchase.order(mActivity, mPayCode, 1, orderID, false, mIAPListener);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPayCode(String payCode){
		mPayCode = payCode;
	}
	public void init(Activity context,int pricetype,final String order){
		mActivity = context;
		mIAPHandler = new IAPHandler();
		mIAPListener = new IAPListener(context, mIAPHandler);
		mPurchase = Purchase.getInstance();
		// pricetype is matched as the price in yuan; for example, 10 selects price10. An unlisted
		// value such as 3 stores a null code.
		switch (pricetype) {
		case 0:
			setPayCode(price0);
			break;
		case 6:
			setPayCode(price6);
			break;
		case 5:
			setPayCode(price5);
			break;
		case 2:
			setPayCode(price2);
			break;
		case 10:
			setPayCode(price10);
			break;
		case 30:
			setPayCode(price30);
			break;
		case 15:
			setPayCode(price15);
			break;
		case 20:
			setPayCode(price20);
			break;
		case 25:
			setPayCode(price25);
			break;
		default:
			setPayCode(null);
			break;
		}
		
		 
		// 设置应用信息
		try {
			mPurchase.setAppInfo(APP_ID, APP_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 初始化计费
		try {
			mPurchase.init(context, mIAPListener);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed init returns here, so no delayed order is scheduled.
			return;
		}
		
		// 延迟1秒后发起订购
		mIAPHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the handler after 1000 ms and reads mPayCode at that moment, so a
				// setPayCode call in between changes what gets ordered.
				payOrder(order);	
			}
		}, 1000);
	}
}
