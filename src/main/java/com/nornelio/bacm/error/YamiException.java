/*
 * Carries a user-facing message for a failed request; getError returns the same text that was
 * passed to super.
 */
package com.nornelio.bacm.error;

/**
 * 网络请求失败，error 为提示信息（PrompUtil 1.013 超时 / 1.014 失败）
 */
public class YamiException extends Exception {
	private String error;

	public YamiException(String error) {
		super(error);
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
