/*
 * Static bridge between native Cocos2d-x code and TnkSession on Android. setCurrentActivity must
 * run first: it stores the activity that every other method uses, and without it each call fails
 * with a NullPointerException. Most methods post a Runnable to that activity's UI thread and
 * return at once, while a few query or set state directly on the caller's thread. Asynchronous
 * results and ad events go back to native code only through sendMessage, as an event code, the
 * caller's handleId and a string argument. The handleId is never interpreted here; it is only
 * carried through so native code can match each reply to its request.
 */
package com.tnkfactory.ad.cocos2dx;

import android.app.Activity;
import android.content.Context;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.VideoAdListener;

public class TnkAdCocos2dxPlugin {
	
	/**
	 * Reply codes for the four point and state requests. They do not overlap the listener codes 1
	 * to 5, so a single onWhat value passed to sendMessage identifies which kind of event arrived.
	 */
	private static final int ON_RETURN_WITHDRAW_POINT = 10;
	private static final int ON_RETURN_QUERY_POINT = 11;
	private static final int ON_RETURN_PURCHASE_ITEM = 12;
	private static final int ON_RETURN_QUERY_PUBSTATE = 13;

	/**
	 * Shared by every method. The posted Runnables read this field when they run, not when they
	 * are posted, so a later setCurrentActivity call also changes the activity used by work that
	 * is already queued.
	 */
	private static Activity currentActivity = null;
	
	/**
	 * Stores the activity before initializing TnkSession with it, so the session and all later
	 * calls use the same instance.
	 */
	public static void setCurrentActivity(Activity activity) {
		TnkAdCocos2dxPlugin.currentActivity = activity;
		TnkSession.initInstance(TnkAdCocos2dxPlugin.currentActivity);
	}
	
	/**
	 * Posted to the UI thread, so the call returns before TnkSession has been told anything; the
	 * same holds for every method that uses runOnUiThread.
	 */
	public static void applicationStarted() {
		currentActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Logger.d("plugin applicationStarted()");
					TnkSession.applicationStarted(currentActivity);
				}
			}
		);
	}
	
	public static void actionCompleted() {
		currentActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Logger.d("plugin actionCompleted()");
					TnkSession.actionCompleted(currentActivity);
				}
			}
		);
	}
	
	/**
	 * The anonymous Runnable copies the argument into its own field through init, which returns
	 * this so the new instance can be passed straight to runOnUiThread. The same pattern is used
	 * for every parameterised call below.
	 */
	public static void actionCompleted(String actionName) {
		currentActivity.runOnUiThread(
			new Runnable() {
				private String name;
				
				public Runnable init(String actionName) {
					this.name = actionName;
					return this;
				}
				
				@Override
				public void run() {
					Logger.d("plugin actionCompleted() with actionName = " + name);
					TnkSession.actionCompleted(currentActivity, name);
				}
			}.init(actionName)
		);
	}
	
	public static void buyCompleted(String productId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String productId;
					
					public Runnable init(String productId) {
						this.productId = productId;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin actionCompleted() with actionName = " + productId);
						TnkSession.buyCompleted(currentActivity, productId);
					}
				}.init(productId)
			);
	}
	
	public static void showAdList() {
		currentActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Logger.d("plugin showAdList()");
					TnkSession.showAdList(currentActivity);
				}
			}
		);
	}
	
	/**
	 * Same as showAdList() but passes the given title through to TnkSession.
	 */
	public static void showAdList(String title) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String title;
					
					public Runnable init(String title) {
						this.title = title;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin showAdList() with title = " + title);
						TnkSession.showAdList(currentActivity, title);
					}
				}.init(title)
			);
	}
	
	public static void popupAdList() {
		currentActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Logger.d("plugin popupAdList()");
					TnkSession.popupAdList(currentActivity);
				}
			}
		);
	}
	
	public static void popupAdList(String title) {
		currentActivity.runOnUiThread(
			new Runnable() {
				private String title;
				
				public Runnable init(String title) {
					this.title = title;
					return this;
				}
				
				@Override
				public void run() {
					Logger.d("plugin popupAdList() with title = " + title);
					TnkSession.popupAdList(currentActivity, title);
				}
				
			}.init(title)
		);
	}
	
	/**
	 * Creates a new listener tied to handleId on each call, so ad events for this popup reach
	 * native code as codes 1 to 4 with that id.
	 */
	public static void popupAdList(String title, int handleId) {
		currentActivity.runOnUiThread(
			new Runnable() {
				private String title;
				private int handleId;
				
				public Runnable init(String title, int handleId) {
					this.title = title;
					this.handleId = handleId;
					return this;
				}
				
				@Override
				public void run() {
					Logger.d("plugin popupAdList() with title = " + title);
					TnkSession.popupAdList(currentActivity, title, new Cocos2dxTnkAdListener(handleId));
				}
				
			}.init(title, handleId)
		);
	}
	
	/**
	 * Opens the list through TnkSession.showMoreApps; the overloads below add a title and then a
	 * listener, as popupAdList does.
	 */
	public static void popupMoreApps() {
		currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						Logger.d("plugin popupMoreApps()");
						TnkSession.showMoreApps(currentActivity);
					}
				}
			);
		}	
	
	public static void popupMoreApps(String title) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String title;
					
					public Runnable init(String title) {
						this.title = title;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin popupMoreApps() with title = " + title);
						TnkSession.showMoreApps(currentActivity, title);
					}
				}.init(title)
			);
	}
	
	public static void popupMoreApps(String title, int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String title;
					private int handleId;
					
					public Runnable init(String title, int handleId) {
						this.title = title;
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin popupMoreApps() with title = " + title);
						TnkSession.showMoreApps(currentActivity, title, new Cocos2dxTnkAdListener(handleId));
					}
					
				}.init(title, handleId)
			);
	}	
	
	/**
	 * Logs once on the calling thread and again when the Runnable runs on the UI thread, so both
	 * the request and its execution show up in the log.
	 */
	public static void prepareInterstitialAd(String name) {
		
		Logger.d("plugin call prepareInterstitalAd() : " + name);
		currentActivity.runOnUiThread(
				new Runnable() {
					
					private String name;
					public Runnable init(String name) {
						this.name = name;
						return this;
					}
					@Override
					public void run() {
						Logger.d("plugin prepareInterstitalAd() : " + name);
						TnkSession.prepareInterstitialAd(currentActivity, name);
					}					
				}.init(name)
			);
	}
	
	/**
	 * Same as prepareInterstitialAd(name), plus a listener that forwards load, show, close and
	 * failure events under handleId.
	 */
	public static void prepareInterstitialAd(String name, int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					
					private String name;
					private int handleId;
					
					public Runnable init(String name, int handleId) {
						this.name = name;
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin prepareInterstitialAd() : " + name + ", " + handleId);
						TnkSession.prepareInterstitialAd(currentActivity, name, new Cocos2dxTnkAdListener(handleId));
					}
				}.init(name, handleId)
			);
	}
	
	/**
	 * Shows an interstitial through TnkSession without a name; the overload below passes a name,
	 * which can be the one given to prepareInterstitialAd.
	 */
	public static void showInterstitialAd() {
		currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						Logger.d("plugin showInterstitialAd()");
						TnkSession.showInterstitialAd(currentActivity);
					}
				}
			);		
	}
	
	public static void showInterstitialAd(String name) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String name;
					
					public Runnable init(String name) {
						this.name = name;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin showInterstitialAd()");
						TnkSession.showInterstitialAd(currentActivity, name);
					}
					
				}.init(name)
			);
	}
	
	/**
	 * Not posted: TnkSession is queried directly on the caller's thread with the stored activity.
	 */
	public static boolean isInterstitialAdVisible() {
		return TnkSession.isInterstitalAdVisible(currentActivity);
	}
	
	/**
	 * Uses the fixed logic name "__tnk_cpc__", no listener and true as the last argument.
	 * showVideoAd() shows that same name, so the two no-argument calls work as a pair.
	 */
	public static void prepareVideoAd() {
		currentActivity.runOnUiThread(
				new Runnable() {
					
					@Override
					public void run() {
						TnkSession.prepareVideoAd(currentActivity, "__tnk_cpc__", null, true);
					}
				}
			);
	}	
	
	/**
	 * Matches prepareVideoAd(logic, handleId) except that it passes false as the last argument to
	 * TnkSession.prepareVideoAd.
	 */
	public static void prepareVideoAdOnce(String logic, int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					
					private String logic;
					private int handleId;
					
					public Runnable init(String logic, int handleId) {
						this.logic = logic;
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						// The video listener also reports video completion (code 5) on top of the
						// four ad events.
						TnkSession.prepareVideoAd(currentActivity, logic, new Cocos2dxVideoAdListener(handleId), false);
					}
				}.init(logic, handleId)
			);
	}
	
	public static void prepareVideoAd(String logic) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String logic;					
					
					public Runnable init(String logic) {
						this.logic = logic;
						return this;
					}
					
					@Override
					public void run() {
						TnkSession.prepareVideoAd(currentActivity, logic, null, true);
					}
				}.init(logic)
			);
	}
	
	
	/**
	 * Events from this video ad reach native code as codes 1 to 5 under handleId.
	 */
	public static void prepareVideoAd(String logic, int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					
					private String logic;
					private int handleId;
					
					public Runnable init(String logic, int handleId) {
						this.logic = logic;
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						TnkSession.prepareVideoAd(currentActivity, logic, new Cocos2dxVideoAdListener(handleId), true);
					}
				}.init(logic, handleId)
			);
	}

	
	public static void showVideoAd() {
		currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						TnkSession.showVideoAd(currentActivity, "__tnk_cpc__");
					}
				}
			);		
	}	

	/**
	 * Shows the video prepared under the same logic name.
	 */
	public static void showVideoAd(String logic) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String logic;
					
					public Runnable init(String logic) {
						this.logic = logic;
						return this;
					}
					
					@Override
					public void run() {
						TnkSession.showVideoAd(currentActivity, logic);
					}
				}.init(logic)
			);		
	}	
	
	/**
	 * Runs on the caller's thread, not posted, and returns TnkSession's answer directly.
	 */
	public static boolean hasVideoAd(String logic) {
		return TnkSession.hasVideoAd(currentActivity, logic);
	}
	
	/**
	 * Also not posted: the name is handed to TnkSession on the calling thread.
	 */
	public static void setUserName(String userName) {		
		Logger.d("plugin setUserName() name = " + userName);		
		TnkSession.setUserName(currentActivity, userName);
	}
	
	/**
	 * The result reaches native code later through sendMessage with code 11, not through a return
	 * value. The nested ServiceCallback reads handleId from the enclosing Runnable's field.
	 */
	public static void queryPoint(int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {					
					private int handleId;
					
					public Runnable init(int handleId) {
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin queryPoint() with handleId = " + handleId);
						TnkSession.queryPoint(currentActivity, false, new ServiceCallback() {
							@Override
							public void onReturn(Context context, Object returnObject) {
								// The returned object must be an Integer or the cast throws
								// ClassCastException; 250 becomes "250". A null result matches
								// String.valueOf(Object) and is sent as the text "null".
								String value = String.valueOf((Integer) returnObject);
								Logger.d("plugin queryPoint() on return = " + value);
								sendMessage(ON_RETURN_QUERY_POINT, handleId, value);
							}
						});						
					}
				}.init(handleId)				
			);
	}
	
	/**
	 * descStr is passed on unchanged to TnkSession. The reply is sent as code 10 with the returned
	 * Integer as decimal text.
	 */
	public static void withdrawPoints(String descStr, int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private String descStr;
					private int handleId;
					
					public Runnable init(String descStr, int handleId) {
						this.descStr = descStr;
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin withdrawPoints() with handleId = " + handleId);
						TnkSession.withdrawPoints(currentActivity, descStr, false, new ServiceCallback() {
							@Override
							public void onReturn(Context context, Object returnObject) {
								String value = String.valueOf((Integer) returnObject);
								Logger.d("plugin withdrawPoints() on return = " + value);
								sendMessage(ON_RETURN_WITHDRAW_POINT, handleId, value);
							}
						});						
					}
				}.init(descStr, handleId)
			);
	}
	
	public static void purchaseItem(int price, String itemName, int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private int price;
					private String itemName;
					private int handleId;
					
					public Runnable init(int price, String itemName, int handleId) {
						this.price = price;
						this.itemName = itemName;
						this.handleId = handleId;
						return this;
					}

					@Override
					public void run() {
						Logger.d("plugin purchaseItem() with callback id = " + handleId);
						TnkSession.purchaseItem(currentActivity, price, itemName, false, new ServiceCallback() {
							@Override
							public void onReturn(Context context, Object returnObject) {
								// The returned object must be a long array with at least two
								// entries. Both are sent together, joined by a comma, so {100,
								// 900} becomes "100,900"; a shorter array throws
								// ArrayIndexOutOfBoundsException.
								long[] pointArray = (long[]) returnObject;
								String value = String.valueOf(pointArray[0]);
								String currentValue = String.valueOf(pointArray[1]);
								Logger.d("plugin purchaseItem() on return = " + value + "," + currentValue);
								sendMessage(ON_RETURN_PURCHASE_ITEM, handleId, value + "," + currentValue);
							}
						});						
					}					
				}.init(price, itemName, handleId)
			);
	}
	
	/**
	 * Same reply path as queryPoint, but with code 13 and the Integer from queryPublishState.
	 */
	public static void queryPublishState(int handleId) {
		currentActivity.runOnUiThread(
				new Runnable() {
					private int handleId;
					
					public Runnable init(int handleId) {
						this.handleId = handleId;
						return this;
					}
					
					@Override
					public void run() {
						Logger.d("plugin queryPublishState() with handleId = " + handleId);
						TnkSession.queryPublishState(currentActivity, false, new ServiceCallback() {
							@Override
							public void onReturn(Context context, Object returnObject) {
								String value = String.valueOf((Integer) returnObject);
								Logger.d("plugin queryPublishState() on return = " + value);
								sendMessage(ON_RETURN_QUERY_PUBSTATE, handleId, value);
							}
						});
					}
				}.init(handleId)
			);
	}
	
	/**
	 * Implemented in native code. It is static so the listeners and callbacks can call it without
	 * an instance, and it runs on whatever thread TnkSession uses to deliver each event.
	 */
	public static native void sendMessage(int onWhat, int handleId, String args);
	
	/**
	 * Turns TnkSession ad events into sendMessage calls that carry this listener's handleId. Each
	 * listener is created for a single request, so every event it sends belongs to that request.
	 */
	private static class Cocos2dxTnkAdListener implements TnkAdListener {
		
		private static final int ON_CLOSE = 1;
		private static final int ON_FAILURE = 2;
		private static final int ON_LOAD = 3;
		private static final int ON_SHOW = 4;
		
		/**
		 * Protected so the video subclass can send its own event under the same id.
		 */
		protected int handleId = 0;
		
		public Cocos2dxTnkAdListener(int handleId) {
			this.handleId = handleId;
		}

		@Override
		public void onClose(int type) {
			// The numeric type is sent as decimal text, so type 2 becomes "2"; onFailure does the
			// same.
			String result = String.valueOf(type);
			Logger.d("plugin TnkAdListener.onClose() : " + result);
			sendMessage(ON_CLOSE, handleId, result);			
		}

		@Override
		public void onFailure(int type) {
			String result = String.valueOf(type);
			Logger.d("plugin TnkAdListener.onFailure() : " + result);
			sendMessage(ON_FAILURE, handleId, result);
		}

		@Override
		public void onLoad() {
			// onLoad and onShow have no data, so they send an empty string as the argument.
			Logger.d("plugin TnkAdListener.onLoad() ");
			sendMessage(ON_LOAD, handleId, "");
		}

		@Override
		public void onShow() {
			Logger.d("plugin TnkAdListener.onShow() ");
			sendMessage(ON_SHOW, handleId, "");
		}
	}
	
	/**
	 * Inherits the four ad events and their codes and adds code 5 for video completion.
	 */
	private static class Cocos2dxVideoAdListener extends Cocos2dxTnkAdListener implements VideoAdListener {
		private static final int ON_VIDEO_COMPLETED = 5;		
		
		public Cocos2dxVideoAdListener(int handleId) {
			super(handleId);
		}

		@Override
		public void onVideoCompleted(boolean bRewardValid) {
			Logger.d("plugin TnkAdListener.onVideoCompleted() ");
			// The reward flag becomes the text "1" for true and "0" for false.
			if (bRewardValid) {
				sendMessage(ON_VIDEO_COMPLETED, handleId, "1");
			}
			else {
				sendMessage(ON_VIDEO_COMPLETED, handleId, "0");
			}				
		}		
	}	
}
