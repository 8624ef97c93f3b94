/*
 * Stores loaded strings in LocaleManager and clears its loading flag, so getString can use them.
 */
package com.raltadex.sdk.util;

import java.util.Properties;

public class PropertiesCallback {
    PropertiesCallback() {}

    public void onLoaded(Properties strings) {
        LocaleManager.strings = strings;
        LocaleManager.loading = false;
    }
}
