/*
 * A static entry point that holds the SDK's shared state: the context, the login and billing
 * listeners, and the current GameUser. getInstance must be called first, because it stores the
 * context that every other method uses and builds the single instance, whose constructor
 * initializes UserRecordCache and LocaleManager with that context. gameConfig writes game settings
 * to SharedPreferences. initBillingUser fills gameUser and persists it as JSON, which
 * restoreUserData reads back. login, openUserView and startBilling launch the SDK's activities,
 * and dispose clears all of this state.
 */
package com.raltadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.internal.Utility;
import com.raltadex.sdk.billing.BillingActivity;
import com.raltadex.sdk.billing.BillingHandler;
import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkConfig;
import com.raltadex.sdk.util.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口类，使用此单例类提供的公共方法进行人人游戏相关操作
 * 在使用本类提供的任何方法前必须先获取单例对象
 *
 */
public class RaltaDexSDK {

    // 渠道：谷歌
    public static final String CHANNEL_GOOGLE = "google";
    // 渠道：官方
    public static final String CHANNEL_OFFICIAL = "official";

    /**
     * Assigned by the constructor itself, so getInstance only has to check it for null.
     */
    private static RaltaDexSDK _instance;
    // 关联的应用程序的上下文,所有的工作都在此上下文中进行
    public static Context appContext;

    public static int RESULT_CODE_LOGIN = 900000;
    public static int RESULT_CODE_BILLING = 900001;

    // 登陆回调接口
    public static UserHandler userListener;
    // 充值回调接口
    public static BillingHandler billingHandler;
    // 游戏用户
    public static GameUser gameUser;

    /**
     * Relies on appContext already being set; getInstance assigns it before calling this
     * constructor.
     */
    public RaltaDexSDK() {
        _instance = this;
        // 使用兼容上下文初始化UserRecordCache类
        UserRecordCache.init(appContext);
        // 初始化文字资源
        LocaleManager.loadStrings(appContext);
    }

    /**
     * 调用该方法打印调试信息
     */
    public static void debugMode() {
        // Turns on SdkLog's debug flag. UserViewActivity later reports this flag to its pages as 1
        // or 0.
        SdkLog.setDebugEnabled(true);
    }

    /**
     * 手动配置游戏相关参数
     *
     * @param gameCode
     *            游戏代码
     * @param gameName
     *            游戏名称
     * @param channel
     *            主渠道代码
     * @param channelVersion
     *            子渠道
     * @param lang
     *            游戏语言代码
     */
    private static void saveGameConfig(String gameCode, String gameName, String channel, String lang,
                                       String channelVersion) {
        // Before getInstance has stored a context, the call only logs an error and nothing is
        // saved.
        if (appContext == null) {
            SdkLog.error("gameConfig fail: SDK hasn't been inited yet");
        } else {
            // Defaults a null channel to "google" and a null channelVersion to "". For example,
            // gameConfig("g1", "Game", null) stores referenceChannel "google" and
            // referenceChannelVersion "".
            channel = channel == null ? CHANNEL_GOOGLE : channel;
            channelVersion = channelVersion == null ? "" : channelVersion;
            SharedPreferences.Editor editor = SdkConfig.getPrefs(appContext).edit().putString("referenceGameCode", gameCode)
                    .putString("referenceGameNAME", gameName).putString("referenceChannel", channel)
                    .putString("referenceChannelVersion", channelVersion);
            // A null language removes any previously stored language instead of leaving the old
            // value in place.
            if (lang == null) {
                editor.remove("referenceLang");
            } else {
                editor.putString("referenceLang", lang);
            }
            // commit writes synchronously, so the values can be read as soon as this returns.
            editor.commit();
        }
    }

    /**
     * 释放SDK状态，并结束已打开的充值/登录界面Activity
     */
    public static void dispose() {
        // Clears both the in-memory user and its persisted copy. After this, openUserView and
        // startBilling cannot restore a user until initBillingUser runs again.
        gameUser = null;

        // The preference removal is skipped when the context is already gone, for example on a
        // second dispose.
        if (appContext != null) {
            SdkConfig.getPrefs(appContext).edit().remove("referenceGameUser").commit();
        }
        // Closes any open billing or user screen before the listeners are cleared. The context is
        // cleared last, so getInstance must be called again before further use.
        BillingActivity.dispose();
        if (BillingActivity.getInstance() != null) {
            BillingActivity.getInstance().finish();
        }
        if (UserViewActivity.getInstance() != null) {
            UserViewActivity.getInstance().finish();
        }
        userListener = null;
        billingHandler = null;
        _instance = null;
        appContext = null;
        SdkLog.info("SDK disposed");
    }

    /**
     * 手动配置游戏相关参数
     *
     * @param gameCode
     *            游戏代码
     * @param gameName
     *            游戏名称
     * @param channel
     *            主渠道代码
     */
    public static void gameConfig(String gameCode, String gameName, String channel) {
        // Passes null for both language and sub-channel, so the stored language is removed and the
        // sub-channel becomes "".
        gameConfig(gameCode, gameName, channel, null, null);
    }

    /**
     * 手动配置游戏相关参数
     *
     * @param gameCode
     *            游戏代码
     * @param gameName
     *            游戏名称
     * @param channel
     *            主渠道代码
     * @param lang
     *            游戏语言
     */
    public static void gameConfig(String gameCode, String gameName, String channel, String lang) {
        // Passes a null sub-channel, which is saved as "".
        saveGameConfig(gameCode, gameName, channel, lang, null);
    }

    /**
     * 手动配置游戏相关参数
     *
     * @param gameCode
     *            游戏代码
     * @param gameName
     *            游戏名称
     * @param channel
     *            主渠道代码
     * @param channelVersion
     *            子渠道
     * @param lang
     *            游戏语言代码
     */
    public static void gameConfig(String gameCode, String gameName, String channel, String lang, String channelVersion) {
        saveGameConfig(gameCode, gameName, channel, lang, channelVersion);
    }

    /**
     * 返回SDK实例此单例类。如果不存在则初始化一个然后返回。
     *
     * @param context
     *            当前被激活的Activity of Service
     * @return 此SDK单例类
     */
    public static RaltaDexSDK getInstance(Context context) {
        // Failures while activating Facebook app events are only printed, so getInstance still
        // stores the context and returns the instance.
        try {
            String facebookApplicationId = Utility.getMetadataApplicationId(context);
            AppEventsLogger.activateApp(context, facebookApplicationId);
            SdkLog.info("facebook:" + facebookApplicationId);
            SdkLog.info("test 1106 ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaced on every call, even when the instance already exists. UserRecordCache and
        // LocaleManager keep the context from the first call, because the constructor runs only
        // once.
        appContext = context;
        if (_instance == null) {
            new RaltaDexSDK();
        }
        return _instance;
    }

    /**
     * 更新账单相关的游戏用户信息，保存到{@code SharedPreferences}中，并初始化Google支付服务。
     *
     * @param serverId
     *            服务器ID
     * @param serverDomain
     *            服务器域名
     * @param roleId
     *            游戏角色ID
     * @param roleName
     *            游戏角色名称
     */
    public void initBillingUser(String serverId, String serverDomain, String roleId, String roleName) {
        // Reuses an existing user, so the cookie and platform user id set at login survive. Only
        // the server and role fields are overwritten.
        if (gameUser == null) {
            gameUser = new GameUser();
        }
        gameUser.setServerId(serverId);
        gameUser.setServerDomain(serverDomain);
        gameUser.setRoleId(roleId);
        gameUser.setRoleName(roleName);

        // 缓存游戏用户信息
        JSONObject obj = new JSONObject();
        try {
            obj.put("serverId", serverId);
            obj.put("serverDomain", serverDomain);
            obj.put("roleId", roleId);
            obj.put("roleName", roleName);
            obj.put("cookie", gameUser.getCookie());
            obj.put("platformUserId", gameUser.getPlatformUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error, nothing is persisted and Google billing is not initialized, but
            // gameUser keeps the new server and role values.
            return;
        }
        // The persisted JSON lets restoreUserData rebuild gameUser after the static field has been
        // cleared.
        SdkConfig.getPrefs(appContext).edit().putString("referenceGameUser", obj.toString()).commit();
        // 初始化Google支付服务
        BillingActivity.initGooglePlay();
    }

    /**
     * 由游戏调用在人人客户端进行登录操作
     *
     * @param listener
     *            登录监听器
     */
    public void login(UserHandler listener) {
        // The listener is kept statically so UserViewActivity can report the login result. The
        // cast requires the stored context to be an Activity.
        userListener = listener;
        Intent intent = new Intent(appContext, UserViewActivity.class);
        Bundle bundle = new Bundle();
        // true makes UserViewActivity load the login page rather than the user-center page.
        bundle.putBoolean("isLogin", true);
        intent.putExtra("userBundle", bundle);
        ((Activity) appContext).startActivity(intent);
    }

    /**
     * 注销
     *
     * @param listener
     *            注销监听器
     */
    public void logout(UserHandler listener) {
        // Turning autoLogin off stops the login page from signing in automatically next time. The
        // listener is notified before dispose clears it.
        SdkConfig.getPrefs(appContext).edit().putBoolean("autoLogin", false).commit();
        userListener = listener;
        if (userListener != null) {
            userListener.onLogout();
        }
        dispose();
    }

    /**
     * 由游戏调用打开用户中心窗口
     */
    public void openUserView() {
        // 如果没有缓存信息，则不允许打开UserView
        if (gameUser == null) {
            // Tries the persisted copy first, so the user center can open after the static user
            // was lost.
            restoreUserData();
        }
        // Still null means no user was persisted either, so an alert is shown instead of opening
        // the screen.
        if (gameUser == null) {
            GameUser.showAlert(appContext, "error! Login infomation has been disposed. You need to initiate sdk again.");
        } else {
            Intent intent = new Intent(appContext, UserViewActivity.class);
            Bundle bundle = new Bundle();
            // false selects the user-center page in UserViewActivity.
            bundle.putBoolean("isLogin", false);
            intent.putExtra("userBundle", bundle);
            appContext.startActivity(intent);
        }
    }

    /**
     * 恢复存储资料的静态域中的用户资料
     */
    public void restoreUserData() {
        // Reads the JSON saved by initBillingUser, and does nothing if a user is already loaded or
        // nothing was saved. A missing key throws JSONException after gameUser has been created,
        // so gameUser keeps only the fields read before the missing key.
        if (gameUser == null) {
            String obj = SdkConfig.getPrefs(appContext).getString("referenceGameUser", null);
            if (obj != null) {
                try {
                    JSONObject data = new JSONObject(obj);
                    gameUser = new GameUser();
                    gameUser.setServerId(data.getString("serverId"));
                    gameUser.setServerDomain(data.getString("serverDomain"));
                    gameUser.setRoleId(data.getString("roleId"));
                    gameUser.setRoleName(data.getString("roleName"));
                    gameUser.setCookie(data.getString("cookie"));
                    gameUser.setPlatformUserId(data.getString("platformUserId"));

                    obj = SdkConfig.getPrefs(appContext).getString("referenceGameUser", null);
                    new JSONObject(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动人人充值监视器
     *
     * @param handler
     *            充值监听器
     */
    public void startBilling(BillingHandler handler) {
        // 如果没有缓存信息，则不允许打开充值界面
        if (gameUser == null) {
            // Billing needs a user with server and role data, so the persisted copy is tried
            // before refusing.
            restoreUserData();
        }
        if (gameUser == null) {
            GameUser.showAlert(appContext,"error! Billing infomation has been disposed. You need to initiate sdk again.");
        } else {
            // Stored statically, where BillingActivity can reach it. As with login, the cast
            // requires the stored context to be an Activity.
            billingHandler = handler;
            Intent intent = new Intent(appContext, BillingActivity.class);
            ((Activity) appContext).startActivity(intent);
        }
    }
}
