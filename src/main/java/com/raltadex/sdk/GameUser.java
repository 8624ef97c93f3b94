/*
 * Holds one player's session in mutable fields. The platform login fills the user id, name and
 * cookie, and RaltaDexSDK.initBillingUser fills the server and role fields. Every field starts as
 * null and is set only through its setter. Two static helpers sit alongside the data: one shows a
 * message in an alert dialog, and the other shows it as a short toast.
 */
package com.raltadex.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class GameUser {
	private String platformUserId;
	private String userName;
	private String cookie;

	// 服务器ID
	private String serverId;
	// 服务器域名
	private String serverDomain;
	// 游戏角色ID
	private String roleId;
	// 游戏角色名称
	private String roleName;

	/**
	 * The neutral "OK" button has a null listener, so pressing it only dismisses the dialog. The
	 * context must be able to show a dialog window.
	 */
	public static void showAlert(Context context, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(content);
		builder.setNeutralButton("OK", null);
		builder.create().show();
	}

	/**
	 * Uses Toast.LENGTH_SHORT, so the message disappears after the platform's short duration.
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	public final String getServerDomain() {
		return serverDomain;
	}
	public final void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}
	public final String getUserName() {
		return userName;
	}
	public final void setUserName(String userName) {
		this.userName = userName;
	}
	public final String getCookie() {
		return cookie;
	}
	public final void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public final String getPlatformUserId() {
		return platformUserId;
	}
	public final void setPlatformUserId(String platformUserId) {
		this.platformUserId = platformUserId;
	}
	public final String getRoleId() {
		return roleId;
	}
	public final void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public final String getRoleName() {
		return roleName;
	}
	public final void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public final String getServerId() {
		return serverId;
	}
	public final void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
