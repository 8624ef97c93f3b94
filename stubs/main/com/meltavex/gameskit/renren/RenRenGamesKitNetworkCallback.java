/*
 * Stand-in for the GamesKit report library (not in this source, served by no registry): the
 * callback of a report request.
 */
package com.meltavex.gameskit.renren;

public interface RenRenGamesKitNetworkCallback {
	void onSuccess(RenRenGamesKitHttpRequestItem request);

	void onFailure(RenRenGamesKitHttpRequestItem request);

	// false drops the results of requests still under way
	boolean isValid();
}
