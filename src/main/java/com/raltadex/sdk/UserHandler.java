package com.raltadex.sdk;

/**
 * 登录监听
 *
 * {@link RaltaDexSDK#login(UserHandler)}
 *
 */
public interface UserHandler {
	/**
	 * 登录成功回调
	 * @param uid 人人用户ID
	 * @param userName 用户名
	 * @param cookie 短效登录缓存
	 */
	public void onLogin(String uid, String userName, String cookie);
	/**
	 * 注销回调
	 */
    public void onLogout();
}
