package com.raltadex.sdk;

/**
 * 登录记录类
 *
 */
public final class LoginRecord {
	// 人人用户ID
	private String userId;
	// 用户名
	private String userName;
	// 短效登录缓存
	private String token;

	/**
	 * 构造方法
	 *
	 * @param userid
	 *            人人用户ID
	 * @param username
	 *            用户名
	 * @param token
	 *            Token
	 */
	public LoginRecord(String userid, String username, String token) {
		this.userId = userid;
		this.userName = username;
		// Values are stored as given; any of them may be null.
		this.token = token;
	}

	/**
	 * 获取用户ID
	 *
	 * @return 用户ID
	 */
	public final String getUserId() {
		return this.userId;
	}

	/**
	 * 获取用户名
	 *
	 * @return 用户名
	 */
	public final String getUserName() {
		return this.userName;
	}

	/**
	 * 获取Token
	 *
	 * @return Token
	 */
	public final String getToken() {
		return this.token;
	}

	/**
	 * 设置Token
	 *
	 * @param token
	 *            Token
	 */
	public final void setToken(String token) {
		// The token is the only field that can change after construction.
		this.token = token;
	}
}
