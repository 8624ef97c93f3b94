package com.zalderel.pl.rglog;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class to easily work with connection utils. Encapsulates
 * <code>ping, traceroute</code> and <code>connectivity</code> functionality.
 */
@SuppressWarnings("rawtypes")
public class MINetUtils {
	/**
	 * Static, so it is shared by every instance. Each new timeout removes the previous one, so at
	 * most one timeout is pending at a time.
	 */
	private static Runnable runnableTimeout = null;
	private Handler handlerTimeout;

	private static final String FROM_PING = "From";
	private static final String SMALL_FROM_PING = "from";
	private static final String PARENTHESE_OPEN_PING = "(";
	private static final String PARENTHESE_CLOSE_PING = ")";
	private static final String TIME_PING = "time=";
	private static final String PING = "PING";
	private static final String EXCEED_PING = "exceed";
	private static final String UNREACHABLE_PING = "100%";
	/**
	 * Delay in milliseconds for postDelayed, so 30000 is 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	private int ttl;
	private float elapsedTime;
	private List traces;
	private Context context;
	private NetUtilsHandler resultHandler;
	private String ipToPing;
	private String urlToPing;
	
	/**
	 * Counts hop tasks that completed without being cancelled. A pending timeout cancels its task
	 * only while this is one less than the ttl it captured, that is while its hop still runs.
	 */
	private int finishedTasks;

	
	/**
	 * Takes the context from the static MIStorage field. It is null unless MIStorage.setContext
	 * ran first, and hasConnectivity would then throw.
	 */
	public MINetUtils() {
        MIStorage.sharedManager();
        this.context = MIStorage.context;
	}
	
	/**
	 * The public constructor.
	 * @param context The <code>Context</code>.
	 */
	public MINetUtils(Context context) {
		this.context = context;
	}

	/**
	 * The public method to execute <code>traceroute</code> for a specified
	 * url with a specified maximum ttl and a <code>NetUtilsHandler</code>.
	 * 
	 * @param url The url.
	 * @param maxTtl The maximum ttl.
	 * @param resultHandler The <code>NetUtilsHandler</code>.
	 */
	public void traceroute(String url, int maxTtl, NetUtilsHandler resultHandler) {
		this.resultHandler = resultHandler;

		executeTraceroute(url, maxTtl);
	}

	/**
	 * The method to execute <code>traceroute</code> for a specified
	 * url and a specified maximum ttl.
	 * Initializes
	 * {@link ExecutePingAsyncTask}.
	 * 
	 * @param url The url.
	 * @param maxTtl The maximum ttl.
	 */
	public void executeTraceroute(String url, int maxTtl) {
		// Each run starts at ttl 1 and resets the counters and trace list, so a new traceroute
		// never appends to the previous one.
		this.ttl = 1;
		this.finishedTasks = 0;
		this.urlToPing = url;
		this.traces = new ArrayList();

		// One task probes one hop. onPostExecute starts the task for the next ttl.
		new ExecutePingAsyncTask(maxTtl).execute();
	}

	/**
	 * The private <code>AsyncTask</code> class to execute 
	 * <code>ping</code> with incremented ttl.
	 */
	private class ExecutePingAsyncTask extends AsyncTask<Void, Void, String> {
		private int maxTtl;
		private boolean isCancelled;
		private Exception exception;

		public ExecutePingAsyncTask(int maxTtl) {
			this.maxTtl = maxTtl;
		}

		/** {@inheritDoc} */
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			if (hasConnectivity()) {
				try {
					result = launchPing(urlToPing);

					HashMap trace = new HashMap();
					trace.put("host", parseIpFromPing(result));

					// "100%" loss with no "exceed" line means neither the target nor a router
					// answered. The hop is recorded as failed with whatever elapsedTime holds,
					// which may come from an earlier hop.
					if (result.contains(UNREACHABLE_PING)
							&& !result.contains(EXCEED_PING)) {
						trace.put("ms", elapsedTime);
						trace.put("suc", false);
					} else {
						// At the last allowed ttl the time comes from the "time=" field. Otherwise
						// it is the wall time until the last "From"/"from" line. When "time=" is
						// missing, parseFloat throws and the catch below empties the result.
						trace.put("ms", (ttl == maxTtl ? Float
								.parseFloat(parseTimeFromPing(result))
								: elapsedTime));
						trace.put("suc", true);
					}

					traces.add(trace);

				} catch (Exception e) {
					// An empty result makes onPostExecute skip chaining; it hands the exception to
					// the result handler instead, which ends the run.
					result = "";
					exception = e;
				}
			} else {
				result = context.getString(R.string.no_connectivity);
			}
			return result;
		}

		/**
		 * The private method to execute <code>ping</code> for specified url.
		 * 
		 * @param url The url.
		 * @return The ping result.
		 * 
		 * @throws Exception If IllegalArgumentException.
		 */
		@SuppressLint("NewApi")
		private String launchPing(String url) throws Exception {

			String host = url == null ? "" : url.trim();
			// A blank host or one starting with "-" is rejected, so ping cannot read it as an
			// option.
			if (host.length() == 0 || host.startsWith("-")) {
				throw new IllegalArgumentException();
			}
			// One packet, limited to the current ttl, so the router at that hop answers with time
			// exceeded.
			String[] cmd = { "ping", "-c", "1", "-t", String.valueOf(ttl), host };

			long startPingTimeMs = System.nanoTime();
			// The timeout is armed before the process starts, on the thread pool rather than behind
			// this task on the serial executor, so a hanging ping is still covered.
			new TimeOutAsyncTask(this, ttl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Process p = Runtime.getRuntime().exec(cmd);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String s;
			String res = "";
			while ((s = stdInput.readLine()) != null) {
				res += s + "\n";
				if (s.contains(FROM_PING) || s.contains(SMALL_FROM_PING)) {
					long endPingTimeMs = System.nanoTime();
					long diff = endPingTimeMs - startPingTimeMs;
					// Nanoseconds to milliseconds, e.g. 12,500,000 ns gives 12.5 ms.
					float diffMs = (float) diff / 1000000;
					elapsedTime = diffMs;
				}
			}
			stdInput.close();
			p.getErrorStream().close();
			p.getOutputStream().close();
			if (p != null) {
				try {
					// exitValue throws while the process is still running. In that case the
					// process is destroyed.
					p.exitValue();
				} catch (IllegalThreadStateException e) {
					p.destroy();
				}
			}

			// No output at all is treated like a bad host.
			if (res.equals("")) {
				throw new IllegalArgumentException();
			}

			if (ttl == 1) {
				// The target IP comes from the "PING host (ip)" header of the first hop.
				// onPostExecute uses it as the stop condition.
				ipToPing = parseIpToPingFromPing(res);
			}

			return res;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(String result) {
			// A task cancelled by the timeout neither reports, chains nor counts.
			if (!isCancelled) {
				try {
					if (!"".equals(result)) {
						if (context.getString(R.string.no_connectivity).equals(
								result)) {
							if (resultHandler != null) {
								resultHandler.onSuccess(traces,
										new NetworkErrorException());
								resultHandler = null;
							}
						} else if (((HashMap) traces.get(traces.size() - 1))
								.get("host").equals(ipToPing)) {
							if (resultHandler != null) {
								resultHandler.onSuccess(traces, null);
							}
						} else {
							if (ttl < maxTtl) {
								ttl++;
								new ExecutePingAsyncTask(maxTtl).execute();
							} else {
								if (resultHandler != null) {
									resultHandler.onSuccess(traces, null);
									resultHandler = null;
								}
							}
						}

					} else if (exception != null) {
						onException(exception);
					}
					finishedTasks++;
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * The private method to handle <code>Exception</code>.
		 * Calls <code>resultHandler.onSuccess</code> with passed exception
		 * if result handler was initialized.
		 * 
		 * @param e The <code>Exception</code>.
		 */
		private void onException(Exception e) {
			if (e instanceof IllegalArgumentException) {
			}
			if (resultHandler != null) {
				resultHandler.onSuccess(traces, e);
				resultHandler = null;
			}
			finishedTasks++;
		}

		public void setCancelled(boolean isCancelled) {
			this.isCancelled = isCancelled;
		}
	}
	
	/**
	 * The private <code>AsyncTask</code> class to cancel execution of
	 * <code>ping</code> after timeout expires.
	 */
	private class TimeOutAsyncTask  extends  AsyncTask<Void, Void, Void> {
		private ExecutePingAsyncTask task;
		private int ttlTask;
		
		public TimeOutAsyncTask(ExecutePingAsyncTask task, int ttlTask) {
			this.task = task;
			this.ttlTask = ttlTask;
		}
		
		/** {@inheritDoc} */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Void result) {
			if (handlerTimeout == null) {
				// Created in onPostExecute, which runs on the main thread, so the Handler uses the
				// main looper.
				handlerTimeout = new Handler();
			}
			if (runnableTimeout != null)
				handlerTimeout.removeCallbacks(runnableTimeout);
			
			runnableTimeout = new Runnable() {  
		        @Override
				public void run() {          
		        	if(task != null && ttlTask == finishedTasks + 1){
		        		task.setCancelled(true);
		        		task.cancel(true);		        		
		        	}
		        }  
		    };
		    
			handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);  
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The private method to parse ip from 
	 * <code>ping/traceroute response/url</code>.
	 * 
	 * @param ping The ping/traceroute response/url.
	 * @return The ip address.
	 */
	private String parseIpFromPing(String ping) {
		String ip = "";
		if (ping.contains(FROM_PING)) {
			int index = ping.indexOf(FROM_PING);
			ip = ping.substring(index + FROM_PING.length() + 1);
			if (ip.contains(PARENTHESE_OPEN_PING)) {
				index = ip.indexOf(PARENTHESE_OPEN_PING);
				int indexClose = ip.indexOf(PARENTHESE_CLOSE_PING);
				ip = ip.substring(index + 1, indexClose);
			} else {
				index = ip.indexOf("\n");
				ip = ip.substring(0, index);
				if (ip.contains(":")) {
					index = ip.indexOf(":");
				} else {
					index = ip.indexOf(" ");
				}
				ip = ip.substring(0, index);
			}
		} else {
			// Without a capital "From" line, the first parentheses are used, i.e. the IP in the
			// "PING" header. A missing parenthesis makes substring throw.
			int index = ping.indexOf(PARENTHESE_OPEN_PING);
			int indexClose = ping.indexOf(PARENTHESE_CLOSE_PING);
			ip = ping.substring(index + 1, indexClose);
		}
		return ip;
	}

	/**
	 * The private method to parse ip from 
	 * <code>ping response</code>.
	 * 
	 * @param ping The ping/traceroute response.
	 * @return The ip address.
	 */
	private String parseIpToPingFromPing(String ping) {
		String ip = "";
		if (ping.contains(PING)) {
			int index = ping.indexOf(PARENTHESE_OPEN_PING);
			int indexClose = ping.indexOf(PARENTHESE_CLOSE_PING);
			ip = ping.substring(index + 1, indexClose);
		}
		return ip;
	}

	/**
	 * The private method to parse time from 
	 * <code>ping response</code>.
	 * 
	 * @param ping The ping/traceroute response.
	 * @return The time value.
	 */
	private String parseTimeFromPing(String ping) {
		String time = "";
		if (ping.contains(TIME_PING)) {
			int index = ping.indexOf(TIME_PING);
			time = ping.substring(index + TIME_PING.length());
			index = time.indexOf(" ");
			// "time=12.3 ms" gives "12.3". With no "time=", the result is "".
			time = time.substring(0, index);
		}
		return time;
	}
	
	/**
	 * The public method to check <code>Connectivity</code>.
	 * 
	 * @return <em>true</em> - if connectivity exists, <em>false</em> - in the otherwise case.
	 */
	public boolean hasConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}

		return false;
	}
}
