/*
 * Turns an HTTP login-status response into a login outcome for UserViewActivity. A JSON body whose
 * result is "success" completes the login with its uid, uname and tvalue, passing null as the
 * third value and "false" as the last; any other response shows a localized login-failure alert.
 * The loading dialog is dismissed once the outcome is handled.
 */
package com.raltadex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import com.raltadex.sdk.util.HttpCallback;
import com.raltadex.sdk.util.LocaleManager;

final class SessionStatusAdapter implements HttpCallback {
    private UserViewActivity.SessionStatusCallback callback;

    SessionStatusAdapter(UserViewActivity.SessionStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean success, String data) {
        if (success) {
            try
            {
                JSONObject json = new JSONObject(data);
                String result = json.getString("result");
                
                if(result.equals("success"))
                {
                	UserViewActivity.onLoginFinished(callback.activity, json.getString("uid"), json.getString("uname"), null, json.getString("tvalue"), "false");
 				}
                else
                {
                	// For example, {"result":"error","message":"expired"} shows the fail_login
                	// text followed directly by "expired". A body with no message field falls into
                	// the JSONException branch and shows the text alone.
                	GameUser.showAlert(callback.activity, LocaleManager.getString(callback.activity, "fail_login") + json.getString("message"));
 				}
            }
            catch (JSONException e)
            {
            	e.printStackTrace();
            	GameUser.showAlert(callback.activity, LocaleManager.getString(callback.activity, "fail_login"));
            }

        } else {
        	GameUser.showAlert(callback.activity, LocaleManager.getString(callback.activity, "fail_login"));
        }
        
        LocaleManager.dismissDialog();
    }

}
