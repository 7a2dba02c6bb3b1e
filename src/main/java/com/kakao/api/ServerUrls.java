/*
 * Resolves the base URL of each backend the SDK calls, once, when the class is initialized. Each
 * builder first checks the kakao.server system property and, if it is set, returns a fixed path
 * under it. Otherwise it switches on the environment constant, which is set to Release here.
 * Results are kept in static final fields, except the CDN URL, which callers rebuild through
 * buildCdnUrl on every use.
 */
package com.kakao.api;

public class ServerUrls {

    enum ServerEnvironment {Alpha, Sandbox, Beta, Release};
    /**
     * The host set is chosen by changing this constant, not by any runtime setting, and only when
     * kakao.server is unset.
     */
    static final ServerEnvironment environment = ServerEnvironment.Release; //  Alpha, Sandbox, Beta, Release
    static final String charsetName = "UTF-8";
    static final boolean enabled = true;
    /**
     * Base URL of a stand-in server, from the system property "kakao.server" (for example
     * "http://127.0.0.1:8080"). When set, every host below is a path under it; unset, the real
     * hosts stay. Read before the fields below, which use it.
     */
    static final String server = System.getProperty("kakao.server");

    /**
     * Static fields initialize in textual order, so these run after server is read. Setting the
     * property after the class has loaded changes none of them.
     */
    static final String authBaseUrl = buildAuthUrl();
    static final String apiBaseUrl = buildApiUrl();
    static final String gameApiV1Url = buildGameApiV1Url();
    static final String gameApiV2Url = buildGameApiV2Url();
    static final String storyUploadUrl = buildStoryUploadUrl();
    static final String uploadUrl = buildUploadUrl();
    static final String playgameApiUrl = buildPlaygameUrl();

    static String buildAuthUrl() {
        // With the property set to S, the auth base is S/auth, so startWebViewLogin loads
        // S/auth/sdks/main.html.
        if (server != null) return server + "/auth";
        switch (ServerUrls.environment) {
            case Alpha:
                return "https://alpha-auth.kakao.com";
            case Sandbox:
                return "https://sandbox-auth.kakao.com";
            case Beta:
                return "https://beta-auth.kakao.com";
            case Release:
                return "https://auth.kakao.com";
            // Every current enum constant has its own case, so default runs only if a constant is
            // added without one.
            default:
                return "https://auth.kakao.com";
        }
    }

    static String buildApiUrl() {
        // Property S gives S/api/v1, keeping the same /v1 suffix as the release host.
        if (server != null) return server + "/api/v1";
        switch (ServerUrls.environment) {
            case Alpha:
                return "https://alpha-api.kakao.com/v1";
            case Sandbox:
                return "https://sandbox-api.kakao.com/v1";
            case Beta:
                return "https://beta-api.kakao.com/v1";
            case Release:
                return "https://api.kakao.com/v1";
            default:
                return "https://api.kakao.com/v1";
        }
    }

    static String buildStoryUploadUrl() {
        if (server != null) return server + "/story";
        switch (ServerUrls.environment) {
            case Alpha:
                return "http://alpha-api1-kage.kakao.com";
            case Sandbox:
                return "https://sandbox-api-up-m-story.kakao.com";
            case Beta:
            // Beta falls through to Release and uses the same upload host, as it also does for the
            // upload and CDN URLs.
            case Release:
                return "https://up-m-story.kakao.com";
            default:
                return "https://up-m-story.kakao.com";
        }
    }

    static String buildUploadUrl() {
        if (server != null) return server + "/up";
        switch (ServerUrls.environment) {
            case Alpha:
                return "https://upload-dev.example";
            case Sandbox:
                return "https://upload-dev.example";
            case Beta:
            case Release:
                return "https://up.api1.kage.kakao.com";
            default:
                return "https://up.api1.kage.kakao.com";
        }
    }

    static String buildCdnUrl() {
        // Not stored in a field: each call evaluates this again, and sendLinkMessage calls it to
        // build image URLs.
        if (server != null) return server + "/dn";
        switch (ServerUrls.environment) {
            case Alpha:
                return "http://alpha-api1-kage.kakao.com/dn";
            case Sandbox:
                return "http://alpha-api1-kage.kakao.com/dn";
            case Beta:
            case Release:
                return "http://gc.kakaocdn.net/dn";
            default:
                return "http://gc.kakaocdn.net/dn";
        }
    }

    static String buildPlaygameUrl() {
        if (server != null) return server + "/playgame/v1";
        switch (ServerUrls.environment) {
            case Alpha:
                return "http://alpha-api-playgame.kakao.com/v1";
            case Sandbox:
                return "http://alpha-api-playgame.kakao.com/v1";
            case Beta:
                return "http://beta-api-playgame.kakao.com/v1";
            case Release:
                return "https://api-playgame.kakao.com/v1";
            default:
                return "https://api-playgame.kakao.com/v1";
        }
    }

    private static String buildGameApiUrl() {
        // Shared by both versioned builders, so with property S the game URLs become S/game/v1 and
        // S/game/v2.
        if (server != null) return server + "/game";
        switch (ServerUrls.environment) {
            case Alpha:
                return "https://alpha-gameapi.kakao.com";
            case Sandbox:
                return "https://sandbox-gameapi.kakao.com";
            case Beta:
                return "https://beta-gameapi.kakao.com";
            case Release:
                return "https://gameapi.kakao.com";
            default:
                return "https://gameapi.kakao.com";
        }
    }

    private static String buildGameApiV1Url() {
        return buildGameApiUrl()+"/v1";
    }

    private static String buildGameApiV2Url() {
        return buildGameApiUrl()+"/v2";
    }
}
