package com.kakao.api;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 호출시 발생하는 다양한 에러 상태(JSONObject)를 생성하는 클래스.
 */
class ApiErrors {
    /** 언어 Index (영어) */
    private static final int LANGUAGE_ENGLISH = 0;
    /** 언어 Index (한국어) */
    private static final int LANGUAGE_KOREAN = 1;
    /** 언어 Index (일본어) */
    private static final int LANGUAGE_JAPANESE = 2;
    
    /** 잘못된 접근 메시지 (기본) */
    private static final int MESSAGE_DEFAULT = 0;
    /** 잘못된 접근 메시지 */
    private static final int MESSAGE_WRONG_ACCESS = 1;
    /** 스토리 포스팅 제한 횟수 초과 */
    private static final int MESSAGE_POSTING_LIMIT = 2;
    /** 비가입 스토리 사용자 */
    private static final int MESSAGE_NOT_STORY_USER = 3;
    
    /**
     * status에 해당하는 영어 메시지를 가져온다.
     * @param status API 요청에 대한 결과 코드
     * @return 영어 형태 메시지
     */
    public static String getDefaultMessage(int status) {
        // Any status without its own entry in getMessageByCode gets the default message.
        return getMessageByCode(status, LANGUAGE_ENGLISH);
    }
    
    /**
     * localized된 메시지를 가져온다.
     * @param status API 요청에 대한 결과 코드
     * @param language 언어
     * @return 메시지
     */
    public static String getLocalizedMessage(int status, String language) {
        int lang = LANGUAGE_ENGLISH;
        
        // Only the bare language codes of Locale.KOREAN and Locale.JAPANESE are matched. Any other
        // value falls back to English, and a null language throws NullPointerException.
        if (language.equals(Locale.KOREAN.getLanguage())) {
            lang = LANGUAGE_KOREAN;
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            lang = LANGUAGE_JAPANESE;
        }
        return getMessageByCode(status, lang);
    }
    
    /**
     * 사용자가 인증 요청을 취소한 에러
     * @return 에러
     */
    public static JSONObject cancelError() {
        return createInternalError("Cancel by User.");
    }

    /**
     * 사용자가 창을 닫은 경우의 에러
     * @return 에러
     */
    public static JSONObject closedByUserError() {
        JSONObject error = null;
        try {
            error = new JSONObject();
            // Status 9 marks a dialog the user closed. AuthDialog sends this object through
            // MSG_SUCCESS, not MSG_ERROR.
            error.put("status", 9);
            error.put("message", "Closed by user.");
        } catch (JSONException ignored) { }
        return error;
    }
    
    public static JSONObject refreshTokenNullError() {
        JSONObject error = null;
        try {
            error = new JSONObject();
            // Status -400 with "invalid_grant" keeps a missing refresh token apart from the
            // generic -500 internal errors.
            error.put("status", -400);
            error.put("error", "invalid_grant");
            error.put("message", "Refresh token is null.");
        } catch (JSONException ignored) { }
        return error;
    }
    
    /**
     * 원인을 알 수 없는 에러
     * @return 에러
     */
    public static JSONObject unknownError() {
        return createInternalError("Unknown error.");
    }
    
    /**
     * 내부 에러의 status 값
     */
    private static final int INTERNAL_ERROR_STATUS = -500;

    /**
     * 에러 상태 정보를 생성한다.
     * @param status API 호출 결과 status
     * @param message status 상세 정보
     * @return JSONObject 정보
     */
    public static JSONObject createError(int status, String message) {
        JSONObject error = null;
        try {
            error = new JSONObject();
            error.put("status", status);
            error.put("message", message);
        } catch (JSONException ignored) { }
        return error;
    }
    
    /**
     * 내부 에러 정보를 생성한다.
     * @param message 상세 정보
     * @return JSONObejct 정보
     */
    public static JSONObject createInternalError(String message) {
        // The status is always INTERNAL_ERROR_STATUS (-500), so callers can tell these errors from
        // server statuses by that value.
        return createError(INTERNAL_ERROR_STATUS, message);
    }
    
    /**
     * 알려진 status 값인지 여부
     * @param status API 호출 결과 status
     * @return 여부
     */
    public static boolean isKnownError(int status) {
        // These cases must stay in step with getMessageByCode, which gives exactly these codes
        // their own message.
        switch (status) {
            case -13:
            case -20:
            case -21:
                return true;
            default:
                break;
        }
        return false;
    }
    
    /**
     * message를 생성한다.
     * @param status API에 대한 결과 코드
     * @param language 언어
     * @return 언어로 localized된 message 문자열
     */
    public static String getMessageByCode(int status, int language) {
        // Unlisted statuses keep MESSAGE_DEFAULT (index 0). For example, status -99 in Korean
        // gives the plain wrong access text.
        int messageNo = MESSAGE_DEFAULT;
            
        switch (status) {
            case -13: // 다시 로그인 필요
                messageNo = MESSAGE_WRONG_ACCESS;
                break;
            case -20: // 포스팅 제한 횟수 초과
                messageNo = MESSAGE_POSTING_LIMIT;
                break;
            case -21: // 스토리 사용자가 아님
                messageNo = MESSAGE_NOT_STORY_USER;
                break;
            default:
                break;
        }
        
        return selectMessage(messageNo, language);
    }
    
    /**
     * message index와 언어 index에 해당하는 문자열을 구한다.
     * @param messageNo message index 번호
     * @param langNo 언어 index 번호
     * @return 해당 언어의 문자열        
     */
    private static String selectMessage(int messageNo, int langNo) {
        String message = null;
        // Any langNo other than Korean (1) or Japanese (2) uses English.
        if (langNo == LANGUAGE_KOREAN) { // korean
            message = KoreanMessages.getMessage(messageNo);
        } else if(langNo == LANGUAGE_JAPANESE){ // japanese
            message = JapaneseMessages.getMessage(messageNo);
        } else { // english
            message = EnglishMessages.getMessage(messageNo);
        }
        return message;
    }
    
    /**
     * 영어 문자열
     *
     */
    public static class EnglishMessages {

        /**
         * The order must match the MESSAGE_* indexes. All three language arrays keep the same
         * order and length.
         */
        private static final String[] messages = {
            "Wrong access.",
            "Wrong access. Please log in again.",
            "You have exceeded the allowed number of postings.",
            "You are not a KakaoStory user. Please join KakaoStory first.",
        };
        
        /**
         * index에 해당하는 message 를 반환한다.
         * @param index 문자열 인덱스
         * @return 영어 문자열
         */
        public static String getMessage(int index) {
            int messageIndex = index;
            // An index at or past the end falls back to the default message at 0. A negative index
            // is not caught and throws ArrayIndexOutOfBoundsException.
            if (index >= messages.length) {
                messageIndex = 0;
            }
            return messages[messageIndex];
        }
    }
    
    /**
     * 한글 문자열
     *
     */
    public static class KoreanMessages {
        
        private static final String[] messages = {
            "잘못된 접근입니다.",
            "잘못된 접근입니다. 다시 로그인해 주세요.",
            "스토리 포스팅 제한 횟수를 초과하였습니다.",
            "카카오 스토리 사용자가 아닙니다. 먼저 카카오스토리에 가입해 주세요.",
        };
        
        /**
         * index에 해당하는 message 반환한다.
         * @param index 문자열 인덱스
         * @return 한글 문자열
         */
        public static String getMessage(int index) {
            int messageIndex = index;
            // Same fallback rule as EnglishMessages.getMessage.
            if (index >= messages.length) {
                messageIndex = 0;
            }
            return messages[messageIndex];
        }
    }

    /**
     * 일본어 문자열
     *
     */
    public static class JapaneseMessages {
        
        private static final String[] messages = {
            "不正なアクセスです。",
            "不正なアクセスです。再度ログインしてください。",
            "ストーリー投稿の制限回数を超えました。",
            "カカオストーリーユーザーではありません。まずは、カカオストーリーに登録してください。",
        };
        
        /**
         * index에 해당하는 message 반환한다.
         * @param index 문자열 인덱스
         * @return 일본어 문자열
         */
        public static String getMessage(int index) {
            int messageIndex = index;
            // Same fallback rule as EnglishMessages.getMessage.
            if (index >= messages.length) {
                messageIndex = 0;
            }
            return messages[messageIndex];
        }
    }

}
