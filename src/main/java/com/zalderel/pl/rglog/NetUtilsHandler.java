package com.zalderel.pl.rglog;

import java.util.List;

/**
 * The interface for traceroute events handling. 
 */
public interface NetUtilsHandler {
	/**
	 * The method to handle successfully complete of traceroute events.
	 * 
	 * @param traces The list of HashMaps that contains for a specific ttl 
	 * ("host" - the host identity, "ms" - the time in ms, "suc" - the func competed or not flag.
	 * @param throwable The received Throwable during execution and null - otherwise.
	 */
	public void onSuccess(List traces, Throwable throwable);
}
