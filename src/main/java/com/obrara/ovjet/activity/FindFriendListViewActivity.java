/*
 * Lists friends found for one source, either the phone's contacts or a linked social account, as
 * an expandable list of groups: members to follow, people to invite and an invitation banner.
 * initWidget reads the source from the launching intent. It then either requests data through
 * NetworkManager or shows a guide with a link button when the account is not linked. Replies
 * arrive by event name on mNetworkEventListener; a success rebuilds mFriendInfoArray, which the
 * inner adapter reads directly, and redraws the list. Follow and hide store the target id in
 * mRmUserId until the server confirms, then drop that row.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.GBContactData;
import com.obrara.ovjet.data.ThirdPartyUserInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.RelationParser;
import com.obrara.ovjet.parser.SettingParser;
import com.obrara.ovjet.parser.ThirdPartyListParser;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FButton;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ListGroupHeaderView3_2;
import com.obrara.ovjet.widget.ProfileImageView;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one search session; mSearchType, fixed in initWidget, decides layouts, titles, requests
 * and how rows are labelled for the whole lifetime of the activity.
 */
public class FindFriendListViewActivity extends BaseActivity {
    private static final String TAG = FindFriendListViewActivity.class.getSimpleName();
    
    /**
     * Intent extra keys read by initWidget; callers put the search source under EXTRA_TYPE and a
     * link flag under EXTRA_CONNECT.
     */
    public static final String EXTRA_KEYWORD        = "ExtraKeyword";
    public static final String EXTRA_TYPE           = "ExtraSearchType";
    public static final String EXTRA_CONNECT        = "ExtraConnect";
    
    /**
     * Search sources. The same numbers travel as the adapter's find type, as the third party type
     * in reqHideFriend and as the invitation target in startInvitationActivity, and they are
     * compared with 2, 3 and 4 in onActivityResult.
     */
    public static final int FIND_TYPE_CONTACT       = 1;
    public static final int FIND_TYPE_FACEBOOK      = 2;
    public static final int FIND_TYPE_TWITTER       = 3;
    public static final int FIND_TYPE_ME2DAY        = 4;
    public static final int FIND_TYPE_KAKAOTALK     = 5;
    
    /**
     * Kinds of group in mFriendInfoArray; the adapter picks which part of the row layout and which
     * buttons to show by this value.
     */
    public static final int ITEM_TYPE_OVJET_FRIEND  = 1;
    public static final int ITEM_TYPE_OTHER_FRIEND  = 2;
    public static final int ITEM_TYPE_SEND_INVITE   = 3;
    
    /**
     * ACTIVITY_INVITATION_SEND and ACTIVITY_LINK_WEB are request codes matched in
     * onActivityResult, while DLG_INVITE_LIMIT is a managed dialog id, so DLG_INVITE_LIMIT sharing
     * the value 1 with ACTIVITY_LINK_WEB causes no clash.
     */
    public static final int ACTIVITY_INVITATION_SEND= 2;
    private static final int DLG_INVITE_LIMIT       = 1;
    private static final int ACTIVITY_LINK_WEB      = 1;
    
    /**
     * Defaults to contacts when the intent carries no EXTRA_TYPE; it is assigned only in
     * initWidget and read by nearly every method afterwards.
     */
    private int mSearchType                         = FIND_TYPE_CONTACT;
    FButton mLinkBtn;
    FTextView mGuide1;
    FTextView mGuide2;
    ViewGroup mGuideLay;
    
    /**
     * Stays 0 in the code shown, so the create label is formatted with 0.
     */
    private int findFriendCount                     = 0;
    TextView mCreateName;
    View mCreateBtn;
    
    ExpandableListView mListView;
    private FindFriendListAdapter mAdapter;
    
    private HeaderView mHeader;
    
    private boolean isConnect                       = false;
    
    /**
     * Group list shared with FindFriendListAdapter, which reads it on every layout pass; its order
     * is the group order on screen. It is rebuilt by thirdPartyDataSet and trimmed by rmUserItem,
     * each followed by updateList so the adapter sees the change.
     */
    private ArrayList<FriendInfo> mFriendInfoArray  = new ArrayList<FriendInfo>();
    
    /**
     * Replaced with a fresh instance before each friend request and handed to NetworkManager to
     * fill; thirdPartyDataSet later reads mOvjetUsers and mInviteUsers from whichever instance is
     * current.
     */
    private ThirdPartyListParser mThirdPartyListParser;
    
    /**
     * Reused for every settings request made after returning from the linking web page.
     */
    private SettingParser mSettingParser            = new SettingParser();
    
    /**
     * Message for the invite limit dialog; onActivityResult sets it before showDialog because
     * onCreateDialog reads it when building the dialog.
     */
    public String mDlgLinkTypeMsg                   = "";
    /**
     * Contact JSON is cached after the first build, so a repeated contact request does not walk
     * the address book again; an empty string means no contact had enough fields.
     */
    public String mAddrJsonStr                      = null;
    /**
     * Id of the row awaiting a follow or hide reply; rmUserItem removes that row on success and
     * resets this to null.
     */
    private String mRmUserId                        = null;
    
    /**
     * Empty result view, created lazily by updateEmptyPage and kept for reuse.
     */
    private View mEmptyPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friend_list_view_activity_layout);
        // Runs after setContentView because it looks up views from that layout.
        initWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics records when this screen is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    protected void onDestroy() {
        // Only asks the VM for a collection before teardown; it does not force one.
        System.gc();
        super.onDestroy();
    }
    
    private void initWidget() {
        Intent intent   = getIntent();
        intent.getStringExtra(EXTRA_KEYWORD);
        // Falls back to contacts when EXTRA_TYPE is missing.
        mSearchType     = intent.getIntExtra(EXTRA_TYPE, FIND_TYPE_CONTACT);
        isConnect       = intent.getBooleanExtra(EXTRA_CONNECT, false);
        
        mListView       = (ExpandableListView)findViewById(R.id.ListView);        
        mCreateBtn      = findViewById(R.id.CreateBtn);
        mCreateName     = (TextView)findViewById(R.id.CreateText);
        mLinkBtn        = (FButton)findViewById(R.id.LinkBtn);
        mGuideLay       = (ViewGroup)findViewById(R.id.GuideLay);
        mGuide1         = (FTextView)findViewById(R.id.GuideText1);
        mGuide2         = (FTextView)findViewById(R.id.GuideText2);
        mHeader         = (HeaderView)findViewById(R.id.Header);
        
        // The list stays hidden until data arrives or the branch for the source below shows it.
        mListView.setVisibility(View.INVISIBLE);
        
        // Formatted with findFriendCount, which is 0 at this point.
        mCreateName.setText(getString(R.string.find_friend_nickname_count_text, findFriendCount));
        
        // Contacts need no linked account, so the guide is hidden and the list is shown at once;
        // checkContactView then closes the screen if UserInfo reports no phone.
        if (mSearchType == FIND_TYPE_CONTACT) {
            mHeader.setTitle(getResources().getString(R.string.find_friend_contact_number));
            mGuideLay.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mCreateBtn.setVisibility(View.GONE);
            mAdapter    = new FindFriendListAdapter(getApplicationContext(), R.layout.find_friend_normal_list_item_layout, FIND_TYPE_CONTACT);
            mListView.setAdapter(mAdapter);
            checkContactView();
        } else if (mSearchType == FIND_TYPE_FACEBOOK) {
            // Social sources use their own row layout and a title formatted with the service name;
            // checkFacebookView either requests data or shows the link guide.
            mHeader.setTitle(getString(R.string.find_friend_list_view_text1_1, getString(R.string.common_facebook_en)));
            mCreateBtn.setVisibility(View.GONE);
            mAdapter    = new FindFriendListAdapter(getApplicationContext(), R.layout.find_friend_facebook_list_item_layout, FIND_TYPE_FACEBOOK);
            mListView.setAdapter(mAdapter);
            checkFacebookView();
        } else if (mSearchType == FIND_TYPE_TWITTER) {
            mHeader.setTitle(getString(R.string.find_friend_list_view_text1_1, getString(R.string.common_twitter_en)));
            mCreateBtn.setVisibility(View.GONE);
            mAdapter    = new FindFriendListAdapter(getApplicationContext(), R.layout.find_friend_twitter_list_item_layout, FIND_TYPE_TWITTER);
            mListView.setAdapter(mAdapter);
            checkTwitterView();
        } else if (mSearchType == FIND_TYPE_ME2DAY) {
            mHeader.setTitle(getString(R.string.find_friend_list_view_text1_1, getString(R.string.common_me2day_en)));
            mCreateBtn.setVisibility(View.GONE);
            mAdapter    = new FindFriendListAdapter(getApplicationContext(), R.layout.find_friend_me2day_list_item_layout, FIND_TYPE_ME2DAY);
            mListView.setAdapter(mAdapter);
            checkMe2dayView();
        } else if (mSearchType == FIND_TYPE_KAKAOTALK) {
            // For this source no adapter is created and no request is sent; only the header and
            // visibility are set.
            mHeader.setTitle(getResources().getString(R.string.find_friend_kakaotalk));
            mGuideLay.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mCreateBtn.setVisibility(View.GONE);
        }
        
        // One listener serves the top link button for every source; it acts only for the three
        // social sources.
        mLinkBtn.setOnClickListener(mButtonListener);
    }
    
    /**
     * Builds the JSON array sent to the contact friend search from the device address book. Each
     * contact becomes an object with "name", "tel" and "email" keys for whichever of those are
     * non-empty, and it is kept only when at least two are present. For example, a name plus an
     * email gives check 2 and is kept, while a phone number alone gives 1 and is dropped. Returns
     * the array text, or "" when no contact qualified.
     */
    private String makeContactsToJson() {
        ArrayList<GBContactData.ContactTo> contactData = GBContactData.getInstance(getApplicationContext()).getContactDatas();
        JSONArray ja = new JSONArray();
        for (int i=0; i<contactData.size(); i++) {
            String name     = contactData.get(i).getName();
            String phone    = contactData.get(i).getPhone();
            String email    = contactData.get(i).getEmail();
            JSONObject obj  = new JSONObject();
            
            // Counts how many of the three fields were filled in for this contact.
            int check   = 0;
            try {
                if (name != null && name.length() > 0) {
                    obj.put("name", name);
                    check++;
                }
                
                if (phone != null && phone.length() > 0) {
                    obj.put("tel", phone);
                    check++;
                }
                
                if (email != null && email.length() > 0) {
                    obj.put("email", email);
                    check++;
                }
                
                if (check >= 2) {
                    ja.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        if (ja.length() > 0) {
            return ja.toString();
        } else {
            return "";
        }
    }
        
    /**
     * Rebuilds mFriendInfoArray from the current parser after a successful search, then redraws.
     * Groups are added in a fixed order: found members, then an invitation banner for the three
     * social sources, then people to invite. The member and invite groups are added only when
     * their server lists are non-empty. With empty lists the array may therefore hold just the
     * banner or nothing, and an empty array makes expandAll show the empty page.
     */
    private void thirdPartyDataSet() {
        // Cleared first so a repeated search or a refresh replaces rows rather than appending
        // duplicates.
        mFriendInfoArray.clear();
        FriendInfo ovjetUsersinfo   = new FriendInfo();
        FriendInfo inviteUsersinfo  = new FriendInfo();
        
        // Group titles come from resources; the invite title depends on the source and stays unset
        // for any source not listed here.
        ovjetUsersinfo.mPackageName = getString(R.string.find_friend_list_sub_title_text_ovjet);
        if (mSearchType == FIND_TYPE_FACEBOOK) {
            inviteUsersinfo.mPackageName    = getString(R.string.find_friend_list_sub_title_text_facebook);
        } else if (mSearchType == FIND_TYPE_TWITTER) {
            inviteUsersinfo.mPackageName    = getString(R.string.find_friend_list_sub_title_text_twitter);
        } else if (mSearchType == FIND_TYPE_ME2DAY) {
            inviteUsersinfo.mPackageName    = getString(R.string.find_friend_list_sub_title_text_me2day);
        } else if (mSearchType == FIND_TYPE_CONTACT) {
            inviteUsersinfo.mPackageName    = getString(R.string.find_friend_list_sub_title_text_invite);
        }
        
        ArrayList<ThirdPartyUserInfo> ovjetUsers    = null;
        ArrayList<ThirdPartyUserInfo> inviteUsers   = null;
        
        // With no parser both lists stay null, and only the banner group, if any, is built.
        if (mThirdPartyListParser != null) {
            ovjetUsers      = mThirdPartyListParser.mOvjetUsers;
            inviteUsers     = mThirdPartyListParser.mInviteUsers;
        } 
        
        if (ovjetUsers != null) {
            for (ThirdPartyUserInfo info : ovjetUsers) {
                FriendDetailInfo infoDetail = new FriendDetailInfo();
                // Missing values become "" so the row text views never receive null.
                if (info.getVisualName() != null) {
                    infoDetail.nickName = info.getVisualName(); 
                } else {
                    infoDetail.nickName = "";
                }
                
                // The second line of a member row shows mThirdPartyName2 for contacts, the same
                // value prefixed with "@" for FIND_TYPE_TWITTER (for example "abc" becomes
                // "@abc"), and mThirdPartyName for the other sources.
                if (mSearchType == FIND_TYPE_CONTACT) {
                    if (info.mThirdPartyName2 != null) {
                        infoDetail.name = info.mThirdPartyName2;
                    } else {
                        infoDetail.name = "";
                    }
                } else if (mSearchType == FIND_TYPE_TWITTER) {
                    if (info.mThirdPartyName2 != null) {
                        infoDetail.name = "@"+info.mThirdPartyName2;
                    } else {
                        infoDetail.name = "";
                    }
                } else {
                    if (info.mThirdPartyName != null) {
                        infoDetail.name = info.mThirdPartyName; 
                    } else {
                        infoDetail.name = "";
                    }
                }
                
                // Rows load their images from the URL; the bitmap field is cleared so the adapter
                // has no bitmap to set first.
                infoDetail.profileImageBitmap = null;
                if (info.getImageUrl() != null) {
                    infoDetail.profileImgUrl = info.getImageUrl();
                } else {
                    infoDetail.profileImgUrl = null;
                }
                // An mId of 0 leaves the row id null, and the click handler ignores follow and
                // hide taps whose tag is null or empty.
                if (info.mId != 0) {
                    infoDetail.id = String.valueOf(info.mId);
                }
                
                ovjetUsersinfo.mItemType = ITEM_TYPE_OVJET_FRIEND;
                ovjetUsersinfo.mFriendInfoDetailArray.add(infoDetail);
                // "male" in any letter case sets gender to true, which makes the adapter pass 1
                // instead of 2 to setImageUrl; anything else, including null, gives false.
                if ("male".equalsIgnoreCase(info.mGender)) {
                    infoDetail.gender = true;
                } else {
                    infoDetail.gender = false;
                }
            }
            
            // An empty member list adds no group, so no header with zero rows appears for it.
            if (ovjetUsers.size() > 0) {
                mFriendInfoArray.add(ovjetUsersinfo);
            }
        }
        
        // The banner group has no detail list; getChildrenCount returns 1 for it, so exactly one
        // banner row is drawn.
        if (mSearchType == FIND_TYPE_FACEBOOK || mSearchType == FIND_TYPE_TWITTER || mSearchType == FIND_TYPE_ME2DAY) {
            FriendInfo sendInvitation   = new FriendInfo();
            sendInvitation.mPackageName = getString(R.string.find_friend_list_sub_title_text_send_invitation);
            sendInvitation.mFriendInfoDetailArray   = null;
            sendInvitation.mItemType    = ITEM_TYPE_SEND_INVITE;
            
            mFriendInfoArray.add(sendInvitation);
        }
        
        if (inviteUsers != null) {
            for (ThirdPartyUserInfo info : inviteUsers) {
                FriendDetailInfo infoDetail = new FriendDetailInfo();
                infoDetail.nickName = "";
                
                boolean isPass      = false;
                // For contacts the phone number wins over email, so a contact with both keeps only
                // tel and is invited by SMS. A contact with neither is skipped through isPass.
                if (mSearchType == FIND_TYPE_CONTACT) {
                    if (info.mName != null) {
                        infoDetail.name = info.getName();
                    } else {
                        infoDetail.name = "";
                    }
                    
                    if (info.mTel != null && info.mTel.length() > 0) {
                        infoDetail.tel = info.mTel;
                    } else if (info.mEmail != null && info.mEmail.length() > 0) {
                        infoDetail.email    = info.mEmail;
                    } else {
                        isPass              = true;
                    }
                    
                    infoDetail.desc1    = "";
                } else {
                    if (info.mThirdPartyName != null) {
                        infoDetail.name = info.mThirdPartyName;
                    } else {
                        infoDetail.name = "";
                    }   
                }
                
                infoDetail.profileImageBitmap = null;
                if (info.mThirdProfileImg != null && info.mThirdProfileImg.length() > 0) {
                    infoDetail.profileImgUrl = info.mThirdProfileImg;
                } else {
                    infoDetail.profileImgUrl = null;
                }
                // An empty third party id leaves the row id null, so InvitationActivity is then
                // started without ExtraTargetId.
                if (info.mThirdPartyId != null && info.mThirdPartyId.length() > 0) {
                    infoDetail.id = info.mThirdPartyId;
                }
                
                // Set inside the loop, but the group is added only when the list is non-empty, so
                // the type is always set when used. A contact list in which every entry was
                // skipped still adds the group, which then shows a header with no rows.
                inviteUsersinfo.mItemType = ITEM_TYPE_OTHER_FRIEND;
                if (isPass == false) {
                    inviteUsersinfo.mFriendInfoDetailArray.add(infoDetail);
                }
            }
            
            if (inviteUsers.size() > 0) {
                mFriendInfoArray.add(inviteUsersinfo);
            }
        }

        // Redraws even when both lists were empty, so the empty page can appear.
        updateList();
    }
    
    /**
     * Receives every reply from NetworkManager for this screen, keyed by event name. Names ending
     * in S or Success carry results; those ending in F or Fail only hide the loading indicator and
     * leave the list as it was. Success for the four searches rebuilds the list from
     * mThirdPartyListParser, settings success re-checks linking, and hide or follow success
     * removes the pending row.
     */
    private NetworkEventListener mNetworkEventListener  = new NetworkEventListener() { 
        @Override
        public void onNetworkEvent(String eventName, int errCode, DataParser dataParser) {
            if ("FindContractFriendS".equalsIgnoreCase(eventName)) {
                hideIndicator();
                thirdPartyDataSet();
            } else if ("FindContractFriendF".equalsIgnoreCase(eventName)) {
                hideIndicator();
            } else if ("FindFacebookFriendS".equalsIgnoreCase(eventName)) {
                hideIndicator();
                thirdPartyDataSet();
            } else if ("FindFacebookFriendF".equalsIgnoreCase(eventName)) {
                hideIndicator();
            } else if ("FindTwitterFriendS".equalsIgnoreCase(eventName)) {
                hideIndicator();
                thirdPartyDataSet();
            } else if ("FindTwitterFriendF".equalsIgnoreCase(eventName)) {
                hideIndicator();
            } else if ("FindMe2dayFriendS".equalsIgnoreCase(eventName)) {
                hideIndicator();
                thirdPartyDataSet();
            } else if ("FindMe2dayFriendF".equalsIgnoreCase(eventName)) {
                hideIndicator();
            } else if ("GetSettingSuccess".equalsIgnoreCase(eventName)) {
                hideIndicator();
                refresh();
            } else if ("GetSettingFail".equalsIgnoreCase(eventName)) {
                hideIndicator();
            } else if ("HideFriendS".equalsIgnoreCase(eventName)) {
                hideIndicator();
                if (mSearchType == FIND_TYPE_FACEBOOK) {
                    rmUserItem(mRmUserId);
                } else if (mSearchType == FIND_TYPE_TWITTER) {
                    rmUserItem(mRmUserId);
                } else if (mSearchType == FIND_TYPE_ME2DAY) {
                    rmUserItem(mRmUserId);
                } else if (mSearchType == FIND_TYPE_CONTACT) {
                    rmUserItem(mRmUserId);
                }
            } else if ("HideFriendF".equalsIgnoreCase(eventName)) {
                hideIndicator();
            } else if ("FollowUserSuccess".equalsIgnoreCase(eventName)) {
                hideIndicator();
                if (mSearchType == FIND_TYPE_FACEBOOK) {
                    rmUserItem(mRmUserId);
                } else if (mSearchType == FIND_TYPE_TWITTER) {
                    rmUserItem(mRmUserId);
                } else if (mSearchType == FIND_TYPE_ME2DAY) {
                    rmUserItem(mRmUserId);
                } else if (mSearchType == FIND_TYPE_CONTACT) {
                    rmUserItem(mRmUserId);
                }               
            } else if ("FollowUserFail".equalsIgnoreCase(eventName)) {
                hideIndicator();
            }
        }

        // Progress reports are ignored.
        @Override
        public void onProgress(DataParser dataParser, int size) {
        }
    };
    
    /**
     * Contacts are not handled here because refresh only follows the settings reload after the
     * linking web page, which mButtonListener opens only for the three social sources.
     */
    private void refresh() {
        if (mSearchType == FIND_TYPE_FACEBOOK) {
            checkFacebookView();
        } else if (mSearchType == FIND_TYPE_TWITTER) {
            checkTwitterView();
        } else if (mSearchType == FIND_TYPE_ME2DAY) {
            checkMe2dayView();
        }
    }
    
    /**
     * Closes the screen, instead of showing a guide, when UserInfo reports no phone, since
     * contacts have no linking flow here.
     */
    private void checkContactView() {
        if (UserInfo.getInstance().getTel()) {
            reqContractData();
        } else {
            finish();
        }
    }
        
    /**
     * When the account is linked, fetches friends; otherwise fills and shows the link guide and
     * records the service as off in shared preferences.
     */
    private void checkFacebookView() {
        if (UserInfo.getInstance().getFacebook()) {
            reqFacebookData();
        } else {
            checkLinkBtnVisibility();
            SharedPreferenceManager.getInstance().setFacebookOn(false);
        }
    }
    
    private void checkTwitterView() {
        if (UserInfo.getInstance().getTwitter()) {
            reqTwitterData();
        } else {
            checkLinkBtnVisibility();
            SharedPreferenceManager.getInstance().setTwitterOn(false);
        }
    }
    
    private void checkMe2dayView() {
        if (UserInfo.getInstance().getMe2Day()) {
            reqMe2datData();
        } else {
            checkLinkBtnVisibility();
            SharedPreferenceManager.getInstance().setMe2DayOn(false);
        }
    }
    
    /**
     * Shows the indicator first because every path hides it: the reply handler on success or
     * failure, or the else branch when there is nothing to send. The contact JSON is built at most
     * once per activity. With an empty result no request is made, and updateList shows the empty
     * page because mFriendInfoArray is still empty.
     */
    private void reqContractData() {
        showIndicator();
        mThirdPartyListParser   = new ThirdPartyListParser();
        if (mAddrJsonStr == null) {
            mAddrJsonStr            = makeContactsToJson(); 
        }
        
        if (mAddrJsonStr != null && mAddrJsonStr.length() > 0) {
            NetworkManager.getInstance().reqFindContractFriend(mNetworkEventListener, mThirdPartyListParser, mAddrJsonStr);
        } else {
            hideIndicator();
            updateList();
        }
    }
    
    /**
     * Removes the member row whose id is the given string and redraws. Only ITEM_TYPE_OVJET_FRIEND
     * groups are searched, since only those rows carry follow and hide buttons. j counts every
     * group, so it equals the group's index in mFriendInfoArray, and i is the index within the
     * member list. The comparison is by reference; it matches because the id reaches here, through
     * mRmUserId, as the same String object the row stored in its button tag.
     */
    private void rmUserItem(String id) {
        if (mListView != null && mFriendInfoArray != null) {
            FriendInfo fInfo;
            ArrayList<FriendDetailInfo> dInfoArr;
            FriendDetailInfo dInfo;
            Iterator<FriendInfo> it;
            Iterator<FriendDetailInfo> detailIt;
            int i, j, rmIndex, group;
            rmIndex = group = -1;
            i = j = 0;
            it = mFriendInfoArray.iterator();
            while (it.hasNext()) {
                fInfo = it.next();
                if (fInfo.mItemType == ITEM_TYPE_OVJET_FRIEND) {
                    dInfoArr = fInfo.mFriendInfoDetailArray;
                    i = 0;
                    detailIt = dInfoArr.iterator();
                    while (detailIt.hasNext()) {
                        dInfo = detailIt.next();
                        if (dInfo.id == id) {
                            rmIndex = i; 
                            group = j;
                            break;
                        }
                        
                        i++;
                    }
                }
                
                j++;
            }
            
            // Removal waits until the scan is done so the list is not changed while its iterator
            // is open; with no match nothing is removed but the list is still redrawn.
            if (rmIndex > -1 && group > -1) {
                mFriendInfoArray.get(group).mFriendInfoDetailArray.remove(rmIndex);
            }
        }
        
        // Cleared even when no row matched, so a later reply cannot remove a stale id.
        mRmUserId = null;
        updateList();
    }
    
    /**
     * The list is made visible before the reply arrives; results fill it when thirdPartyDataSet
     * calls updateList.
     */
    private void reqFacebookData() {
        showIndicator();
        mThirdPartyListParser   = new ThirdPartyListParser();
        NetworkManager.getInstance().reqFindFacebookFriend(mNetworkEventListener, mThirdPartyListParser);
        mListView.setVisibility(View.VISIBLE);
    }
    
    private void reqTwitterData() {
        showIndicator();
        mThirdPartyListParser   = new ThirdPartyListParser();
        NetworkManager.getInstance().reqFindTwitterFriend(mNetworkEventListener, mThirdPartyListParser);
        mListView.setVisibility(View.VISIBLE);
    }
    
    private void reqMe2datData() {
        showIndicator();
        mListView.setVisibility(View.VISIBLE);
        mThirdPartyListParser   = new ThirdPartyListParser();
        NetworkManager.getInstance().reqFindMe2dayFriend(mNetworkEventListener, mThirdPartyListParser);
    }
    
    /**
     * thirdpartyType is the adapter's find type, one of the FIND_TYPE values. The id is stored
     * before the request so the HideFriendS reply can remove that row.
     */
    public void reqHideFriend(String userId, int thirdpartyType) {
        showIndicator();
        mRmUserId   = userId;
        NetworkManager.getInstance().reqHideFriend(mNetworkEventListener, userId, thirdpartyType);
    }
    
    /**
     * The id arrives as text from the button tag and is parsed to an int for the follow request.
     * mRmUserId is set before parsing; if parsing throws, the catch swallows it, so no indicator
     * is shown and no request is sent.
     */
    public void reqFollowFriend(String userId) {
        try {
            mRmUserId   = userId;
            int id      = Integer.parseInt(userId);
            RelationParser rp   = new RelationParser("user", id);
            showIndicator();
            NetworkManager.getInstance().reqFollowUser(mNetworkEventListener, id, rp, true);
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Guarded on mListView, which initWidget sets. After notifying the adapter it calls expandAll,
     * which both opens every group and picks between the list and the empty page.
     */
    private void updateList() {
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            
            expandAll();
        }
    }
    
    /**
     * Swaps between the list and the empty result page inside EmptyPageContainer. The page is
     * created once and reused; its main text is reached through the holder that ViewUtil stores as
     * the view's tag. If the container is missing from the layout, nothing changes.
     */
    private void updateEmptyPage(boolean empty) {
    	FrameLayout fl		= (FrameLayout)findViewById(R.id.EmptyPageContainer);
    	if (fl != null) {
    		if (empty == true) {
    			if (mEmptyPage == null) {
    				mEmptyPage	= ViewUtil.createEmptyPage(this, 0, 0, null, null);
        			fl.addView(mEmptyPage);
    			}
    			ViewUtil.EmptyPageHolder holder	= (ViewUtil.EmptyPageHolder)mEmptyPage.getTag();
    			if (holder != null && holder.mainText != null) {
    				holder.mainText.setText(getString(R.string.empty_no_search_result_from_find_friend));
    			}
    			fl.setVisibility(View.VISIBLE);
    			mListView.setVisibility(View.GONE);
    		} else {
    			fl.setVisibility(View.GONE);
    			mListView.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Expands each group, indexes 0 to size minus 1, which map one to one to mFriendInfoArray
     * entries, so all rows show without taps; with no groups the empty page is shown instead.
     */
    private void expandAll() {
        int size    = mFriendInfoArray.size();
        
        if (size == 0) {
        	updateEmptyPage(true);
        } else {
        	updateEmptyPage(false);
        }
        
        if (mListView != null) {
            for (int i=0; i<size; i++) {
                mListView.expandGroup(i);            
            }
        }
    }
    
    /**
     * Fills the link guide shown when the chosen service is not linked. The first line names the
     * service in its color, the part of the second line matching text2_span is colored black, and
     * the link button gets the service's button image. Other sources leave the guide as it is.
     */
    private void checkLinkBtnVisibility() {
        if (mSearchType == FIND_TYPE_FACEBOOK) {
            SpannableString sStr    = new SpannableString(getString(R.string.find_friend_list_view_text2, getString(R.string.common_facebook_en), getString(R.string.find_friend_list_view_postposition2)));
            String span             = getString(R.string.find_friend_list_view_text2_span);
            SpannableStringUtil.setColorSpan(sStr, span, getResources().getColor(R.color.black));
            
            mGuide1.setText(getString(R.string.find_friend_list_view_text1, getString(R.string.common_facebook_en)));
            mGuide1.setTextColor(getResources().getColor(R.color.facebook_blue));
            mGuide2.setText(sStr);
            
            mLinkBtn.setBackgroundResource(R.drawable.btn_social_facebook);
            mGuideLay.setVisibility(View.VISIBLE);
        } else if (mSearchType == FIND_TYPE_TWITTER) {
            SpannableString sStr    = new SpannableString(getString(R.string.find_friend_list_view_text2, getString(R.string.common_twitter_en), getString(R.string.find_friend_list_view_postposition1)));
            String span             = getString(R.string.find_friend_list_view_text2_span);
            SpannableStringUtil.setColorSpan(sStr, span, getResources().getColor(R.color.black));
            
            mGuide1.setText(getString(R.string.find_friend_list_view_text1, getString(R.string.common_twitter_en)));
            mGuide1.setTextColor(getResources().getColor(R.color.twitter_skyblue));
            mGuide2.setText(sStr);
            
            mLinkBtn.setBackgroundResource(R.drawable.btn_social_twitter);
            mGuideLay.setVisibility(View.VISIBLE);
        } else if (mSearchType == FIND_TYPE_ME2DAY) {
            SpannableString sStr    = new SpannableString(getString(R.string.find_friend_list_view_text2, getString(R.string.common_me2day_en), getString(R.string.find_friend_list_view_postposition1)));
            String span             = getString(R.string.find_friend_list_view_text2_span);
            SpannableStringUtil.setColorSpan(sStr, span, getResources().getColor(R.color.black));
            
            mGuide1.setText(getString(R.string.find_friend_list_view_text1, getString(R.string.common_me2day_en)));
            mGuide1.setTextColor(getResources().getColor(R.color.me2day_purple));
            mGuide2.setText(sStr);
            
            mLinkBtn.setBackgroundResource(R.drawable.btn_social_metoday);
            mGuideLay.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * mButtonListener passes 1 for FIND_TYPE_TWITTER, 2 for FIND_TYPE_ME2DAY and 3 for
     * FIND_TYPE_FACEBOOK, numbers that differ from the FIND_TYPE values. The result comes back
     * under ACTIVITY_LINK_WEB whatever the outcome.
     */
    private void startWebActivity(int type) {
        Intent intent = new Intent(FindFriendListViewActivity.this, ServiceLinkWebActivity.class);
        intent.putExtra("ExtraType", type);
        startActivityForResult(intent, ACTIVITY_LINK_WEB);
    }
    
    /**
     * Type 1 is FIND_TYPE_CONTACT: a phone number opens the SMS composer and also reports the
     * invite to the server, while an email opens InvitationActivity without waiting for a result.
     * With neither, nothing happens. Social sources open InvitationActivity for a result so an
     * invite limit reply can be shown. tId, when given, goes along as ExtraTargetId.
     */
    private void startInvitationActivity(int type, String tId, String tTel, String tEmail) {
        Intent intent = new Intent(FindFriendListViewActivity.this, InvitationActivity.class);
        intent.putExtra("ExtraTarget", type);
        if (tId != null) {
            intent.putExtra("ExtraTargetId", tId);
        }
        
        if (type == 1) {
            if (tTel != null) {
                sendSms(tTel);
                NetworkManager.getInstance().reqSendInviteFriend(null, null, tTel, null, null, 1);
            } else if (tEmail != null) {
                intent.putExtra("ExtraTargetEmail", tEmail);
                startActivity(intent);
            }
        } else {
            startActivityForResult(intent, ACTIVITY_INVITATION_SEND);
        }
    }
    
    /**
     * Opens a chooser of SMS apps addressed to telNum, with the invitation sentence and link,
     * separated by a newline, as the body; the message is not sent by this code.
     */
    private void sendSms(String telNum) {
        StringBuffer msg    = new StringBuffer();
        msg.append(getString(R.string.find_friend_list_invite_sentence));
        msg.append("\n");
        msg.append(getString(R.string.find_friend_list_invite_sentence_url_link));
        
        Uri uri             = Uri.parse("smsto:"+telNum);
        Intent intent       = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg.toString());
        
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.common_invitation_send)));
    }
    
    /**
     * Any return from the linking page, whatever the result code, hides the guide and reloads
     * settings; the GetSettingSuccess reply then calls refresh. From the invitation screen, an OK
     * result with target 2, 3 or 4 builds the limit message for that service and shows the dialog;
     * other targets and cancels do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_LINK_WEB) {
            mGuideLay.setVisibility(View.GONE);
            showIndicator();
            NetworkManager.getInstance().reqGetSetting(mNetworkEventListener, mSettingParser);
        } else if (requestCode == ACTIVITY_INVITATION_SEND) {
            if (resultCode == Activity.RESULT_OK) {
                int linkType    = data.getIntExtra("ExtraTarget", 0);
                if (linkType == 2) {
                    String link   = getString(R.string.common_facebook) + getString(R.string.find_friend_list_view_postposition2);
                    mDlgLinkTypeMsg = getString(R.string.invite_limit_message, link);
                    // mDlgLinkTypeMsg is set first because the dialog reads it when it is created.
                    showDialog(DLG_INVITE_LIMIT);
                } else if (linkType == 4) {
                    String link   = getString(R.string.common_me2day) + getString(R.string.find_friend_list_view_postposition3);
                    mDlgLinkTypeMsg = getString(R.string.invite_limit_message, link);
                    showDialog(DLG_INVITE_LIMIT);
                } else if (linkType == 3) {
                    String link   = getString(R.string.common_twitter) + getString(R.string.find_friend_list_view_postposition3);
                    mDlgLinkTypeMsg = getString(R.string.invite_limit_message, link);
                    showDialog(DLG_INVITE_LIMIT);
                }
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Builds the invite limit dialog. Both OK and cancel call removeDialog, so the next showDialog
     * builds it again with the current message instead of reusing a dialog that still shows the
     * old text.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DLG_INVITE_LIMIT:
            dialog = new CustomAlertDialogBuilder(this, 1).setTitle(R.string.common_notice).setMessage(mDlgLinkTypeMsg)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                removeDialog(DLG_INVITE_LIMIT);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DLG_INVITE_LIMIT);
                            }
                        }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * One group of the list: its header title, its ITEM_TYPE and its rows. The row list starts
     * empty and is set to null only for the invitation banner group.
     */
    private final class FriendInfo {
        public String mPackageName;
        public int mItemType;
        public ArrayList<FriendDetailInfo> mFriendInfoDetailArray;
        FriendInfo() {
            mFriendInfoDetailArray  = new ArrayList<FriendDetailInfo>();
        }
    }
    
    /**
     * One row. id holds the member id as text for member rows or the third party id for invite
     * rows, and stays null when the source gave none; contact invite rows set only one of tel and
     * email.
     */
    private final class FriendDetailInfo {
        public boolean gender;
        public Bitmap profileImageBitmap;
        public String profileImgUrl;
        public String nickName;
        public String name;
        public String desc1;
        public String tel;
        public String email;
        public String id;
    }
    
    /**
     * Expandable list adapter over mFriendInfoArray: groups are FriendInfo entries and children
     * are their FriendDetailInfo rows, with the banner group drawn as one special row. The find
     * type given at construction picks colors, texts and the third party type sent by the buttons.
     */
    private class FindFriendListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        private int mLayout;
        
        private int mFindType  = 0;
        
        /**
         * A find type of 0 makes getChildView leave the follow and hide buttons null in the
         * holder.
         */
        public FindFriendListAdapter(Context context, int resId) {
            mInflater       = LayoutInflater.from(context);
            mLayout         = resId;
            mFindType       = 0;
        }
        
        public FindFriendListAdapter(Context context, int resId, int findType) {
            mInflater       = LayoutInflater.from(context);
            mLayout         = resId;
            mFindType       = findType;
        }

        /**
         * Returns null; getChildView and getChildrenCount look rows up in mFriendInfoArray
         * themselves.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Reuses convertView through the NormalChildViewHolder kept in its tag, so view lookups
         * happen once per inflated row. A banner row shows the second part of the layout with
         * guide texts and the link button. Other rows show the profile image and names, plus
         * follow and hide buttons for members or an invite button for others. If no detail exists
         * at childPosition, a recycled row keeps its old content.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            
            NormalChildViewHolder normalHolder  = null;

            if (convertView == null) {
                convertView   = mInflater.inflate(mLayout, parent, false);
                normalHolder  = new NormalChildViewHolder();
                normalHolder.vg             = (ViewGroup) convertView.findViewById(R.id.ListItemMainLay1);
                normalHolder.vgSendInvit    = (ViewGroup) convertView.findViewById(R.id.ListItemMainLay2);
                
                normalHolder.pv             = (ProfileImageView) convertView.findViewById(R.id.Icon1);
                normalHolder.iconLayout     = (ViewGroup)convertView.findViewById(R.id.IconLayout);
                normalHolder.nickName       = (FTextView) convertView.findViewById(R.id.NickName);
                normalHolder.title          = (FTextView) convertView.findViewById(R.id.Title1);
                normalHolder.inviteBtn      = (FButton) convertView.findViewById(R.id.InviteBtn);
                
                normalHolder.followBtnSet   = (ViewGroup)convertView.findViewById(R.id.FollowBtnSet);
                normalHolder.followBtn      = (FButton)convertView.findViewById(R.id.FollowBtn);
                normalHolder.hiddenBtn      = (FButton)convertView.findViewById(R.id.HiddenBtn);
                
                normalHolder.guide1         = (FTextView)convertView.findViewById(R.id.GuideText1);
                normalHolder.guide2         = (FTextView)convertView.findViewById(R.id.GuideText2);
                normalHolder.linkBtn        = (FButton)convertView.findViewById(R.id.LinkBtn);
                
                if (mFindType != 0) {  
                    normalHolder.followBtn  = (FButton)convertView.findViewById(R.id.FollowBtn);
                    normalHolder.hiddenBtn  = (FButton)convertView.findViewById(R.id.HiddenBtn);
                } else {
                    normalHolder.followBtn  = null;
                    normalHolder.hiddenBtn  = null;
                }

                convertView.setTag(normalHolder);
            } else {
                normalHolder = (NormalChildViewHolder)convertView.getTag();
            }
            
            ArrayList<FriendInfo> fip           = mFriendInfoArray;           
            ArrayList<FriendDetailInfo> fdip    = fip.get(groupPosition).mFriendInfoDetailArray;
            
            FriendDetailInfo info   = null;
            // Guards against the banner group's null list and against a position past the end.
            if (fdip != null && fdip.size() > childPosition) {
                info    = fdip.get(childPosition);
            }
                
            if (fip.get(groupPosition).mItemType == ITEM_TYPE_SEND_INVITE) {
                normalHolder.vg.setVisibility(View.GONE);
                normalHolder.vgSendInvit.setVisibility(View.VISIBLE);
                // These FIND_TYPE_FACEBOOK texts are also used whenever the activity's search type
                // is contact, since that case tests mSearchType rather than mFindType.
                if (mFindType == FIND_TYPE_FACEBOOK || mSearchType == FIND_TYPE_CONTACT) {
                    SpannableString guide   = new SpannableString(getString(R.string.find_friend_list_view_text3, getString(R.string.common_facebook_en)));
                    String span             = getString(R.string.common_facebook_en);
                    SpannableStringUtil.setColorSpan(guide, span, getResources().getColor(R.color.facebook_blue));
                    normalHolder.guide1.setText(guide);
                    
                    SpannableString guide1  = new SpannableString(getString(R.string.find_friend_list_view_text4, getString(R.string.common_wall)));
                    span                    = getString(R.string.find_friend_list_view_text4_span);
                    SpannableStringUtil.setColorSpan(guide1, span, getResources().getColor(R.color.black));
                    normalHolder.guide2.setText(guide1);
                    
                    normalHolder.linkBtn.setBackgroundResource(R.drawable.btn_social_facebook);
                    normalHolder.linkBtn.setOnClickListener(mItemClickListener);
                    
                } else if (mFindType == FIND_TYPE_TWITTER) {
                    SpannableString guide   = new SpannableString(getString(R.string.find_friend_list_view_text3, getString(R.string.common_twitter_en)));
                    String span             = getString(R.string.common_twitter_en);
                    SpannableStringUtil.setColorSpan(guide, span, getResources().getColor(R.color.twitter_skyblue));
                    normalHolder.guide1.setText(guide);
                    
                    SpannableString guide1  = new SpannableString(getString(R.string.find_friend_list_view_text4, getString(R.string.common_twitter_en)));
                    span                    = getString(R.string.find_friend_list_view_text4_span);
                    SpannableStringUtil.setColorSpan(guide1, span, getResources().getColor(R.color.black));
                    normalHolder.guide2.setText(guide1);
                    
                    normalHolder.linkBtn.setBackgroundResource(R.drawable.btn_social_twitter);
                    normalHolder.linkBtn.setOnClickListener(mItemClickListener);
                } else if (mFindType == FIND_TYPE_ME2DAY) {
                    SpannableString guide   = new SpannableString(getString(R.string.find_friend_list_view_text3, getString(R.string.common_me2day_en)));
                    String span             = getString(R.string.common_me2day_en);
                    SpannableStringUtil.setColorSpan(guide, span, getResources().getColor(R.color.me2day_purple));
                    normalHolder.guide1.setText(guide);
                    
                    SpannableString guide1  = new SpannableString(getString(R.string.find_friend_list_view_text4, getString(R.string.common_me2day_en)));
                    span                    = getString(R.string.find_friend_list_view_text4_span);
                    SpannableStringUtil.setColorSpan(guide1, span, getResources().getColor(R.color.black));
                    normalHolder.guide2.setText(guide1);
                    
                    normalHolder.linkBtn.setBackgroundResource(R.drawable.btn_social_metoday);
                    normalHolder.linkBtn.setOnClickListener(mItemClickListener);
                }
            } else {
                if (info != null) {
                    normalHolder.vg.setVisibility(View.VISIBLE);
                    if (normalHolder.vgSendInvit != null) {
                        normalHolder.vgSendInvit.setVisibility(View.GONE);
                    }
                                        
                    if (info.profileImageBitmap != null) {
                        normalHolder.pv.setImageBitmap(info.profileImageBitmap);
                    }
                    // The image is loaded through setImageUrl, with 1 or 2 chosen by gender.
                    if (info.gender == true) {
                        normalHolder.pv.setImageUrl(1, info.profileImgUrl);
                    } else {
                        normalHolder.pv.setImageUrl(2, info.profileImgUrl);
                    }
                    normalHolder.nickName.setText(info.nickName);
                    normalHolder.title.setText(info.name);
                    normalHolder.vg.setVisibility(View.VISIBLE);
                    normalHolder.vg.setTag(info);
                    normalHolder.pv.setClickable(false);
                    normalHolder.vg.setOnClickListener(mItemClickListener);
                    
                    if (fip.get(groupPosition).mItemType == ITEM_TYPE_OVJET_FRIEND) {
                        normalHolder.followBtnSet.setVisibility(View.VISIBLE);
                        normalHolder.inviteBtn.setVisibility(View.GONE);
                        // Follow and hide buttons carry only the id string, which the listener
                        // reads back as a String.
                        normalHolder.followBtn.setTag(info.id);
                        normalHolder.followBtn.setOnClickListener(mItemClickListener);
                        normalHolder.hiddenBtn.setTag(info.id);
                        normalHolder.hiddenBtn.setOnClickListener(mItemClickListener);
                        normalHolder.iconLayout.setVisibility(View.VISIBLE);
                        normalHolder.nickName.setVisibility(View.VISIBLE);
                    } else if (fip.get(groupPosition).mItemType == ITEM_TYPE_OTHER_FRIEND) {
                        normalHolder.followBtnSet.setVisibility(View.GONE);
                        normalHolder.inviteBtn.setVisibility(View.VISIBLE);
                        // The invite button carries the whole row because the invite needs id, tel
                        // and email together.
                        normalHolder.inviteBtn.setTag(info);
                        normalHolder.inviteBtn.setOnClickListener(mItemClickListener);
                        // Contact invite rows show only the name line, without the image area or
                        // nickname.
                        if (mFindType == FIND_TYPE_CONTACT) {
                            normalHolder.nickName.setVisibility(View.GONE);
                            normalHolder.iconLayout.setVisibility(View.GONE);
                        } else {
                            normalHolder.iconLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            
            return convertView;
        }

        /**
         * The banner group has a null row list and counts as one row; any other group counts its
         * rows, which may be zero.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<FriendInfo> fip           = mFriendInfoArray;           
            ArrayList<FriendDetailInfo> fdip    = fip.get(groupPosition).mFriendInfoDetailArray;
            
            if (fdip != null) {
                return fdip.size();
            } else if (fip.get(groupPosition).mItemType == ITEM_TYPE_SEND_INVITE) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return mFriendInfoArray.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group headers are ListGroupHeaderView3_2 views 22dp tall, converted with the screen
         * density, for example 44 pixels at density 2.0. The click listener on the header receives
         * its taps, and with sound effects off the tap is silent; the title is the group's
         * mPackageName.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView   = new ListGroupHeaderView3_2(getApplicationContext());
                convertView.setOnClickListener(mItemClickListener);
                convertView.setSoundEffectsEnabled(false);
            }
            ArrayList<FriendInfo> fip = mFriendInfoArray;
            
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(22*getResources().getDisplayMetrics().density)));
            ((ListGroupHeaderView3_2)convertView).setTitle( fip.get(groupPosition).mPackageName);
            ((ListGroupHeaderView3_2)convertView).setDescription(null);
            
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Rows are not selectable; taps are handled by listeners on the views inside each row.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Caches the views of one inflated row; fields whose view is absent from the given layout
         * are null after lookup.
         */
        private class NormalChildViewHolder {
            ViewGroup vg;
            ViewGroup vgSendInvit; 
            ProfileImageView pv;
            ViewGroup iconLayout;
            FTextView nickName;
            FTextView title;
            FButton   inviteBtn;
            
            ViewGroup followBtnSet;
            FButton followBtn;
            FButton hiddenBtn;
            
            FTextView guide1;
            FTextView guide2;
            FButton   linkBtn;
        }
        
        /**
         * Handles taps on row buttons by view id. Follow and hide need a non-empty id tag; the
         * banner link button opens the invitation screen for the find type with no target; the
         * invite button passes the stored row's id, tel and email.
         */
        private View.OnClickListener mItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.FollowBtn) {
                    String id   = (String)view.getTag();
                    if (id != null && id.length() > 0) {
                        reqFollowFriend(id);
                    }
                } else if (view.getId() == R.id.HiddenBtn) {
                    String id   = (String)view.getTag();
                    if (id != null && id.length() > 0) {
                        reqHideFriend(id, mFindType);
                    }
                } else if (view.getId() == R.id.LinkBtn) {
                    startInvitationActivity(mFindType, null, null, null);
                } else if (view.getId() == R.id.InviteBtn) {
                    FriendDetailInfo info   = (FriendDetailInfo)view.getTag();
                    if (info != null) {
                        startInvitationActivity(mFindType, info.id, info.tel, info.email);
                    }
                }
            }
        };
    }
    
    /**
     * Top link button for unlinked social accounts; maps the search type to the page type passed
     * to startWebActivity.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.LinkBtn) {
                if (mSearchType == FIND_TYPE_TWITTER) {
                    startWebActivity(1);
                } else if (mSearchType == FIND_TYPE_ME2DAY) {
                    startWebActivity(2);
                } else if (mSearchType == FIND_TYPE_FACEBOOK) {
                    startWebActivity(3);
                }
            } else if (view.getId() == R.id.FollowBtn) {
                if (mSearchType == FIND_TYPE_TWITTER || mSearchType == FIND_TYPE_ME2DAY) {
                    
                } else {

                }
            }
        }
        
    };
    
    /**
     * Maps a find type to a short text label, for example FIND_TYPE_TWITTER gives "twit";
     * FIND_TYPE_KAKAOTALK and any other value give null.
     */
    private static String getLogW1String(int findType) {
        String findTypeString   = null; 
        switch (findType) {
        case FIND_TYPE_CONTACT:
            findTypeString  = "contact";
            break;
        case FIND_TYPE_FACEBOOK:
            findTypeString  = "fb";
            break;
        case FIND_TYPE_TWITTER:
            findTypeString  = "twit";
            break;
        case FIND_TYPE_ME2DAY:
            findTypeString  = "me2day";
            break;
        }    
        
        return findTypeString;
    }
}
