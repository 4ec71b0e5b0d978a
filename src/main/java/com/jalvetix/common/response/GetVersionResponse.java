/*
 * Maps a version-check reply: the current version, the versions that must upgrade, a change log,
 * and upgrade URLs keyed by string.
 */
package com.jalvetix.common.response;

import com.jalvetix.core.Response;

import java.util.List;
import java.util.Map;

public class GetVersionResponse extends Response {

	public Data data;
	
	public static class Data {
		public String currentVersion;
		public List<String> forceUpgradeVersions;
		public String changeLog;
		public Map<String, String> upgradeUrls;
	}
	
}
