/*
 * A read-only release entry: a numeric version and its download URL, with getters and no setters.
 */
package com.nornelio.entity;

/**
 * 一个已发布的版本：版本号和下载地址。
 */
public class AppVersion {

	private double Version;

	private String DownloadUrl;

	public double getVersion() {
		return Version;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}

}
