/*
 * Stand-in for the GamesKit report library (not in this source, served by no registry): one
 * report request and how it ended.
 */
package com.meltavex.gameskit.renren;

public class RenRenGamesKitHttpRequestItem {
	private final String theType;
	private final String theURL;
	private String successMsg;
	private Exception failError;

	RenRenGamesKitHttpRequestItem(String theType, String theURL) {
		this.theType = theType;
		this.theURL = theURL;
	}

	public String getTheType() {
		return theType;
	}

	public String getTheURL() {
		return theURL;
	}

	public String getSuccessMsg() {
		return successMsg;
	}

	public Exception getFailError() {
		return failError;
	}

	void succeeded(String message) {
		successMsg = message;
	}

	void failed(Exception error) {
		failError = error;
	}
}
