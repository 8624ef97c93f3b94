/*
 * Dispatches one named action from the page to a UserViewActivity static handler or instance
 * method, matching the action string exactly. An action that matches no branch does nothing.
 */
package com.raltadex.sdk;

final class JsCallRunnable implements Runnable {
    private final String action;
    private final String[] args;
    private UserViewActivity activity;

	JsCallRunnable(UserViewActivity activity, String action, String[] args) {
			this.activity = activity;
			this.action = action;
			this.args = args;
	}

    @Override
    public final void run() {
        if (action.equals("getHistoryUsers")) {
			UserViewActivity.onLoginPageLoaded(activity);
        } else if (action.equals("loginSuccess")) {
        	// A missing or null fifth argument is replaced by the string "false", so
        	// onLoginFinished receives five values; for example, a four-element args array passes
        	// "false" last.
        	if(args.length>=5 && args[4]!=null){
        		UserViewActivity.onLoginFinished(activity, args[0], args[1], args[2], args[3], args[4]);
        	} else {
        		UserViewActivity.onLoginFinished(activity, args[0], args[1], args[2], args[3], "false");
        	}
        } else if (action.equals("getLoginUser")) {
        	UserViewActivity.onUserPageLoaded(activity);
        } else if (action.equals("deleteUser")) {
        	// deleteUser with a null or empty args array is ignored.
        	if(args!=null && args.length>0){
        		UserViewActivity.removeLoginRecord(activity, args[0]);
        	}
        } else if (action.equals("isDebugMode")) {
        	activity.adjustLayoutSize();
        } else if (action.equals("registerSuccess")) {
        	
		} else if(action.equals("clearFacebookSession")) {
			UserViewActivity.logoutFacebook(activity);
		}
    }

}
