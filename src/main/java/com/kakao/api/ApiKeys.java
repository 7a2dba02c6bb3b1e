/*
 * Holds string constants that other classes in the package use as keys and path pieces instead of
 * repeating literals: ApiUrls puts oauth, token and json into URL paths, and SessionPreferences
 * reads the user_id field from stored leaderboard JSON. The class has only static final String
 * fields initialised with literals, so each one is a compile-time constant and may be inlined into
 * the classes that read it. Constants declared public can be read from any package, while those
 * with no modifier are visible only inside com.kakao.api.
 */
package com.kakao.api;

public class ApiKeys {
	/**
	 * Callers get the value, not the field name, so timestamp yields "ts" and expires yields
	 * "exp". Renaming a field leaves every caller's string unchanged, while editing a value
	 * changes it everywhere the constant is used.
	 */
	public static final String updateResults = "update_results";
	public static final String updateToken = "update_token";
	public static final String timestamp = "ts";
	public static final String leaderboardKey = "leaderboard_key";
	public static final String score = "score";
	public static final String expires = "exp";
	public static final String data = "data";
	public static final String publicData = "public_data";
	public static final String privateData = "private_data";
	public static final String methodOverride = "_method";
	/**
	 * The square brackets are part of the literal, so this key is the text ids[] and is distinct
	 * from ids further down.
	 */
	public static final String idsArray = "ids[]";
	public static final String accept = "accept";
	public static final String acceptAll = "accept_all";
	public static final String apiDomain = "api_domain";
	public static final String friendsCacheExpireIn = "friends_cache_expire_in";
	public static final String serverTime = "server_time";
	public static final String nextScoreResetTime = "next_score_reset_time";
	/**
	 * A pattern with one %s slot for String.format: String.format(scoresFormat, "weekly") gives
	 * scores[weekly]. Formatting it with no argument throws MissingFormatArgumentException.
	 */
	public static final String scoresFormat = "scores[%s]";
	public static final String defaultValue = "DEFAULT";
	public static final String feeds = "feeds";
	public static final String storyFeed = "story_feed";
	public static final String ids = "ids";
	public static final String templates = "templates";
	public static final String pluralMessage = "plural_message";
	public static final String queryString = "query_string";
	public static final String feedType = "feed_type";
    public static final String mediaPath = "media_path";

    public static final String appFriendsInfo = "app_friends_info";
    public static final String friendsInfo = "friends_info";
	/**
	 * SessionPreferences.encryptWithUserId looks this field up in the stored leaderboard me JSON
	 * to get the encryption key.
	 */
	public static final String userId = "user_id";
	public static final String game = "game";
	public static final String user = "user";
	public static final String update="update";
	public static final String delete="delete";
    public static final String leaderboards = "leaderboards";
    public static final String appFriends = "app_friends";
    public static final String messages = "messages";
	public static final String messagesV3 = "messages_v3";
    public static final String scores = "scores";
    public static final String leaderboardUpdatedAt = "leaderboard_updated_at";
    public static final String heartCount = "heart_count";
    public static final String useHeart = "use_heart";
    public static final String gameMessage = "game_msg";
    public static final String heart = "heart";
    public static final String currentHeart = "current_heart";
    public static final String invite = "invite";
    public static final String block = "block";
    public static final String blockMessage = "block_message";
    public static final String messageSentAt = "message_sent_at";
    public static final String lastMessageSentAt = "last_message_sent_at";
    public static final String updateResult = "update_result";
    public static final String expiresIn = "expires_in";
    public static final String messageType = "message_type";
    public static final String item = "item";
    public static final String achievement = "archievement";
    public static final String invitationEvent = "invitation_event";
    public static final String invitationStates = "invitation_states";
    public static final String invitationSender = "invitation_sender";
    /**
     * Every field from here on has no access modifier, except friends, so it is reachable only
     * from classes in com.kakao.api.
     */
    static final String version = "v";
	/**
	 * ApiUrls appends this after a dot, so getJsonPath("a", "b") gives /a/b.json.
	 */
	static final String json = "json";
	static final String clientId = "client_id";
	static final String unregister = "unregister";
	static final String clientSecret = "client_secret";
	static final String redirectUri = "redirect_uri";
	static final String html = "html";
	static final String accounts = "accounts";
	static final String users = "users";
	static final String refreshToken = "refresh_token";
	static final String grantType = "grant_type";
	static final String me = "me";
	/**
	 * ApiUrls.getOauthTokenUrl joins this with token to form the path /oauth/token on the auth
	 * base URL.
	 */
	static final String oauth = "oauth";
	static final String accessToken = "access_token";
	static final String platform = "platform";
	static final String letterA = "A";
	static final String letterF = "F";
	static final String price = "price";
	static final String currency = "currency";
	static final String appVersion = "appver";
	static final String submit = "submit";
	static final String payment = "payment";
	static final String sdkVer = "sdkver";
	static final String lang = "lang";
	static final String wka = "WKA";
	static final String domain = "domain";
	static final String post = "post";
	static final String android = "android";
	static final String cachingInterval = "caching_interval";
	static final String changeAccount = "changeaccount";
	static final String canPost = "canpost";
	/**
	 * Unlike its package-private neighbours this one is public, so it can be read outside the
	 * package.
	 */
	public static final String friends = "friends";
	static final String content = "content";
    static final String scrapContent = "scrap_content";
	static final String link = "link";
	static final String metaInfo = "metainfo";
	static final String templateId = "template_id";
	static final String logout = "logout";
	static final String authorizationCode = "authorization_code";
	static final String code = "code";
	static final String linkV3 = "link_v3";
	static final String story = "story";
	static final String token = "token";
	static final String upload = "upload";
	static final String permission = "permission";
	static final String message = "msg";
	static final String os = "os";
	static final String sdkVersion = "sdk_ver";
	static final String receiverId = "receiver_id";
    static final String chats = "chats";
    static final String chatId = "chat_id";
    /**
     * final static means the same as static final; the order of the modifiers has no effect.
     */
    final static String gcenter = "gcenter";
    final static String gameSdk = "game-sdk";
}
