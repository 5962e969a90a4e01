/*
 * Holds named string labels, one success and one failure label for each kind of request, which
 * other code can compare against the strings it gets back. There are no methods and no shared
 * mutable state. Every field is public static final and set from a literal, so each is a
 * compile-time constant. The Java compiler copies such constants into every class that reads them,
 * so a changed value reaches a caller only once that caller is recompiled. Almost every label
 * appears only here, so the value is the only thing to check when matching.
 */
package com.obrara.ovjet.network;

/**
 * 네트워크에서 통신을 할 때 결과값의 명칭을 정의함
 * 
 */

public class NetworkResult {
	/* 가입 */
	public static final String NET_R_SIGNUP_SUCCESS = "SignUpSuccess";
	/**
	 * Most pairs share one stem, with one value ending in "Success" and the other in "Fail". A
	 * caller should test a received label with equals() against the exact constant, and that test
	 * is case-sensitive. Labels should not be built from the constant's name, because several
	 * values below do not follow their names.
	 */
	public static final String NET_R_SIGNUP_FAIL = "SignUpFail";

	/* 로그인 */
	public static final String NET_R_SIGNIN_SUCCESS = "SignSuccess";
	/**
	 * The values are "SignSuccess" and "SignFail", without the "In" that the constant names carry.
	 * Code that expects "SignInSuccess" matches neither constant.
	 */
	public static final String NET_R_SIGNIN_FAIL = "SignFail";

	/* 폰인증용 인증키 요청 */
	public static final String NET_R_TEL_AUTH_SUCCESS = "RequestTelAuthKeySuccess";
	/**
	 * Asking for a phone key ("RequestTelAuthKey") and verifying it ("VerifyTelAuthKey") use
	 * different stems. The result of each step can therefore be told apart by value alone.
	 */
	public static final String NET_R_TEL_AUTH_FAIL = "RequestTelAuthKeyFail";

	/* 폰인증용 인증키 확인 */
	public static final String NET_R_VERIFY_TEL_AUTH_KEY_SUCCESS = "VerifyTelAuthKeySuccess";
	public static final String NET_R_VERIFY_TEL_AUTH_KEY_FAIL = "VerifyTelAuthKeyFail";

	/* 가입응답분석 */
	public static final String NET_R_SAVE_USER_REGI_SUCCESS = "SaveUserRegistrationSuccess";
	/**
	 * Saving a registration and saving a profile (the next pair) have separate stems. Handlers for
	 * the two flows see different labels even though both are save operations.
	 */
	public static final String NET_R_SAVE_USER_REGI_FAIL = "SaveUserRegistrationFail";

	/* 프로파일응답분석(수정) */
	public static final String NET_R_SAVE_USER_PROFILE_SUCCESS = "SaveUserProfileSuccess";
	public static final String NET_R_SAVE_USER_PROFILE_FAIL = "SaveUserProfileFail";
	
	/* 태깅 */
	public static final String NET_R_TAG_IN_SUCCESS = "GetTimelineSuccess";
	public static final String NET_R_TAG_IN_FAIL = "GetTimelineFail";

	/* 이메일 체크 */
	public static final String NET_R_CHECK_EMAIL_SUCCESS = "CheckEmailSuccess";
	public static final String NET_R_CHECK_EMAIL_FAIL = "CheckEmailFail";

	/* 닉네임 체크 */
	public static final String NET_R_CHECK_NICKNAME_SUCCESS = "CheckNicknameSuccess";
	public static final String NET_R_CHECK_NICKNAME_FAIL = "CheckNicknameFail";

	/* 유저네임 체크 */
	public static final String NET_R_CHECK_USERNAME_SUCCESS = "CheckUserNameSuccess";
	/**
	 * The e-mail, nickname, user name and duplicate-name checks each use their own stem:
	 * "CheckEmail", "CheckNickname", "CheckUserName" and "CheckDupName". None of these eight
	 * values equals another.
	 */
	public static final String NET_R_CHECK_USERNAME_FAIL = "CheckUserNameFail";

	/* 중복 닉네임검사(유저) */
	public static final String NET_R_CHECK_DUP_NAME_SUCCESS = "CheckDupNameSuccess";
	public static final String NET_R_CHECK_DUP_NAME_FAIL = "CheckDupNameFail";

	/* 비밀번호 찾기 */
	public static final String NET_R_FIND_PASSWORD_SUCCESS = "FindPasswordSuccess";
	public static final String NET_R_FIND_PASSWORD_FAIL = "FindPasswordFail";

	/* 시작시 체크 */
	public static final String NET_R_INIT_CHECK_SUCCESS = "InitCheckSuccess";
	public static final String NET_R_INIT_CHECK_FAIL = "InitCheckFail";
	
	/* 사인아웃 */
	public static final String NET_R_SIGN_OUT_SUCCESS = "SignoutSuccess";
	/**
	 * The stem is "Signout", with a lowercase o. A label such as "SignOutSuccess" would equal
	 * neither value here, since String equality is exact.
	 */
	public static final String NET_R_SIGN_OUT_FAIL = "SignoutFail";
	
	/* 오브젝트 등록(New) */
	public static final String NET_R_REGISTER_OBJECT_SUCCESS = "RegisterObjectSuccess";
	public static final String NET_R_REGISTER_OBJECT_FAIL = "RegisterObjectFail";

	/* 오브젝트 삭제(New) */
	public static final String NET_R_DELETE_OBJECT_SUCCESS = "DeleteObjectSuccess";
	public static final String NET_R_DELETE_OBJECT_FAIL = "DeleteObjectFail";

	/* 오브젝트 생성(New) */
	public static final String NET_R_CREATE_OBJECT_SUCCESS = "CreateObjectSuccess";
	/**
	 * Register, delete and create for objects use three different verbs in their stems. Their six
	 * values are all distinct.
	 */
	public static final String NET_R_CREATE_OBJECT_FAIL = "CreateObjectFail";

	/* PUSH등록 */
	public static final String NET_R_REGISTER_RID_SUCCESS = "RegisterRIDSuccess";
	public static final String NET_R_REGISTER_RID_FAIL = "RegisterRIDFail";

	/* 이미지 업로드 */
	public static final String NET_R_IMAGE_UPLOAD_SUCCESS = "ImageUploadSuccess";
	public static final String NET_R_IMAGE_UPLOAD_FAIL = "ImageUploadFail";
	
	/* 추천 유저 */
	public static final String NET_R_GET_RECOMMEND_USER_SUCCESS = "GetRecommendUserSuccess";
	public static final String NET_R_GET_RECOMMEND_USER_FAIL = "GetRecommendUserFail";
	
	/* 추천 오브젝트 */
	public static final String NET_R_GET_RECOMMEND_OBJECT_SUCCESS = "GetRecommendObjectSuccess";	
	public static final String NET_R_GET_RECOMMEND_OBJECT_FAIL = "GetRecommendObjectFail";
	
	/* 추천 친구의 오브젝트 */	
	public static final String NET_R_GET_RECOMMEND_FRIEND_OBJECT_SUCCESS = "GetRecommendFriendObjectSuccess";
	public static final String NET_R_GET_RECOMMEND_FRIEND_OBJECT_FAIL = "GetRecommendFriendObjectFail";
	
	/* 추천 연관 오브젝트 */	
	public static final String NET_R_GET_RECOMMEND_RELATION_OBJECT_SUCCESS = "GetRecommendRelationObjectSuccess";
	/**
	 * The four recommendation pairs share the "GetRecommend" prefix and differ in the part after
	 * it: User, Object, FriendObject and RelationObject. Only a whole-string comparison picks the
	 * right one, not a prefix check.
	 */
	public static final String NET_R_GET_RECOMMEND_RELATION_OBJECT_FAIL = "GetRecommendRelationObjectFail";
	
	/* 클라우드 태그 */	
	public static final String NET_R_TAG_CLOUD_SUCCESS = "TagCloudSuccess";
	public static final String NET_R_TAG_CLOUD_FAIL = "TagCloudFail";
	
	/* 오브젝트 정보 */	
	public static final String NET_R_OBJECT_INFO_SUCCESS = "ObjectInfoSuccess";
	public static final String NET_R_OBJECT_INFO_FAIL = "ObjectInfoFail";
	
	/* 유저 정보 */
	public static final String NET_R_USER_INFO_SUCCESS = "UserInfoSuccess";
	public static final String NET_R_USER_INFO_FAIL = "UserInfoFail";
	
	/* 열람 오브젝트 리스트 삭제 */
	public static final String NET_R_DELETE_VISITOR_SUCCESS = "DeleteVisitorSuccess";
	public static final String NET_R_DELETE_VISITOR_FAIL = "DeleteVisitorFail";
	
	/* 팔로우 */
	public static final String NET_R_FOLLOW_USER_SUCCESS = "FollowUserSuccess";
	public static final String NET_R_FOLLOW_USER_FAIL = "FollowUserFail";
	
	/* 언팔로우 */
	public static final String NET_R_UNFOLLOW_USER_SUCCESS = "UnfollowUserSuccess";
	public static final String NET_R_UNFOLLOW_USER_FAIL = "UnfollowUserFail";
	
	/* 개인별 차단 */
	public static final String NET_R_BLOCK_USER_SUCCESS = "BlockUserSuccess";
	public static final String NET_R_BLOCK_USER_FAIL = "BlockUserFail";
	
	/* 개인별 차단 해제 */
	public static final String NET_R_UNBLOCK_USER_SUCCESS = "UnblockUserSuccess";
	public static final String NET_R_UNBLOCK_USER_FAIL = "UnblockUserFail";
	
	/* 유저 신고 */
	public static final String NET_R_REPORT_USER_SUCCESS = "ReportUserSuccess";
	public static final String NET_R_REPORT_USER_FAIL = "ReportUserFail";
	
	/* 오브젝트 신고 */
	public static final String NET_R_REPORT_OBJECT_SUCCESS = "ReportObjectSuccess";
	public static final String NET_R_REPORT_OBJECT_FAIL = "ReportObjectFail";
	
	/* 오브젝트 팔로우 */
	public static final String NET_R_FOLLOW_OBJECT_SUCCESS = "FollowObjectSuccess";
	public static final String NET_R_FOLLOW_OBJECT_FAIL = "FollowObjectFail";
	
	/* 오브젝트 언팔로우 */
	public static final String NET_R_UNFOLLOW_OBJECT_SUCCESS = "UnfollowObjectSuccess";
	public static final String NET_R_UNFOLLOW_OBJECT_FAIL = "UnfollowObjectFail";
	
	/* 주변 건물, 장소 */
	public static final String NET_R_GET_NEAR_POI_SUCCESS = "GetNearPoiSuccess";
	public static final String NET_R_GET_NEAR_POI_FAIL = "GetNearPoiFail";
	
	/* 주변 유저 */
	public static final String NET_R_GET_NEAR_USER_SUCCESS = "GetNearUserSuccess";
	public static final String NET_R_GET_NEAR_USER_FAIL = "GetNearUserFail";
	
	/* 주변 소식, 리뷰 */
	public static final String NET_R_GET_NEAR_NEWS_SUCCESS = "GetNearNewsSuccess";
	public static final String NET_R_GET_NEAR_NEWS_FAIL = "GetNearNewsFail";
	
	/* 장소에서 멘션 */
	public static final String NET_R_GET_PLACE_NEWS_SUCCESS = "GetPlaceNewsSuccess";
	public static final String NET_R_GET_PLACE_NEWS_FAIL = "GetPlaceNewsFail";
	
	/* 해당 멘션에 해당하는 포스트 */
	public static final String NET_R_GET_OBJECT_NEWS_SUCCESS = "GetObjectNewsSuccess";
	public static final String NET_R_GET_OBJECT_NEWS_FAIL = "GetObjectNewsFail";
	
	/* 해당 유저의 포스트 */
	public static final String NET_R_GET_USER_NEWS_SUCCESS = "GetUserNewsSuccess";
	public static final String NET_R_GET_USER_NEWS_FAIL = "GetUserNewsFail";
	
	/* 디스커버리 컨텐츠 */
	public static final String NET_R_GET_DISCOVERY_ITEMS_SUCCESS = "GetDiscoveryItemsSuccess";
	public static final String NET_R_GET_DISCOVERY_ITEMS_FAIL = "GetDiscoveryItemsFail";
	
	/* 검색 - 전체 */
	public static final String NET_R_SEARCH_GLOBAL_SUCCESS = "SearchGlobalSuccess";
	public static final String NET_R_SEARCH_GLOBAL_FAIL = "SearchGlobalFail";
	
	/* 검색 - 사람 */
	public static final String NET_R_SEARCH_USER_SUCCESS = "SearchUserSuccess";
	public static final String NET_R_SEARCH_USER_FAIL = "SearchUserFail";
	
	/* 검색 - 컨텐츠 */
	public static final String NET_R_SEARCH_ITEMS_SUCCESS = "SearchItemsSuccess";
	public static final String NET_R_SEARCH_ITEMS_FAIL = "SearchItemsFail";
	
	/* 세팅 불러오기 */
	public static final String NET_R_GET_SETTING_SUCCESS = "GetSettingSuccess";
	public static final String NET_R_GET_SETTING_FAIL = "GetSettingFail";
	
	/* 세팅 저장 */
	public static final String NET_R_SAVE_SETTING_SUCCESS = "SaveSettingSuccess";
	/**
	 * Loading settings ("GetSetting") and saving them ("SaveSetting") have separate labels. A
	 * reply to a load cannot be taken for a reply to a save.
	 */
	public static final String NET_R_SAVE_SETTING_FAIL = "SaveSettingFail";
	
	/* 페북 계정 저장 */
	public static final String NET_R_SAVE_FACEBOOK_AUTH_SUCCESS = "SaveFacebookTokenSuccess";
	public static final String NET_R_SAVE_FACEBOOK_AUTH_FAIL = "SaveFacebookTokenFail";
	
	/* 컨택트 친구보기 */
	public static final String NET_R_FIND_C_FRIEND_SUCCESS = "FindContractFriendS";
	/**
	 * From this pair through the friend-hiding pair, the values end in a bare "S" or "F" instead
	 * of "Success" or "Fail". Any logic that sorts labels with endsWith("Success") or
	 * endsWith("Fail") would miss these, so compare each one against its own constant.
	 */
	public static final String NET_R_FIND_C_FRIEND_FAIL = "FindContractFriendF";
	
	/* 페이스북 친구 보기 */
	public static final String NET_R_FIND_F_FRIEND_SUCCESS = "FindFacebookFriendS";
	public static final String NET_R_FIND_F_FRIEND_FAIL = "FindFacebookFriendF";
	
	/* 트위터 친구 보기 */
	public static final String NET_R_FIND_T_FRIEND_SUCCESS = "FindTwitterFriendS";
	public static final String NET_R_FIND_T_FRIEND_FAIL = "FindTwitterFriendF";
	
	/* 미투데이 친구 보기 */
	public static final String NET_R_FIND_M_FRIEND_SUCCESS = "FindMe2dayFriendS";
	/**
	 * Like the other friend-lookup pairs, this one uses the one-letter "S"/"F" endings.
	 */
	public static final String NET_R_FIND_M_FRIEND_FAIL = "FindMe2dayFriendF";
	
	/* 친구 보이지 않기 */
	public static final String NET_R_HIDE_FRIEND_SUCCESS = "HideFriendS";
	public static final String NET_R_HIDE_FRIEND_FAIL = "HideFriendF";
	
	/* 유저 연관 오브젝트 */
	public static final String NET_R_GET_USER_RELATION_OBJ_SUCCESS = "GetUserRelationObjSuccess";
	public static final String NET_R_GET_USER_RELATION_OBJ_FAIL = "GetUserRelationObjFail";
	
	/* 오브젝트 연관 오브젝트 */
	public static final String NET_R_GET_OBJ_RELATION_OBJ_SUCCESS = "GetObjRelationObjSuccess";
	public static final String NET_R_GET_OBJ_RELATION_OBJ_FAIL = "GetObjRelationObjFail";
	
	/* 친구 초대 */
	public static final String NET_R_SEND_INVITE_FRIEND_SUCCESS = "SendInviteFriendS";
	/**
	 * The invite labels also end in "S" and "F". For example, "SendInviteFriendS" contains no
	 * "Success" substring, so a suffix test on "Success" would not match it.
	 */
	public static final String NET_R_SEND_INVITE_FRIEND_FAIL = "SendInviteFriendF";
	
	/* 로그 전송 */
	public static final String NET_R_SEND_LOG_SUCCESS = "SendLogSuccess";
	public static final String NET_R_SEND_LOG_FAIL = "SendLogFail";
	
	/* 쿠폰 가져오기 */
	public static final String NET_R_GET_COUPON_INFO_SUCCESS = "GetCouponInfoSuccess";
	public static final String NET_R_GET_COUPON_INFO_FAIL = "GetCouponInfoFail";
	
	/* 추천 쿠폰 */
	public static final String NET_R_GET_SUGGEST_COUPONS_SUCCESS = "GetSuggestCouponsSuccess";
	public static final String NET_R_GET_SUGGEST_COUPONS_FAIL = "GetSuggestCouponsFail";
	
	/* 나의 쿠폰 */
	public static final String NET_R_GET_MY_COUPON_LIST_SUCCESS = "GetMyCouponListSuccess";
	public static final String NET_R_GET_MY_COUPON_LIST_FAIL = "GetMyCouponListFail";
	
	/* 쿠폰 저장 */
	public static final String NET_R_SAVE_COUPON_SUCCESS = "SaveCouponSuccess";
	public static final String NET_R_SAVE_COUPON_FAIL = "SaveCouponFail";
	
	/* 쿠폰 사용 */
	public static final String NET_R_USE_COUPON_SUCCESS = "UseCouponSuccess";
	public static final String NET_R_USE_COUPON_FAIL = "UseCouponFail";
	
	/* 쿠폰 삭제 */
	public static final String NET_R_DELETE_COUPON_SUCCESS = "DeleteCouponSuccess";
	public static final String NET_R_DELETE_COUPON_FAIL = "DeleteCouponFail";
	
	/* 가입 취소 */
	public static final String NET_R_CANCEL_REGISTER_SUCCESS = "CancelRegisterSuccess";
	public static final String NET_R_CANCEL_REGISTER_FAIL = "CancelRegisterFail";
	
	/* 인기 유저 */
	public static final String NET_R_GET_POPULAR_USER_SUCCESS = "GetPopularUserSuccess";
	public static final String NET_R_GET_POPULAR_USER_FAIL = "GetPopularUserFail";
	
	/* 인기 오브젝트 */
	public static final String NET_R_GET_POPULAR_OBJECT_SUCCESS = "GetPopularObjectSuccess";
	public static final String NET_R_GET_POPULAR_OBJECT_FAIL = "GetPopularObjectFail";
	
	/* 마스터 랭킹 */
	public static final String NET_R_GET_MASTER_RANK_SUCCESS = "GetMasterRankSuccess";
	public static final String NET_R_GET_MASTER_RANK_FAIL = "GetMasterRankFail";
	
	/* 스타 뉴스 */
	public static final String NET_R_GET_STAR_NEWS_SUCCESS = "GetStarNewsSuccess";
	public static final String NET_R_GET_STAR_NEWS_FAIL = "GetStarNewsFail";
	
	/* 스타 리스트 */
	public static final String NET_R_GET_STAR_LIST_SUCCESS = "GetStarListSuccess";
	public static final String NET_R_GET_STAR_LIST_FAIL = "GetStarListFail";
	
	/* 공지사항 */
	public static final String NET_R_GET_NOTICE_LIST_SUCCESS = "GetNoticeListSuccess";
	public static final String NET_R_GET_NOTICE_LIST_FAIL = "GetNoticeListFail";
	
	/* 오브젝트 프로파일 정보 저장 */
	public static final String NET_R_SAVE_OBJECT_PROFILE_SUCCESS = "SaveObjectProfileSuccess";
	public static final String NET_R_SAVE_OBJECT_PROFILE_FAIL = "SaveObjectProfileFail";
	
	/* 위치 업데이트 */
	public static final String NET_R_SAVE_LOCATION_SUCCESS = "SaveLocationSuccess";
	public static final String NET_R_SAVE_LOCATION_FAIL = "SaveLocationFail";
	
	/* 유저 위치 정보 초기화 */
	public static final String NET_R_DELETE_USER_LOCATION_SUCCESS = "DeleteUserLocationSuccess";
	public static final String NET_R_DELETE_USER_LOCATION_FAIL = "DeleteUserLocationFail";
	
	/* 유저 발도장 확인 및 발자국 찍기 */
	public static final String NET_R_GET_STAMP_INFO_SUCCESS = "GetStampInfoSuccess";
	public static final String NET_R_GET_STAMP_INFO_FAIL = "GetStampInfoFail";
	
	/* 발도장 리스트 */
	public static final String NET_R_GET_STAMP_LIST_SUCCESS = "GetStampListSuccess";
	public static final String NET_R_GET_STAMP_LIST_FAIL = "GetStampListFail";
	
	/* 발도장 찍기 */
	public static final String NET_R_SET_STAMP_SUCCESS = "SetStampSuccess";
	public static final String NET_R_SET_STAMP_FAIL = "SetStampFail";
	
	/* 쪽지보내기 */
	public static final String NET_R_TALK_TO_SUCCESS = "TalkToSuccess";
	public static final String NET_R_TALK_TO_FAIL = "TalkToFail";
	
	/* 쪽지 리스트 */
	public static final String NET_R_GET_TALK_LIST_SUCCESS = "GetTalkListSuccess";
	public static final String NET_R_GET_TALK_LIST_FAIL = "GetTalkListFail";
	
	/* 쪽지 가져오기 */
	public static final String NET_R_GET_THREAD_SUCCESS = "GetThreadSuccess";
	public static final String NET_R_GET_THREAD_FAIL = "GetThreadFail";
	
	/* 쪽지 쓰레드 제거하기 */
	public static final String NET_R_EXIT_TALK_SUCCESS = "ExitTalkSuccess";
	public static final String NET_R_EXIT_TALK_FAIL = "ExitTalkFail";
	
	/* 쪽지 가져오기 */
	public static final String NET_R_GET_TALKS_SINCE_SUCCESS = "GetTalkSinceSuccess";
	/**
	 * The stem here is "GetTalkSince", singular, while the plain pair uses "GetTalks". The four
	 * declarations are not grouped by pair: both success values come first.
	 */
	public static final String NET_R_GET_TALKS_SUCCESS = "GetTalksSuccess";
	/**
	 * This is the failure value for the plain "GetTalks" request. It sits between the two "Since"
	 * constants.
	 */
	public static final String NET_R_GET_TALKS_FAIL = "GetTalksFail";
	/**
	 * This is the failure partner of the "GetTalkSince" success value declared two fields earlier.
	 */
	public static final String NET_R_GET_TALKS_SINCE_FAIL = "GetTalkSinceFail";
	
	/* 쪽지 갯수 얻기 */
	public static final String NET_R_GET_NEW_TALK_COUNT_SUCCESS = "GetNewTalkCountSuccess";
	public static final String NET_R_GET_NEW_TALK_COUNT_FAIL = "GetNewTalkCountFail";
	
	/* 서비스 업데이트 */
	public static final String NET_R_UPDATE_SERVICE_SUCCESS = "UpdateServiceSuccess";
	public static final String NET_R_UPDATE_SERVICE_FAIL = "UpdateServiceFail";
	
	/* 서비스 소팅 */
	public static final String NET_R_SORT_SERVICE_SUCCESS = "SortServiceSuccess";
	public static final String NET_R_SORT_SERVICE_FAIL = "SortServiceFail";
	
	/* 서비스 등록 */
	public static final String NET_R_REGISTER_NEW_SERVICE_SUCCESS = "RegisterServiceSuccess";
	/**
	 * The value stem is "RegisterService", without the "New" that appears in the constant name.
	 */
	public static final String NET_R_REGISTER_NEW_SERVICE_FAIL = "RegisterServiceFail";
	
	/* 서비스 삭제 */
	public static final String NET_R_DELETE_SERVICE_SUCCESS = "DeleteServiceSuccess";
	public static final String NET_R_DELETE_SERVICE_FAIL = "DeleteServiceFail";
	
	/* 연결정보 삭제 및 접속서비스삭제 */
	public static final String NET_R_DELETE_EXPORT_SERVICE_SUCCESS = "DeleteExportServiceSuccess";
	/**
	 * "DeleteExportService" is a separate stem from "DeleteService" above. The two delete results
	 * are therefore distinct strings.
	 */
	public static final String NET_R_DELETE_EXPORT_SERVICE_FAIL = "DeleteExportServiceFail";
	
	/* 주소 가져오기 */
	public static final String NET_R_GET_ADDRESS_SUCCESS = "GetAddressSuccess";
	public static final String NET_R_GET_ADDRESS_FAIL = "GetAddressFail";
	
	/* 정의되어진 태그 내놓기 */
	public static final String NET_R_GET_TAG_LIST_SUCCESS = "GetTagListSuccess";
	public static final String NET_R_GET_TAG_LIST_FAIL = "GetTagListFail";
	
	/* 유저의 수집 태그 등록하기 */
	public static final String NET_R_REGISTER_TAG_SUCCESS = "GetRegisterSuccess";
	/**
	 * The value stem is "GetRegister" rather than anything containing "Tag". A label must match
	 * this exact text to equal the constant.
	 */
	public static final String NET_R_REGISTER_TAG_FAIL = "GetRegisterFail";
	
	/* 특정 장소의 유저 수집 태그 정보 */
	public static final String NET_R_GET_TAGIN_INFO_SUCCESS = "GetTaginInfoSuccess";
	public static final String NET_R_GET_TAGIN_INFO_FAIL = "GetTaginInfoFail";
	
	/* 특정 장소의 유저 수집 태그 삭제 */
	public static final String NET_R_DELETE_TAGIN_SUCCESS = "DeleteTaginSuccess";
	public static final String NET_R_DELETE_TAGIN_FAIL = "DeleteTaginFail";
	
	/* 특정 장소의 주변 태그 검색 */
	public static final String NET_R_SEARCH_NEAR_TAGIN_SUCCESS = "SearchNearTaginSuccess";
	public static final String NET_R_SEARCH_NEAR_TAGIN_FAIL = "SearchNearTaginFail";
	
	/* 사용자의 수집 태그 */
	public static final String NET_R_GET_TIMELINE_SUCCESS = "GetTimelineSuccess";
	public static final String NET_R_GET_TIMELINE_FAIL = "GetTimelineFail";
	
	/* 나에 대한 타임라인 */
	public static final String NET_R_TIME_LINE_AT_ME_SUCCESS = "timeLineAtMeS";
	/**
	 * These values begin with a lowercase "t" and use the one-letter "S"/"F" endings. For example,
	 * "timeLineAtMeS" would not equal "TimeLineAtMeSuccess".
	 */
	public static final String NET_R_TIME_LINE_AT_ME_FAIL = "timeLineAtMeF";
	
	/* 연관된 장소 태그 */
	public static final String NET_R_GET_TAGIN_RELATION_OBJECT_SUCCESS = "GetTagInRelationObjectSuccess";
	public static final String NET_R_GET_TAGIN_RELATION_OBJECT_FAIL = "GetTagInRelationObjectFail";
	
	/* 친구가 태그한 장소 수집 태그 */
	public static final String NET_R_GET_TAGIN_FRIEND_OBJECT_SUCCESS = "GetTagInFriendObjectSuccess";
	public static final String NET_R_GET_TAGIN_FRIEND_OBJECT_FAIL = "GetTagInFriendObjectFail";
	
	/* 주변 친구의 태그 vs 최신 보기 */
	public static final String NET_R_GET_TAGIN_NEAR_OBJECT_SUCCESS = "GetTagInFriendNearSuccess";
	/**
	 * The value stem is "GetTagInFriendNear", which does not follow the constant's NEAR_OBJECT
	 * name. It still differs from "GetTagInFriendObject" in the pair above, so the two stay
	 * distinct.
	 */
	public static final String NET_R_GET_TAGIN_NEAR_OBJECT_FAIL = "GetTagInFriendNearFail";
	
	/* 주변 태그 가져오기 */
	public static final String NET_R_GET_RECOMMEND_NEAR_OBJECT_SUCCESS = "GetRecommendNearSuccess";
	/**
	 * The value stem is "GetRecommendNear". It ends in "Near" where the constant name says
	 * NEAR_OBJECT.
	 */
	public static final String NET_R_GET_RECOMMEND_NEAR_OBJECT_FAIL = "GetRecommendNearFail";
	
	/* 알림 리스트 */
	public static final String NET_R_NOTIFICATION_LIST_SUCCESS = "GetNotificationListSuccess";
	/**
	 * The value adds a "Get" prefix that the constant name lacks, giving
	 * "GetNotificationListSuccess" and "GetNotificationListFail".
	 */
	public static final String NET_R_NOTIFICATION_LIST_FAIL = "GetNotificationListFail";
	
	/* 알림 갯수 얻기 */
	public static final String NET_R_GET_NOTI_COUNT_SUCCESS = "GetNotiCountSuccess";
	public static final String NET_R_GET_NOTI_COUNT_FAIL = "GetNotiCountFail";
	
	/* 특정 사용자와 장소에 대한 언급(멘션) 관계 */
	public static final String NET_R_TAGGING_TO_USER_SUCCESS = "TaggingToUserSuccess";
	public static final String NET_R_TAGGING_TO_USER_FAIL = "TaggingToUserFail";
	
	/* 찜 하기 */
	public static final String NET_R_LIKE_SUCCESS = "LikeSuccess";
	public static final String NET_R_LIKE_FAIL = "LikeFail";
	
	/* 찜 해제 */
	public static final String NET_R_UNLIKE_SUCCESS = "UnLikeSuccess";
	/**
	 * "UnLike" has a capital L, whereas the follow pairs use "Unfollow" with a lowercase f. A
	 * case-sensitive match has to use each spelling as written.
	 */
	public static final String NET_R_UNLIKE_FAIL = "UnLikeFail";
	
	/* 추천 아이템 */
	public static final String NET_R_SUGEST_ITEMS_SUCCESS = "SugestItemsSuccess";
	/**
	 * "SugestItems" has one g, the same as the constant name. A label spelled "SuggestItems"
	 * equals neither value, unlike "GetSuggestCoupons" earlier, which has two.
	 */
	public static final String NET_R_SUGEST_ITEMS_FAIL = "SugestItemsFail";
	
	/* 댓글 작성 */
	public static final String NET_R_COMMENT_SUCCESS = "CommentSuccess";
	public static final String NET_R_COMMENT_FAIL = "CommentFail";
	
	/* 댓글 삭제 */
	public static final String NET_R_DELETE_COMMENT_SUCCESS = "DeleteCommentSuccess";
	public static final String NET_R_DELETE_COMMENT_FAIL = "DeleteCommentFail";
	
	/* 무시 관리 */
	public static final String NET_R_EXILE_SUCCESS = "ExileSuccess";
	public static final String NET_R_EXILE_FAIL = "ExileFail";
	
	/* 쓰레드 찜한 유저 가져오기 */
	public static final String NET_R_GET_THREAD_LIKE_USERS_SUCCESS = "GetThreadLikeUsersSuccess";
	public static final String NET_R_GET_THREAD_LIKE_USERS_FAIL = "GetThreadFail";

	/* 카테고리 목록 */
	public static final String NET_R_CATEGORY_LIST_SUCCESS = "GetCategoryListSuccess";
	/**
	 * The category list labels keep the usual "Success"/"Fail" endings on the "GetCategoryList"
	 * stem.
	 */
	public static final String NET_R_CATEGORY_LIST_FAIL = "GetCategoryListFail";
}
