/*
 * A serializable third-party account record: the OAuth token set from the sign-in page plus the
 * server-side Id, profile, Source and Sync. Being Serializable lets it travel as an Intent extra,
 * as ConnectLoginDao does for SetInfoActivity.
 */
package com.nornelio.entity;

import java.io.Serializable;

/**
 * 绑定的第三方账号。Source 为 SinaWeibo、TxWeibo、Qzone 或 Douban；
 * Sync 表示新分享是否同步到该平台。
 */
public class Connect implements Serializable {

	/**
	 * Id, Source and Sync have no setters; a Connect built by ConnectLoginDao.connect leaves them
	 * null and false.
	 */
	private String Id;

	/**
	 * Holds the SignInActivity platform key chosen by ConnectLoginDao.openKey.
	 */
	private String Openkey;

	private String AccessToken;

	private String RefreshToken;

	/**
	 * Kept as the raw string from the sign-in result and never parsed into a number here.
	 */
	private String Expires;

	private String Openid;

	private String Nickname;

	private String Email;

	private String Source;

	private boolean Sync;

	public String getId() {
		return Id;
	}

	public String getOpenkey() {
		return Openkey;
	}

	public void setOpenkey(String openkey) {
		Openkey = openkey;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public String getRefreshToken() {
		return RefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		RefreshToken = refreshToken;
	}

	public String getExpires() {
		return Expires;
	}

	public void setExpires(String expires) {
		Expires = expires;
	}

	public String getOpenid() {
		return Openid;
	}

	public void setOpenid(String openid) {
		Openid = openid;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getSource() {
		return Source;
	}

	public boolean isSync() {
		return Sync;
	}

}
