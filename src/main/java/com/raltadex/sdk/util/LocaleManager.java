/*
 * Keeps process-wide locale state: the language code, the loaded string table and one shared
 * ProgressDialog. getLang caches the language from a stored preference or the device locale.
 * getFilePath uses it to pick a language-specific file in the files directory, then an en_US one
 * there, then a bundled asset folder. getString starts an asynchronous load through LangLoadTask,
 * whose PropertiesCallback later fills strings and clears loading, so lookups before that return
 * the key itself. The dialog methods reuse the dialog while the same Context is passed and
 * recreate it for a new one.
 */
package com.raltadex.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class LocaleManager {
    private static ProgressDialog dialog;
    private static String lang;
    private static Context context;
    static Properties strings;
    static boolean loading;
    public static String getLang(Context context) {
        // Computed once per process; a stored "referenceLang" preference wins over the device
        // locale.
        if (lang == null) {
            String l = SdkConfig.getPrefs(context).getString("referenceLang", null);
            if (l != null) {
                lang = l;
                return lang;
            }
            Locale locale = context.getResources().getConfiguration().locale;
            String mainLang = locale.getLanguage();
            String subLang = locale.getCountry();
            // Examples: zh_HK becomes zh_TW, zh_CN stays, en_GB becomes en_US, fr_FR stays fr_FR.
            if(mainLang.equals("zh") && !subLang.equals("CN")){
            	subLang = "TW";
            }else if(mainLang.equals("en")){
            	subLang = "US";
            }
            lang = mainLang+"_"+subLang;
        }
        return lang;
    }
    public static String getFilePath(Context context,String fileName){
    	String filePath;
    	// This local shadows the cached field, so the en_US fallback below changes only the
    	// returned path.
    	String lang = getLang(context);
    	SdkLog.info("pch Lang: "+lang);
    	File file = new File(SdkConfig.getFilesPath(context)+lang+File.separator+fileName);
    	if(file.exists()){
    		SdkLog.debug( "read from files dir.");
    		filePath = file.getPath();
    	}else{
    		File file2 = new File(SdkConfig.getFilesPath(context)+"en_US"+File.separator+fileName);
    		if(file2.exists()){
    			SdkLog.debug( "read from files dir.");
    			filePath = file2.getPath();
    		}else{
    			int filesCount = 0;
    			try {
    				// A failed listing leaves the count at 0, which also falls back to en_US.
    				filesCount = context.getAssets().list("raltadex" + File.separator + lang).length;
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			// A bundled language folder with fewer than two entries counts as absent, so en_US
    			// assets are used instead.
    			if(filesCount < 2){
    				lang = "en_US";
    			}
    			SdkLog.debug( "read from android_asset.");
        		// Not a real file path: it is a marker starting with "android_asset" that
        		// LangLoadTask detects.
        		filePath = "android_asset" + File.separator +"raltadex"+ File.separator + lang + File.separator + fileName;
    		}
    	}
    	return filePath;
    }
    public static void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            dialog = null;
        }
    }

    public static void showDialog(Context c, String m, boolean cancelable) {
        if (c == null) {
            return;
        }
        if (dialog == null) {
            createDialog(c, cancelable);
        } else if (c != context) {
            dismissDialog();
            createDialog(c, cancelable);
        }
        context = c;
        dialog.setMessage(m);
        try {
            dialog.show();
        } catch (Exception e) {
        	// Dropping the dialog after a failed show makes the next call create a fresh one.
        	dialog = null;
            e.printStackTrace();
        }
    }

    private static void createDialog(Context context, boolean cancelable) {
        dialog = new ProgressDialog(context, 0);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
    }

    public static String getString(Context context, String resId) {
        // Only starts the load; this call still sees null strings and returns resId.
        if (strings == null) {
            loadStrings(context);
        }
        String s;
        if (strings == null) {
            s = null;
        } else {
            s = strings.getProperty(resId);
        }
        if (s == null) {
            return resId;
        } else {
            return s;
        }
    }

    public static void loadStrings(Context context) {
        // loading is cleared only by PropertiesCallback.onLoaded, which runs only when properties
        // were read, so after a failed load later calls return here without starting a task.
        if (loading) {
            return;
        }
        loading = true;
        LangLoadTask async = new LangLoadTask(new PropertiesCallback());
        async.execute(new Context[]{context});
    }

    public static void showWaitDialog(Context c) {
        if (c == null) {
            return;
        }
        if (dialog == null) {
            createDialog(c, false);
        } else if (c != context) {
            dismissDialog();
            createDialog(c, false);
        }
        context = c;
        dialog.setMessage("please wait...");
        try {
            dialog.show();
        } catch (Exception e) {
        	dialog = null;
            e.printStackTrace();
        }
    }
}
