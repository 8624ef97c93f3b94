package com.zalderel.pl.rglog;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Class to track events, which is used by many classes. Prevents code duplication.
 */
public class RGEventLogger {
	
	/**
	 * Tracks error with provided traceroute base.
	 * @param evt Event Map.
	 * @param host Traceroute host.
	 */
	public static void errorWithTraceroute(Map evt, String host) {
        Log.d("RGLog debug info: ", "traceroute: on start");
        // A null map becomes an empty one. Device info is merged only into a map the caller
        // supplied.
        final Map finalEvt = evt != null?evt:new HashMap();
        if(evt != null){ 
        	finalEvt.putAll(RGLog.deviceInfo());
        }        
        
		NetUtilsHandler resultHandler = new NetUtilsHandler(){
	        @Override
	        public void onSuccess(List traces, Throwable throwable) {
	            // Attaches the per-hop list of "host", "ms" and "suc" maps before sending the
	            // event as an error.
	            finalEvt.put("traceroute", traces);
	            Log.d("RGLog debug info: ", "traceroute onSuccess: " + finalEvt.toString());
	            error(finalEvt);
	        }
		};
		// Uses the MIStorage context, so MIStorage.setContext must have been called first.
		MINetUtils utils = new MINetUtils();
		// Probes up to 254 hops, stopping earlier when the target IP answers.
		utils.traceroute(host, 254, resultHandler);
	}
	
	/**
	 * Tracks error event.
	 * @param evt Event Map
	 */
	public static void error(Map evt) {
		evt = evt!= null? evt:new HashMap();
		// Time fields are added only when "t" is absent. A caller-supplied "t" leaves "ut" and
		// "uti" untouched as well.
		if(evt.containsKey("t") == false){

			Calendar now = Calendar.getInstance();
			// A local formatter per call, since SimpleDateFormat must not be shared between
			// threads.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());
			String strDate = df.format(now.getTime());
			
			evt.put("t", strDate);
			evt.put("ut", MIUtils.stringFromDate(now));

			// Raw UTC offset in whole hours, excluding daylight saving and truncated. +5:30
			// (19,800,000 ms) gives "5".
			evt.put("uti", String.valueOf(TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS)));
		
		}
		
		String EVTID = "error";
		// Always overwrites any caller "code". Unlike the other trackers, no "a" key is set.
		evt.put("code", 500);
		RGLog.customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks hithere register event.
	 * @param evt Event Map
	 */
	public static void hithereSignup(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "hithere_register";
		// "a" is set to the event id, replacing any caller value. The caller's map is modified in
		// place.
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
		
	}
	
	/**
	 * Tracks hithere signin event.
	 * @param evt Event Map
	 */
	public static void hithereSignin(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "hithere_login";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
		
	}
	
	/**
	 * Tracks hithere signout event.
	 * @param evt Event Map
	 */
	public static void hithereSignout(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "hithere_logout";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
		
	}
	
	/**
	 * Tracks game account register event.
	 * @param evt Event Map
	 */
	public static void gameSignup(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "game_register";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
		
	}
	
	/**
	 * Tracks game signin event.
	 * @param evt Event Map
	 */
	public static void gameSignin(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "game_login";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks game signout event.
	 * @param evt Event Map
	 */
	public static void gameSignout(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "game_logout";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks character register event.
	 * @param evt Event Map
	 */
	public static void characterSignup(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "char_register";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks character signin event.
	 * @param evt Event Map
	 */
	public static void characterSignin(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "char_login";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks character signout event.
	 * @param evt Event Map
	 */
	public static void characterSignout(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "char_logout";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks exit event.
	 * @param evt Event Map
	 */
	public static void willResignActive(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "exit";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
		
	}
	
	/**
	 * Tracks income event.
	 * @param evt Event Map
	 */
	public static void income(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "income";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks buy event.
	 * @param evt Event Map
	 */
	public static void buy(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "buy";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}
	
	/**
	 * Tracks consume event.
	 * @param evt Event Map
	 */
	public static void consume(Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		String EVTID = "consume";
		evt.put("a", EVTID);
		customEvent(EVTID, evt);
	}

	/**
	 * Tracks custom event.
	 * @param eventName Custom event name.
	 * @param evt Event Map
	 */
	public static void customEvent(String eventName, Map evt) {
		evt = evt!= null? evt:new HashMap();
		
		// Same timestamp rule as error: existing "t" means no time fields are added.
		if(evt.containsKey("t") == false){

			Calendar now = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());
			String strDate = df.format(now.getTime());
			
			evt.put("t", strDate);
			evt.put("ut", MIUtils.stringFromDate(now));

			evt.put("uti", String.valueOf(TimeUnit.HOURS.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS)));
		
		}
		RGLog.customEvent(eventName, evt);
	};	
	
}
