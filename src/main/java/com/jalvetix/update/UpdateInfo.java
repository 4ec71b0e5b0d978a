package com.jalvetix.update;

/**
 * What UpdateAgent needs to offer a new version: the installed and the newest version, whether
 * the update is required, what changed, the APK url and its size in bytes (filled in by
 * UpdateAgent from the download's content length).
 */
public class UpdateInfo {

	public String currentVersion;

	public String latestVersion;

	public boolean mustUpdate;

	public String updateLog;

	public String url;

	public int size;
}
