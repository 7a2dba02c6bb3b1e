/*
 * Builds request URLs by joining a base URL and a path with no separator added between them. The
 * leaderboard base is read from stored preferences, two bases come from fixed SessionPreferences
 * getters, and the rest come directly from ServerUrls fields. Helpers shape the path first, so
 * getJsonUrl("a", "b") yields apiBaseUrl followed by /a/b.json.
 */
package com.kakao.api;

class ApiUrls {
	/**
	 * Reads the domain through SessionPreferences.getInstance(), which returns null before
	 * initialize has run, so calling this earlier throws NullPointerException.
	 */
	static String getLeaderboardUrl(final String path) {
		return String.format("%s%s", SessionPreferences.getInstance().getLeaderboardApiDomain(), path);
	}
	
	static String getAppServerUrl(final String path){
		return String.format("%s%s", SessionPreferences.getInstance().getDefaultLeaderboardDomain(), path);
	}
	
	static String getGameServerUrl(final String path){
		return String.format("%s%s", SessionPreferences.getInstance().getDefaultDomain(), path);
	}

	static String getDomainUrl(final String path) {
		return String.format("%s%s", ServerUrls.apiBaseUrl, path);
	}
	
	static String getDomainJsonUrl(final String path) {
		return getDomainUrl(getJsonFileName(path));
	}
	
	static String getSecureUrl(final String path) {
		return String.format("%s%s", ServerUrls.authBaseUrl, path);
	}

	static String getSecureJsonUrl(final String path) {
		return getSecureUrl(getJsonFileName(path));
	}
	
	static String getSiteUrl(final String path) {
		return String.format("%s%s", ServerUrls.storyUploadUrl, path);
	}

	static String getOauthUrl(final String suffix) {
		return getSecureUrl(getPath(ApiKeys.oauth, suffix));
	}

	static String getOauthTokenUrl() {
		return getSecureUrl(getPath(ApiKeys.oauth, ApiKeys.token));
	}
	
	static String getStaticUrl(final String path){
		return getSiteUrl(getPathSegment(path));
	}
	
	static String getJsonPath(final String core, final String name) {
		return String.format("/%s/%s.%s", core, name, ApiKeys.json);
	}
	
	static String getJsonUrl(final String core, final String name) {
		return getDomainUrl(getJsonPath(core, name));
	}
	
	static String getSecureVersionedUrl(final String core, final String name) {
		return getSecureUrl(getJsonPath(core, name));
	}

	static String getPath(final String core, final String name) {
		return String.format("/%s/%s", core, name);
	}
	
	static String getJsonFileName(final String core) {
		return String.format("/%s.%s", core, ApiKeys.json);
	}

	/**
	 * Only a leading slash is added, so a suffix that already starts with one ends up with two.
	 */
	static String getPathSegment(final String suffix) {
		return String.format("/%s", suffix);
	}
}
