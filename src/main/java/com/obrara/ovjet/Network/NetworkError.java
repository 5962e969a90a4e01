package com.obrara.ovjet.network;

/**
 * Network 관련 에러 코드
 * 
 */
public class NetworkError {

    private static final String TAG = NetworkError.class.getSimpleName();

    /**
     * 공통 에러코드
     */
    public static final int NERR_SUCCESS = 0;
    public static final int NERR_UNKNOWN = 1;
    /**
     * Codes 2 to 7 have no SERVER_ERR_* counterpart. They describe the request itself failing:
     * sending, connecting, timing out or parsing.
     */
    public static final int NERR_REQUEST_FAIL = 2;// 요청 에러
    public static final int NERR_HOST_FAIL = 3;// 서버 Host 통신 오류 (Connect Error, Timeout)
    public static final int NERR_PARSE_FAIL = 4;// Parsing 실패
    public static final int NERR_DATA_FAIL = 5;
    public static final int NERR_NO_ENTITY = 6;
    public static final int NERR_TIME_OUT = 7;
    /**
     * This value 100 is also SERVER_ERR_NO_QUERY in the server set.
     */
    public static final int NERR_INVALID_PARAM = 100;
    public static final int NERR_AUTH_FAIL = 101; // 인증에 실패하였습니다
    public static final int NERR_PROTOCOL_VER_MISMATCHED = 102; // 프로토콜 버전이 일치하지 않습니다
    public static final int NERR_API_KEY_MISMATCHED = 103; // API 키가 일치하지 않습니다
    public static final int NERR_IMAGE_UPLOAD_FAIL = 104; // 이미지 업로드에 실패하였습니다
    public static final int NERR_NO_QUERY = 105; // 쿼리 결과가 없습니다
    public static final int NERR_OAUTH_ERROR = 106; // OAuth 토큰 설정에 실패하였습니다
    public static final int NERR_DB_ERROR = 107; // DB 오류입니다
    public static final int NERR_TRANSACTION_FAIL = 108; // TRANSACTION에 실패하였습니다
    public static final int NERR_DO_NOT_HAVE_AUTH = 109; // 권한이 없습니다
    public static final int NERR_MONGODB_ERROR = 110; // MongoDB Error

    // UD
    public static final int NERR_UNKNOWN_USER = 200;
    // GEO
    public static final int NERR_UNKNOWN_OBJECT = 201;
    // MSG
    public static final int NERR_INVALID_MESSAGE_ID = 202;
    /**
     * The value 201 is also SERVER_ERR_CANNOT_FIND_GEOAREA_INFO in the server set, so it means
     * different things in the two sets.
     */
    public static final int NERR_NO_CONTENTS = 203;
    // CP
    public static final int NERR_EXIT_PROHIBITED = 306; // Object - 탈퇴 거부
    /**
     * The CP codes 300 to 306 are not declared in numeric order. Check a new value against the
     * whole block before adding it.
     */
    public static final int NERR_INVALID_EMAIL = 304; // Email - 이메일 형식을 확인해주세요
    public static final int NERR_DUPLICATED_EMAIL = 303; // Email - 이미 사용중인
                                                         // 이메일입니다
    public static final int NERR_DUPLICATED_NAME = 300; // Object - 이미 사용중인
                                                        // 이름입니다
    public static final int NERR_INVALID_CHARACTER_NAME = 301; // Object - 유효하지 않은
                                                               // 이름입니다
    public static final int NERR_PROHIBITED_WORD_NAME = 302; // Object - 금칙어 처리
    public static final int NERR_PROHIBITED_WORD_EMAIL = 305;
    public static final int NERR_BANNED_USER = 401;
    public static final int NERR_CANNOT_UNFOLLOW = 402;
    public static final int NERR_CANNOT_SELF_FOLLOW = 403;
    public static final int NERR_DUPLICATED_MESSAGE = 404;
    public static final int NERR_DUPLICATED_LIKE = 406;
    /**
     * 405 is declared after 406, so read the whole block when adding a code.
     */
    public static final int NERR_DUPLICATED_TAG = 405;
    public static final int NERR_CANNOT_UNLIKE = 407;
    public static final int NERR_CANNOT_FIND_GEOAREA_INFO = 408;
    public static final int NERR_BLOCKED_USER = 409;
    public static final int NERR_CANNOT_DELETE_COMMENT = 410;
    public static final int NERR_COMMENT_NOT_EXIST = 411; // 댓글이 존재하지 않습니다
    public static final int NERR_CANNOT_DELETE_TAGIN = 412; // 본인의 자식댓글인 경우에만 삭제 가능
    public static final int NERR_CANNOT_TAGIN_LOCK = 413; // Tag-in이 잠겨있습니다.
    public static final int NERR_CHAT_UNAVAILABLE = 500;
    public static final int NERR_NOT_TALK_MEMBER = 501;
    // PO
    public static final int NERR_DUPLICATE_OBJECT_NAME = 601;
    public static final int NERR_CANNOT_CREATE_OBJECT_NOW = 602; // 바로 생성할 수 없습니다
    public static final int NERR_CANNOT_DELETE_OBJECT = 603;
    // PN
    public static final int NERR_INVITE_LIMIT = 1000;
    // CM
    public static final int NERR_COUPON_NOT_EXIST = 700;
    public static final int NERR_COUPON_ALREADY_SAVED = 701;
    public static final int NERR_COUPON_EXHAUSTED = 702;
    public static final int NERR_COUPON_PASSWORD_NOT_MATCHED = 703;

    /**
     * 서버에서 사용되는 공통 에러코드
     */
    public static final int SERVER_ERR_SUCCESS = 0;
    /**
     * SERVER_ERR_* codes are numbered separately from NERR_*. Only 0, 1 and 1000 keep the same
     * meaning in both sets; unknown user, for example, is 5 here but 200 above. A code must
     * therefore be known to come from one set before it is compared.
     */
    public static final int SERVER_ERR_UNKNOWN = 1;
    public static final int SERVER_ERR_UNKNOWN_USER = 5;
    public static final int SERVER_ERR_UNKNOWN_OBJECT = 6;
    /**
     * This matches NERR_INVITE_LIMIT (1000), the only category code with the same number in both
     * sets.
     */
    public static final int SERVER_ERR_INVITE_LIMIT_ERROR = 1000;
    /** 인증/프로토콜 */
    public static final int SERVER_ERR_INVALID_PARAM = 10;
    public static final int SERVER_ERR_AUTH_FAIL = 11;
    public static final int SERVER_ERR_PROTOCOL_VER_MISMATCHED = 12;
    public static final int SERVER_ERR_API_KEY_MISMATCHED = 13;
    public static final int SERVER_ERR_IMAGE_UPLOAD_FAIL = 14;
    /**
     * SERVER_ERR_NO_QUERY is 100, the same value as NERR_INVALID_PARAM, so 100 means two different
     * errors depending on the set it came from.
     */
    public static final int SERVER_ERR_NO_QUERY = 100;
    /** 사용자(유저) */
    public static final int SERVER_ERR_EXIT_PROHIBITED = 20; // 탈퇴 금지
    public static final int SERVER_ERR_DUPLICATED_NAME = 21; // 이미 사용 중인 이름입니다
    public static final int SERVER_ERR_INVALID_CHARACTER_NAME = 22; // 유효하지 않은 이름입니다
    public static final int SERVER_ERR_PROHIBITED_WORD_NAME = 23; // 금칙어 처리
    public static final int SERVER_ERR_DUPLICATED_EMAIL = 24; // 이미 사용 중인 이메일입니다
    public static final int SERVER_ERR_INVALID_EMAIL = 25; // 이메일 형식을 확인해주세요
    public static final int SERVER_ERR_PROHIBITED_WORD_EMAIL = 26; // 금칙어 처리
    public static final int SERVER_ERR_BANNED_USER = 27; // 강퇴 당한 방에는 입장할 수 없습니다
    public static final int SERVER_ERR_BLOCKED_USER = 28;
    public static final int SERVER_ERR_CANNOT_UNFOLLOW = 30;
    public static final int SERVER_ERR_CANNOT_SELF_FOLLOW = 31;
    /** 메시지(피드) */
    public static final int SERVER_ERR_INVALID_MESSAGE_ID = 50;
    public static final int SERVER_ERR_NO_CONTENTS = 51;
    public static final int SERVER_ERR_DUPLICATED_MESSAGE = 52; // 이미 등록된 공지입니다
    public static final int SERVER_ERR_DUPLICATED_TAG = 53; // 이미 해당 피드를 태그했습니다
    public static final int SERVER_ERR_DUPLICATED_LIKE = 54;
    public static final int SERVER_ERR_CANNOT_UNLIKE = 55;
    public static final int SERVER_ERR_CANNOT_DELETE_COMMENT = 56;
    public static final int SERVER_ERR_COMMENT_NOT_EXIST = 57; // 댓글이 존재하지 않습니다
    public static final int SERVER_ERR_CANNOT_DELETE_TAGIN = 58; // 본인의 자식댓글인 경우에만 삭제 가능합니다
    public static final int SERVER_ERR_CANNOT_TAGIN_LOCK = 59; // 해당 피드의 태그인이 잠겨있습니다
    /** 장소(오브젝트) */
    public static final int SERVER_ERR_CANNOT_FIND_GEOAREA_INFO = 201;
    /** 오브젝트 */
    public static final int SERVER_ERR_DUPLICATE_OBJECT_NAME = 80;
    public static final int SERVER_ERR_CANNOT_DELETE_OBJECT = 82;
    public static final int SERVER_ERR_CANNOT_CREATE_OBJECT_NOW = 91; // 바로 생성할
                                                                      // 수 없습니다
    /** 채팅 */
    public static final int SERVER_ERR_CHAT_UNAVAILABLE = 70;
    public static final int SERVER_ERR_NOT_TALK_MEMBER = 71;
    /** 쿠폰 */
    public static final int SERVER_ERR_COUPON_NOT_EXIST = 85;
    public static final int SERVER_ERR_COUPON_ALREADY_SAVED = 86;
    public static final int SERVER_ERR_COUPON_EXHAUSTED = 87;
    public static final int SERVER_ERR_DO_NOT_HAVE_AUTH = 90;
    /**
     * 89 is declared after 90, so look at the whole block before picking a new coupon code.
     */
    public static final int SERVER_ERR_COUPON_PASSWORD_NOT_MATCHED = 89;
    /** Server Error */
    public static final int SERVER_ERR_MONGODB_ERROR = 990;
    /**
     * The server error group is not contiguous (800, 900, 901, 990).
     */
    public static final int SERVER_ERR_DB_ERROR = 900;
    public static final int SERVER_ERR_TRANSACTION_FAIL = 901;
    public static final int SERVER_ERR_OAUTH_ERROR = 800;
}
