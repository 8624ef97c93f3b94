/*
 * Loads the lang.properties string table off the main thread and hands it to a PropertiesCallback.
 * doInBackground takes a Context from its parameters and asks LocaleManager for the file path. It
 * then reads either a bundled asset through the class loader or a cached copy from the files
 * directory. onPostExecute posts a LangLoadNotifier to the main looper only when properties were
 * loaded and a callback exists; otherwise nothing is reported.
 */
package com.raltadex.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class LangLoadTask extends AsyncTask{
	PropertiesCallback callback;
	public LangLoadTask(PropertiesCallback callback){
		this.callback = callback;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		// The parameters must be a Context array, as LocaleManager.loadStrings passes; any other
		// array type throws ClassCastException.
		Context context = ((Context[])params)[0];
		String path = LocaleManager.getFilePath(context,"lang.properties");
		InputStream inputStream = null;
		// getFilePath returns a path containing "android_asset" only for its bundled fallback, and
		// the asset path is rebuilt here from getLang.
		if(path.indexOf("android_asset") >= 0){
			SdkLog.debug( "load lang from asset dir");
			inputStream = context.getClass().getResourceAsStream(File.separator + "assets"+File.separator+"raltadex"+File.separator+LocaleManager.getLang(context)+File.separator+"lang.properties");
		}else{
			try {
				SdkLog.debug( "load lang from cache");
				inputStream = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
        // Stays null when no stream could be opened, so onPostExecute reports nothing.
        Properties properties = null;
        if(inputStream != null){
            try {
            	properties = new Properties();
                properties.load(inputStream);
                SdkLog.info("lang loaded");
            } catch (IOException e) {
            	e.printStackTrace();
            } finally {
            	try {
            		inputStream.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
    	}
		return properties;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Properties properties = (Properties) result;
		if(properties != null && this.callback != null){
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new LangLoadNotifier(this,properties));
		}
	}
}
