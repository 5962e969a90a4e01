/*
 * Shows an expandable list of relation groups (owners, followers, friends, visitors and so on) for
 * the object or user passed in the launching intent. Each group's rows are fetched from the server
 * the first time the group is expanded, and further pages are appended when its more row is
 * clicked. onCreate reads the intent, builds three index-aligned lists (group titles, child rows
 * and paging offsets), binds them to the adapter and expands a default group. Each request stores
 * the pending group type and the load-more flag in fields. The one shared network listener reads
 * those fields back to decide which child list the response fills.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.adapter.RelationListExpandableListAdpaater;
import com.obrara.ovjet.adapter.RelationListExpandableListAdpaater.ListItemClickListener;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.RankUserInfo;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.parser.RelationObjectListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.widget.HeaderView;

import java.util.ArrayList;

public class RelationListActivity extends BaseActivity {

	/* Log Tag */
	public static final String TAG = RelationListActivity.class.getSimpleName();

	/* Extra String */
	public static final String EXTRA_OBJ_DATA = "ExtraObjData"; // ObjectBriefInfo class(Parcelable 객체)
	/**
	 * Chooses which set of groups initDataList builds: follow data, friend data or a plain user
	 * list. When the extra is absent it defaults to SUB_TYPE_FOLLOW_DATA.
	 */
	public static final String EXTRA_OBJ_SUB_TYPE = "ExtraObjSubType"; // Int type
	/**
	 * Read only in simple-users mode, where it becomes the header title if present.
	 */
	public static final String EXTRA_ACTVT_TITEL = "ExtraActvtTitle"; // String type
	/**
	 * In simple-users mode this list is the whole content. In the follow view of another user it
	 * becomes the favorite group, filled locally without a request.
	 */
	public static final String EXTRA_OBJ_SUB_DATA = "ExtraObjSubData"; // ArrayList<ObjectBriefInfo> type

	/* Data Type */
	public static int TYPE_NOMAL_OBJECT = 0;
	/**
	 * Set by loadIntentData: a non-user object keeps TYPE_NOMAL_OBJECT, a user object becomes
	 * TYPE_ME_OBJECT or TYPE_USER_OBJECT depending on isItMe, and simple-users mode sets
	 * TYPE_USERS.
	 */
	public static int TYPE_USER_OBJECT = 1;
	public static int TYPE_ME_OBJECT = 2;
	public static int TYPE_USERS = 3;
	
	/**
	 * Combined with mType, the sub type decides both the groups added in initDataList and the
	 * group expanded by default.
	 */
	public static int SUB_TYPE_FOLLOW_DATA = 0;
	public static int SUB_TYPE_FRIEND_DATA = 1;
	public static int SUB_TYPE_SIMPLE_USERS = 2;
	
	/**
	 * Page size sent with every paged relation request. A response carrying at least this many
	 * items is what turns on the more row.
	 */
	private static final int REQ_ITEM_COUNT = 40;

	/**
	 * Each group title carries one of these as its groupType. It is the key used to find the
	 * group's index in mTitles, mChildren and mOffsets. G_TYPE_NONE stands for no group and never
	 * resolves to an index.
	 */
	private static int G_TYPE_NONE = 0;
	private static int G_TYPE_OWNER_USER = 1;
	private static int G_TYPE_OBJ_FOLLOWER_USER_LIST = 2;
	private static int G_TYPE_FOLLOWER_RANKING_LIST = 3;
	private static int G_TYPE_OWNER_OBJ_LIST = 4;
	private static int G_TYPE_TOP_FOLLOWER_LIST = 5;
	private static int G_TYPE_OBJ_VISITOR = 6;
	private static int G_TYPE_FAVORITE_LIST = 7;
	private static int G_TYPE_FOLLOWING_OBJ_LIST = 8;
	private static int G_TYPE_FRIENDS = 9;
	private static int G_TYPE_MADE_BY_ME_LIST = 10;
	private static int G_TYPE_ME_FOLLOWING_USER_LIST = 11;
	private static int G_TYPE_ME_FOLLOWER_USER_LIST = 12;
	private static int G_TYPE_BLOCK_USER_LIST = 13;
	private static int G_TYPE_USER_VISITOR = 14;
	
	public static int G_TYPE_SIMPLE_USERS = 15;

	/**
	 * Header text. It comes from the intent in simple-users mode and is otherwise chosen in
	 * loadIntentData or setHeaderValue.
	 */
	private String mHeaderTilte;
	private int mType = TYPE_NOMAL_OBJECT;
	private int mSubType = SUB_TYPE_FOLLOW_DATA;
	private ObjectBriefInfo mObjInfo = null;
	private ArrayList<ObjectBriefInfo> mSubObjInfos;
	
	/**
	 * Group type of the most recent request. The network listener routes the response by it, so
	 * only one pending request's target is remembered, and a newer request replaces it.
	 */
	private int mReqGgroupType;

	private ExpandableListView mListView;
	private RelationListExpandableListAdpaater mAdapter;
	/**
	 * Entry i of mTitles, mChildren and mOffsets describes the same group. Every group-adding
	 * method must push to all three so the indexes stay aligned.
	 */
	private ArrayList<RelationListTitle> mTitles;
	private ArrayList<ArrayList<RelationListItem>> mChildren;

	/**
	 * Next server offset for each group index. It starts at 0 and grows by the number of items
	 * each successful response returns.
	 */
	private ArrayList<Integer> mOffsets = new ArrayList<Integer>();

	/**
	 * True while a more-button page is pending, so setItemList appends to the group instead of
	 * replacing its rows.
	 */
	private boolean mReqMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: loadIntentData may call finish() when required extras are missing,
		// and the isFinishing guard skips setup that would read the null object. initWidget
		// creates the adapter before any data is built. The lists are built before they are bound.
		// Expanding the default group comes last because expansion triggers the first network
		// request.
		super.onCreate(savedInstanceState);

		loadIntentData();

		if (!isFinishing()) {
			initWidget();
			initDataList();
			initListView();
			showDefaultExpandedTitle();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// Intent Data 로딩. 없으면 닫아버린다.
	private void loadIntentData() {
		// Simple-users mode needs a non-empty user list, and every other mode needs the object
		// extra. Failing either check finishes the activity. For example, a user-type object whose
		// id isItMe reports as the current user yields TYPE_ME_OBJECT.
		Intent t_intent = getIntent();

		mObjInfo = t_intent.getParcelableExtra(EXTRA_OBJ_DATA);
		mSubType = t_intent.getIntExtra(EXTRA_OBJ_SUB_TYPE, SUB_TYPE_FOLLOW_DATA);
		mSubObjInfos = t_intent.getParcelableArrayListExtra(EXTRA_OBJ_SUB_DATA);
		
		if(SUB_TYPE_SIMPLE_USERS == mSubType) {
			if (mSubObjInfos != null && mSubObjInfos.size() > 0) {
				mType = TYPE_USERS;
				String tempTitle = t_intent.getStringExtra(EXTRA_ACTVT_TITEL);
				if (tempTitle != null)
					mHeaderTilte = tempTitle;
			} else {
				finish();
			}
		} else {
			if (mObjInfo != null) {
				if(mObjInfo.isUserType()) {
					if (UserInfo.getInstance().isItMe(mObjInfo.mId)) {
						mType = TYPE_ME_OBJECT;
					} else {
						mType = TYPE_USER_OBJECT;
					}
				} else {
					// A non-user object keeps the default TYPE_NOMAL_OBJECT type and gets a
					// follower title.
					mHeaderTilte = "Follower";
				}
			} else {
				ToastManager.getInstance().showAdminToast("객체정보가 없습니다", Toast.LENGTH_SHORT);
				finish();
			}
		}
	}

	/**
	 * In follow mode, normal objects get "Follower" and users get "Following". Friend mode gets
	 * "Friends". Simple-users mode keeps whatever title loadIntentData stored. The right header
	 * button returns home, and the left one does nothing.
	 */
	private void setHeaderValue() {
		if(SUB_TYPE_FOLLOW_DATA == mSubType) {
			if (TYPE_NOMAL_OBJECT == mType) {
				mHeaderTilte = "Follower";
			} else {
				mHeaderTilte = "Following";
			}
		} else if(SUB_TYPE_FRIEND_DATA == mSubType) {
			mHeaderTilte = "Friends";
		}
		
		((HeaderView) findViewById(R.id.Header)).setTitle(mHeaderTilte);
		((HeaderView) findViewById(R.id.Header)).setOnButtonListener(new HeaderView.OnHeaderViewListener() {
			@Override
			public void onRightButtonClick(HeaderView view) {
				goMainHomeActivity();
			}

			@Override
			public void onLeftButtonClick(HeaderView view) {
			}
		});
	}
	
	private void initWidget() {
		// The layout must be set before findViewById can return the header and list views.
		setContentView(R.layout.relation_list_activity_layout);

		mListView = (ExpandableListView) findViewById(R.id.ListView);
		// This listener drives lazy loading, fetching a group's rows when it is expanded while
		// still empty.
		mListView.setOnGroupExpandListener(mGruopExpandListener);

		mAdapter = new RelationListExpandableListAdpaater(this);
		mAdapter.setListItemClickListener(mAdapterListener);

		setHeaderValue();
	}

	private void initListView() {
		// setItemList and setRankingListData later fill these same child lists and then call
		// notifyDataSetChanged on the adapter.
		mAdapter.setData(mTitles, mChildren);
		mListView.setAdapter(mAdapter);
	}

	private void showDefaultExpandedTitle() {
		// Picks the group to open for the current mode. For example, another user with the friend
		// sub type opens G_TYPE_FRIENDS. If that group was not added, the index is -1 and nothing
		// is expanded.
		int gType = G_TYPE_NONE;

		if (TYPE_NOMAL_OBJECT == mType) {
			gType = G_TYPE_OBJ_FOLLOWER_USER_LIST;
		} else if (TYPE_USER_OBJECT == mType) {
			if(SUB_TYPE_FOLLOW_DATA == mSubType) {
				gType = G_TYPE_FOLLOWING_OBJ_LIST;
			} else if(SUB_TYPE_FRIEND_DATA == mSubType) {
				gType = G_TYPE_FRIENDS;
			}
		} else if (TYPE_ME_OBJECT == mType) {
			if(SUB_TYPE_FOLLOW_DATA == mSubType) {
				gType = G_TYPE_FOLLOWING_OBJ_LIST;
			} else if(SUB_TYPE_FRIEND_DATA == mSubType) {
				gType = G_TYPE_FRIENDS;
			}
		} else if (TYPE_USERS == mType) {
			gType = G_TYPE_SIMPLE_USERS;
		}

		int exIndex = getChildrenIndexFromGType(gType);
		if (exIndex > -1) {
			mListView.expandGroup(exIndex);
		}
	}

	/**
	 * Adds the owner group only when the object has editor info whose editor type is "owner",
	 * compared case-insensitively. It returns whether that owner is the current user. Because it
	 * runs first for normal objects, a present owner group always sits at index 0.
	 */
	private boolean checkOwnerData() {
		boolean myBizObject = false;
		if (mObjInfo.mObjectAuth != null && mObjInfo.mObjectAuth.mEditorInfo != null) {
			if ("owner".equalsIgnoreCase(mObjInfo.mObjectAuth.mEditorType)) {
				setOwnerData(mObjInfo.mObjectAuth.mEditorInfo);
				myBizObject = isMyBizObject(mObjInfo.mObjectAuth.mEditorInfo.mId);
			}
		}

		return myBizObject;
	}

	private void initDataList() {
		mTitles = new ArrayList<RelationListTitle>();
		mChildren = new ArrayList<ArrayList<RelationListItem>>();

		// Simple-users mode builds one locally filled group and never reads mObjInfo.
		if(SUB_TYPE_SIMPLE_USERS == mSubType) {
			setSimpleUserListData(mSubObjInfos);
		} else {
			if (TYPE_NOMAL_OBJECT == mType) {
				// The call order fixes the group order: owner (if any), ranking, followers, then
				// visitor when the current user owns the object.
				boolean amIowner = checkOwnerData();
				initRankingListData();
				initFollowerListData(mObjInfo.mFollowedCount);
	
				if (amIowner) {
					initVisitorAtObjData(mObjInfo.mVisitCount); // 오브젝트가 내 오브젝트일경우 Visitor(방문자)메뉴를 추가시켜준다
				}
			} else if (TYPE_USER_OBJECT == mType) {
				if(SUB_TYPE_FOLLOW_DATA == mSubType) {
					initOwnerListData(mObjInfo.mOwnerCount);
					initTopFollowerListData(mObjInfo.mMasterCount);
					// The favorite group appears only when the intent carried a non-empty list.
					// Its rows are built here, so expanding it triggers no request.
					setFavoriteListData(mSubObjInfos);
					initFollowingObjListData(mObjInfo.mFollowObjectCount);
				} else if(SUB_TYPE_FRIEND_DATA == mSubType) {
					initFriendsData(mObjInfo.mFriendCount);
				}
			} else if (TYPE_ME_OBJECT == mType) {
				if(SUB_TYPE_FOLLOW_DATA == mSubType) {
					initOwnerListData(mObjInfo.mOwnerCount);
					initTopFollowerListData(mObjInfo.mMasterCount);
					initMadeByMeListData(mObjInfo.mMakeObjectCount);
					initFollowingObjListData(mObjInfo.mFollowObjectCount);
				} else if(SUB_TYPE_FRIEND_DATA == mSubType) {
					initFriendsData(mObjInfo.mFriendCount);
					initMyFollowingUserData(mObjInfo.mFollowUserCount);
					initMyFollowerUserData(mObjInfo.mFollowedCount);
					initBlockUserListData(mObjInfo.mBlockUserCount);
					initToUserVisitorListData(mObjInfo.mVisitCount);
				}
			}
		}
	}

	/**
	 * Requests the next page of a group, starting at the offset accumulated so far. Group types
	 * not listed here, such as ranking, owner, favorite and simple users, have no paging, so a
	 * more click for them sends nothing.
	 */
	private void reqMoreDataToServer(int groupType) {
		int index = getChildrenIndexFromGType(groupType);

		if (index > -1) {
			if (G_TYPE_OBJ_FOLLOWER_USER_LIST == groupType) {
				reqFollowerListData(true, mOffsets.get(index));
			} else if (G_TYPE_OWNER_OBJ_LIST == groupType) {
				reqOwnerListData(true, mOffsets.get(index));
			} else if (G_TYPE_TOP_FOLLOWER_LIST == groupType) {
				reqTopFollowerListData(true, mOffsets.get(index));
			} else if (G_TYPE_OBJ_VISITOR == groupType) {
				reqVisitorAtObjData(true, mOffsets.get(index));
			} else if (G_TYPE_FOLLOWING_OBJ_LIST == groupType) {
				reqFollowingObjListData(true, mOffsets.get(index));
			} else if (G_TYPE_FRIENDS == groupType) {
				reqFriendsData(true, mOffsets.get(index));
			} else if (G_TYPE_MADE_BY_ME_LIST == groupType) {
				reqMadeByMeListData(true, mOffsets.get(index));
			} else if (G_TYPE_ME_FOLLOWING_USER_LIST == groupType) {
				reqMyFollowingUserData(true, mOffsets.get(index));
			} else if (G_TYPE_ME_FOLLOWER_USER_LIST == groupType) {
				reqMyFollowerUserData(true, mOffsets.get(index));
			} else if (G_TYPE_BLOCK_USER_LIST == groupType) {
				reqBlockUserListData(true, mOffsets.get(index));
			} else if (G_TYPE_USER_VISITOR == groupType) {
				reqToUserVisitorListData(true, mOffsets.get(index));
			}
		}
	}

	/**
	 * First load of a group, always from offset 0 with the more flag off. Groups whose rows are
	 * filled locally never reach this, because the expand listener only calls it for empty child
	 * lists.
	 */
	private void reqDataToServer(int groupPosition) {
		SmartLog.getInstance().d(TAG, "reqDataToServer()");
		int gType = getChildrenGTypeFromIndex(groupPosition);
		if (G_TYPE_OBJ_FOLLOWER_USER_LIST == gType) {
			reqFollowerListData(false, 0);
		} else if (G_TYPE_FOLLOWER_RANKING_LIST == gType) {
			reqRankingListData();
		} else if (G_TYPE_OWNER_OBJ_LIST == gType) {
			reqOwnerListData(false, 0);
		} else if (G_TYPE_TOP_FOLLOWER_LIST == gType) {
			reqTopFollowerListData(false, 0);
		} else if (G_TYPE_OBJ_VISITOR == gType) {
			reqVisitorAtObjData(false, 0);
		} else if (G_TYPE_FOLLOWING_OBJ_LIST == gType) {
			reqFollowingObjListData(false, 0);
		} else if (G_TYPE_FRIENDS == gType) {
			reqFriendsData(false, 0);
		} else if (G_TYPE_MADE_BY_ME_LIST == gType) {
			reqMadeByMeListData(false, 0);
		} else if (G_TYPE_ME_FOLLOWING_USER_LIST == gType) {
			reqMyFollowingUserData(false, 0);
		} else if (G_TYPE_ME_FOLLOWER_USER_LIST == gType) {
			reqMyFollowerUserData(false, 0);
		} else if (G_TYPE_BLOCK_USER_LIST == gType) {
			reqBlockUserListData(false, 0);
		} else if (G_TYPE_USER_VISITOR == gType) {
			reqToUserVisitorListData(false, 0);
		}
	}

	// ----------------------------------------------------------------------
	// --------------------------------- Data Source Setting ------------------
	// ----------------------------------------------------------------------

	// 1. Visitor(방문자)
	private void initVisitorAtObjData(int realCount) {
		// realCount is the count shown in the title. The rows themselves stay empty until the
		// group is expanded.
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_visitor), realCount, G_TYPE_OBJ_VISITOR));
		addChildrenList();
	}

	/**
	 * Each request first records its group type and more flag for the listener, then creates a
	 * fresh parser. Object-side requests like this one are answered with GetObjRelationObj
	 * messages.
	 */
	private void reqVisitorAtObjData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_OBJ_VISITOR;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqObjectRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 3, mRelationParser);
		showIndicator();
	}
	
	// 2. Owner User(오너)
	private void setOwnerData(ObjectBriefInfo owner) {

		// The owner group shows no count (-1) and holds a single icon row. It pushes its own
		// offset because it does not use addChildrenList.
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_owner), -1, G_TYPE_OWNER_USER));
		mOffsets.add(0);

		ArrayList<RelationListItem> child = new ArrayList<RelationListItem>();
		child.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_ICON, R.drawable.i_ranking_crown,
				owner.mId, 0, owner.mImage, null, owner.getVisualName(), null, true, true, owner.getDefaultImageIndex(), 0));
		mChildren.add(child);
	}
	
	// 3. FavoriteUser(좋아하는 오브젝트리스트)
	private void setFavoriteListData(ArrayList<ObjectBriefInfo> visits) {
		
		// A null or empty list adds no group at all, so no title, child or offset entry is
		// created.
		if (visits == null || visits.size() <= 0)
			return;
		
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_favorite_list), visits.size(),
				G_TYPE_FAVORITE_LIST));
		mOffsets.add(0);

		ArrayList<RelationListItem> child = new ArrayList<RelationListItem>();
		boolean isOdd = false;
		int size = visits.size();
		// Items are paired into two-entry rows. For example, 5 items give size 4, pairs (0,1) and
		// (2,3), and then a lone row for item 4 whose second id is 0 and whose second image and
		// name are null.
		if (size % 2 != 0) {
			size--;
			isOdd = true;
		}
		for (int i = 0; i < size; i += 2) {
			child.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_TWIN, 0, visits.get(i).mId, visits
					.get(i + 1).mId, visits.get(i).mImage, visits.get(i + 1).mImage, visits.get(i).getVisualName(), visits
					.get(i + 1).getVisualName(), false, false, visits.get(i).getDefaultImageIndex(), visits.get(i + 1)
					.getDefaultImageIndex()));
		}
		if (isOdd) {
			child.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_TWIN, 0, visits.get(size).mId, 0,
					visits.get(size).mImage, null, visits.get(size).getVisualName(), null, false, false, visits.get(size)
							.getDefaultImageIndex(), 0));
		}
		mChildren.add(child);
	}
	
	// 3. (SIMPLE USERS)
	private void setSimpleUserListData(ArrayList<ObjectBriefInfo> users) {
		if (users == null || users.size() <= 0)
			return;
		
		// Reuses the favorite-list title string with no count shown. Unlike the favorite group,
		// both slots of every row are marked as users.
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_favorite_list), -1,
				G_TYPE_SIMPLE_USERS));
		mOffsets.add(0);

		ArrayList<RelationListItem> child = new ArrayList<RelationListItem>();
		boolean isOdd = false;
		int size = users.size();
		if (size % 2 != 0) {
			size--;
			isOdd = true;
		}
		for (int i = 0; i < size; i += 2) {
			child.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_TWIN, 0, users.get(i).mId, users
					.get(i + 1).mId, users.get(i).mImage, users.get(i + 1).mImage, users.get(i).getVisualName(), users
					.get(i + 1).getVisualName(), true, true, users.get(i).getDefaultImageIndex(), users.get(i + 1)
					.getDefaultImageIndex()));
		}
		if (isOdd) {
			child.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_TWIN, 0, users.get(size).mId, 0,
					users.get(size).mImage, null, users.get(size).getVisualName(), null, true, true, users.get(size)
							.getDefaultImageIndex(), 0));
		}
		mChildren.add(child);
	}

	// ----------------------------------------------------------------------
	// --------------------------------- User Type Setting --------------------
	// ---------------------------------------------------------------------- 
	private boolean isMyBizObject(int id) {
		return UserInfo.getInstance().isItMe(id);
	}

	// 0. Owner List(오너)
	private void initOwnerListData(int realCount) {
		// Groups from here on are user-side. Their requests go through reqUserRelationObjectList
		// and are answered with GetUserRelationObj messages.
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_owner_list), realCount, G_TYPE_OWNER_OBJ_LIST));
		addChildrenList();
	}

	private void reqOwnerListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_OWNER_OBJ_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
        // The constant before the parser selects which relation list is requested. Each group
        // passes its own value.
        NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
        		REQ_ITEM_COUNT, 10, mRelationParser);
		showIndicator();
	}

	// 1. Made(내가만든)
	private void initMadeByMeListData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_created_me), realCount, G_TYPE_MADE_BY_ME_LIST));
		addChildrenList();
	}

	private void reqMadeByMeListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_MADE_BY_ME_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 12, mRelationParser);
		showIndicator();
	}
	
	// 2. Friends(친구)
	private void initFriendsData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_friends), realCount, G_TYPE_FRIENDS));
		addChildrenList();
	}

	private void reqFriendsData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_FRIENDS;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 4, mRelationParser);
		showIndicator();
	}
	
	// 3. MyFollowingUser(내가 팔로잉하는 유저)
	private void initMyFollowingUserData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_follower_friends), realCount,
				G_TYPE_ME_FOLLOWING_USER_LIST));
		addChildrenList();
	}

	private void reqMyFollowingUserData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_ME_FOLLOWING_USER_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 5, mRelationParser);
		showIndicator();
	}
	
	// 4. MyFollowerUser(나를 팔로잉 하는 유저)
	private void initMyFollowerUserData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_following_friends), realCount,
				G_TYPE_ME_FOLLOWER_USER_LIST));
		addChildrenList();
	}

	private void reqMyFollowerUserData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_ME_FOLLOWER_USER_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 6, mRelationParser);
		showIndicator();
	}
	
	// 5. Block User
	private void initBlockUserListData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_block_users), realCount, G_TYPE_BLOCK_USER_LIST));
		addChildrenList();
	}

	private void reqBlockUserListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_BLOCK_USER_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 9, mRelationParser);
		showIndicator();
	}
	
	// 6. Visitor(User)
	private void initToUserVisitorListData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_visitor), realCount, G_TYPE_USER_VISITOR));
		addChildrenList();
	}

	private void reqToUserVisitorListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_USER_VISITOR;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 3, mRelationParser);
		showIndicator();
	}
	
	// 7. Following(팔로잉)
	private void initFollowingObjListData(int realCount) {
		// The following group gets a "my" title for the current user and a plain title for other
		// users. Any other type adds no group.
		if (TYPE_ME_OBJECT == mType) {
			mTitles.add(new RelationListTitle(getString(R.string.relation_title_my_following), realCount,
					G_TYPE_FOLLOWING_OBJ_LIST));
			addChildrenList();
		} else if (TYPE_USER_OBJECT == mType) {
			mTitles.add(new RelationListTitle(getString(R.string.relation_title_following), realCount,
					G_TYPE_FOLLOWING_OBJ_LIST));
			addChildrenList();
		}

	}

	private void reqFollowingObjListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_FOLLOWING_OBJ_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 7, mRelationParser);
		showIndicator();
	}
	
	// 8. TopFollower(TOP FOLLOWER)
	private void initTopFollowerListData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_top_follower_list), realCount,
				G_TYPE_TOP_FOLLOWER_LIST));
		addChildrenList();
	}

	private void reqTopFollowerListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_TOP_FOLLOWER_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqUserRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 8, mRelationParser);
		showIndicator();
	}

	// ----------------------------------------------------------------------
	// --------------------------------- Object Setting -----------------------
	// ---------------------------------------------------------------------- 

	private BaseListParser<RankUserInfo> mRankingParser;

	private void initRankingListData() {
		// The ranking group shows no count (-1) and is never paged.
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_follower_ranking), -1, G_TYPE_FOLLOWER_RANKING_LIST));
		addChildrenList();
	}

	private void reqRankingListData() {
		mReqGgroupType = G_TYPE_FOLLOWER_RANKING_LIST;
		mReqMoreData = false;

		// Ranking always asks for the first 10 entries and clears the more flag. Its response is
		// parsed by its own parser, not mRelationParser.
		mRankingParser = new BaseListParser<RankUserInfo>("master_rank", RankUserInfo.class);
		NetworkManager.getInstance().reqGetMasterRank(mNetworkListener, mObjInfo.mId, 0, 10, mRankingParser);
		showIndicator();
	}

	/**
	 * Appends one icon row per ranked user, with the icon id stepping up by one per row. For three
	 * users, the first row gets the base id and the third gets the base id plus 2.
	 */
	private void setRankingListData(ArrayList<RelationListItem> toSrc, ArrayList<RankUserInfo> fromSrc, int groupIndex) {
		int i = 0;
		for (RankUserInfo rankInfo : fromSrc) {
			// rank badge drawables are consecutive resource ids starting at the first rank
			toSrc.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_ICON, 2130838100 + i,
					rankInfo.mId, 0, rankInfo.mImage, null, rankInfo.getVisualName(), null, true, true, rankInfo.getDefaultImageIndex(), 0));
			i++;
		}

		// The adapter is notified before the group is expanded so it opens with the new rows.
		// Because the list is no longer empty, the expand listener will not fetch it again.
		mAdapter.notifyDataSetChanged();
		mListView.expandGroup(groupIndex);
	}

	private void initFollowerListData(int realCount) {
		mTitles.add(new RelationListTitle(getString(R.string.relation_title_follower), realCount, G_TYPE_OBJ_FOLLOWER_USER_LIST));
		addChildrenList();
	}

	private void reqFollowerListData(boolean isMore, int offset) {
		mReqGgroupType = G_TYPE_OBJ_FOLLOWER_USER_LIST;
		mReqMoreData = isMore;
		mRelationParser = new RelationObjectListParser();
		NetworkManager.getInstance().reqObjectRelationObjectList(mNetworkListener, mObjInfo.mId, offset,
				REQ_ITEM_COUNT, 1, mRelationParser);
		showIndicator();
	}

	// ----------------------------------------------------------------------
	// --------------------------------- DataList Setting ---------------------
	// ---------------------------------------------------------------------- 

	private void setItemList(ArrayList<RelationListItem> toSrc, ArrayList<ObjectBriefInfo> fromSrc, int itemType, int groupIndex,
			boolean isMoreData, boolean showMoreBtn, boolean isUser) {

		// A first load replaces all rows. A more load drops the last row first, which is the more
		// row added by the previous page, since a more request can only come from clicking it. For
		// example, a 40-item page gave 20 twin rows plus the more row (21 rows). The next page
		// removes that row before adding its own pairs.
		if (isMoreData == false) {
			toSrc.clear();
		} else {
			toSrc.remove(toSrc.size() - 1);
		}

		if (RelationListExpandableListAdpaater.CHILD_TYPE_TWIN == itemType) {
			boolean isOdd = false;
			int size = fromSrc.size();
			// Odd counts are handled as in setFavoriteListData. The lone trailing entry fills only
			// the first slot, and its second-slot user flag is false.
			if (size % 2 != 0) {
				size--;
				isOdd = true;
			}

			for (int i = 0; i < size; i += 2) {
				toSrc.add(new RelationListItem(itemType, 0, fromSrc.get(i).mId, fromSrc.get(i + 1).mId, fromSrc.get(i).mImage,
						fromSrc.get(i + 1).mImage, fromSrc.get(i).getVisualName(), fromSrc.get(i + 1).getVisualName(), isUser,
						isUser, fromSrc.get(i).getDefaultImageIndex(), fromSrc.get(i+1).getDefaultImageIndex()));
			}
			if (isOdd) {
				toSrc.add(new RelationListItem(itemType, 0, fromSrc.get(size).mId, 0, fromSrc.get(size).mImage, null,
						fromSrc.get(size).getVisualName(), null, isUser, false, fromSrc.get(size).getDefaultImageIndex(), 0));
			}
		} else if (RelationListExpandableListAdpaater.CHILD_TYPE_ICON != itemType) {

		}

		// The more row always goes last so that the next appended page can remove it.
		if (showMoreBtn) {
			toSrc.add(new RelationListItem(RelationListExpandableListAdpaater.CHILD_TYPE_MORE, 0, 0, 0, null, null, null, null,
					false, false, 0, 0));
		}

		mAdapter.notifyDataSetChanged();
	}

	private void addChildrenList() {
		// A new group starts with offset 0 and an empty child list. The empty list is what makes
		// the expand listener fetch it.
		mOffsets.add(0);
		ArrayList<RelationListItem> child = new ArrayList<RelationListItem>();
		mChildren.add(child);
	}

	/**
	 * Linear search that returns the first title whose groupType matches, or -1 when none matches
	 * or the type is G_TYPE_NONE.
	 */
	private int getChildrenIndexFromGType(int gType) {
		int index = -1;

		if (G_TYPE_NONE == gType) {
			index = -1;
		} else {
			if (mTitles != null && mTitles.size() > 0) {
				int i = 0;
				for (RelationListTitle t : mTitles) {
					if (t.groupType == gType) {
						index = i;
						break;
					}

					i++;
				}
			}
		}

		return index;
	}

	private int getChildrenGTypeFromIndex(int index) {
		int gType = G_TYPE_NONE;
		// A position at or beyond the title count yields G_TYPE_NONE, which reqDataToServer
		// ignores.
		if (mTitles != null && mTitles.size() > index) {
			gType = mTitles.get(index).groupType;
		}

		return gType;
	}

	// ----------------------------------------------------------------------
	// --------------------------------- Extras Setting -----------------------
	// ----------------------------------------------------------------------

	private OnGroupExpandListener mGruopExpandListener = new OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Fetches only when the expanded group has no rows yet. A loaded group is not
			// refetched when reopened, while a group whose response added nothing stays empty and
			// is requested again on the next expansion.
			if (mChildren != null && mChildren.size() > groupPosition && mChildren.get(groupPosition).size() == 0) {
				reqDataToServer(groupPosition);
			}
		}
	};

	private ListItemClickListener mAdapterListener = new ListItemClickListener() {

		@Override
		public void onItemClick(int objId, boolean isUser) {
			if (isUser) {
				startUserObjectInfoActivity(objId);
			} else {
				startNormalObjectInfoActivity(objId);
			}
		}

		@Override
		public void onMoreBtnClick(int groupType) {
			reqMoreDataToServer(groupType);
		}

	};

	/**
	 * One child row. Icon rows use iconResId and the first slot. Twin rows use both slots, with a
	 * lone trailing entry leaving objId2 at 0 and objImgUrl2 and objName2 null. More rows carry
	 * only their child type.
	 */
	public class RelationListItem {

		public int childType;
		public int iconResId;
		public int objId;
		public String objImgUrl;
		public String objName;
		public int defaultImgType;
		public int objId2;
		public String objImgUrl2;
		public String objName2;
		public int defaultImgType2;
		public boolean isUser;
		public boolean isUser2;

		public RelationListItem(int type, int iconResId, int objId, int objId2, String imgUrl, String imgUrl2, String name,
				String name2, boolean isUser, boolean isUser2, int defImgType, int defImgType2) {
			this.childType = type;
			this.iconResId = iconResId;
			this.objId = objId;
			this.objImgUrl = imgUrl;
			this.objName = name;
			this.defaultImgType = defImgType;
			this.objId2 = objId2;
			this.objImgUrl2 = imgUrl2;
			this.objName2 = name2;
			this.defaultImgType2 = defImgType2;
			this.isUser = isUser;
			this.isUser2 = isUser2;
		}

	}

	/**
	 * A group header. A realCount of -1 is passed for groups with no count. The two-argument
	 * constructor leaves groupType at G_TYPE_NONE, and a title built that way is never matched by
	 * getChildrenIndexFromGType.
	 */
	public class RelationListTitle {

		public String title;
		public int realCount;
		public int groupType = G_TYPE_NONE;

		public RelationListTitle(String title, int count) {
			this.title = title;
			this.realCount = count;
		}

		public RelationListTitle(String title, int count, int groupType) {
			this.title = title;
			this.realCount = count;
			this.groupType = groupType;
		}

	}

	// ----------------------------------------------------------------------
	// --------------------------------- Network Listener ---------------------
	// ----------------------------------------------------------------------

	private RelationObjectListParser mRelationParser;

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {

		@Override
		public void onProgress(DataParser parser, int progress) {
		}

		@Override
		public void onNetworkEvent(String message, int userData, DataParser Parser) {
			if ("GetUserRelationObjSuccess".equals(message)) {
				// Only user-side group types are accepted for this message. The group is located
				// by the type recorded when the request was sent.
				if (G_TYPE_OWNER_OBJ_LIST == mReqGgroupType || G_TYPE_FOLLOWING_OBJ_LIST == mReqGgroupType
						|| G_TYPE_TOP_FOLLOWER_LIST == mReqGgroupType || G_TYPE_MADE_BY_ME_LIST == mReqGgroupType
						|| G_TYPE_FRIENDS == mReqGgroupType || G_TYPE_MADE_BY_ME_LIST == mReqGgroupType
						|| G_TYPE_ME_FOLLOWING_USER_LIST == mReqGgroupType || G_TYPE_ME_FOLLOWER_USER_LIST == mReqGgroupType
						|| G_TYPE_BLOCK_USER_LIST == mReqGgroupType || G_TYPE_USER_VISITOR == mReqGgroupType) {
					int index = getChildrenIndexFromGType(mReqGgroupType);

					if (index > -1) {
						int offset = mOffsets.get(index);
						// Offset example: a stored offset of 40 plus a full page of 40 items
						// becomes 80. The more row is shown because 40 > 39. A page of 25 items
						// adds 25 and shows no more row.
						offset += mRelationParser.mList.size();
						// Removing and then re-adding at the same index replaces the value in
						// place, keeping mOffsets aligned with the titles.
						mOffsets.remove(index);
						mOffsets.add(index, offset);

						boolean showMoreBtn = false;
						if (mRelationParser.mList.size() > (REQ_ITEM_COUNT - 1)) {
							showMoreBtn = true;
						}

						boolean isUser = false;
						// These groups list people, so their rows open user pages when clicked.
						if (G_TYPE_FRIENDS == mReqGgroupType || G_TYPE_ME_FOLLOWING_USER_LIST == mReqGgroupType
								|| G_TYPE_ME_FOLLOWER_USER_LIST == mReqGgroupType || G_TYPE_BLOCK_USER_LIST == mReqGgroupType
								|| G_TYPE_USER_VISITOR == mReqGgroupType) {
							isUser = true;
						}
						setItemList(mChildren.get(index), mRelationParser.mList,
								RelationListExpandableListAdpaater.CHILD_TYPE_TWIN, index, mReqMoreData, showMoreBtn, isUser);
					}
				}

				// The indicator is hidden on success even when the pending group type did not
				// match.
				hideIndicator();
			} else if ("GetUserRelationObjFail".equals(message)) {
				hideIndicator();
			} else if ("GetObjRelationObjSuccess".equals(message)) {
				if (G_TYPE_OBJ_VISITOR == mReqGgroupType || G_TYPE_OBJ_FOLLOWER_USER_LIST == mReqGgroupType) {
					int index = getChildrenIndexFromGType(mReqGgroupType);

					if (index > -1) {
						int offset = mOffsets.get(index);
						offset += mRelationParser.mList.size();
						mOffsets.remove(index);
						mOffsets.add(index, offset);

						boolean showMoreBtn = false;
						if (mRelationParser.mList.size() > (REQ_ITEM_COUNT - 1)) {
							showMoreBtn = true;
						}

						boolean isUser = false;
						// Object followers are people. Object visitors keep isUser false and open
						// object pages.
						if (G_TYPE_OBJ_FOLLOWER_USER_LIST == mReqGgroupType) {
							isUser = true;
						}
						setItemList(mChildren.get(index), mRelationParser.mList,
								RelationListExpandableListAdpaater.CHILD_TYPE_TWIN, index, mReqMoreData, showMoreBtn, isUser);
					}
				}

				hideIndicator();
			} else if ("GetObjRelationObjFail".equals(message)) {
				hideIndicator();
			}

			// Ranking results fill their group only when the pending type is still the ranking
			// group and the parsed list is non-empty.
			if (message == "GetMasterRankSuccess") {
				hideIndicator();

				if (G_TYPE_FOLLOWER_RANKING_LIST == mReqGgroupType) {
					int index = getChildrenIndexFromGType(mReqGgroupType);

					if (mRankingParser.mList != null && mRankingParser.mList.size() > 0) {
						setRankingListData(mChildren.get(index), mRankingParser.mList, index);
					}
				}
			} else if (message == "GetMasterRankFail") {
				hideIndicator();

				// A failed ranking request shows a long toast in addition to hiding the indicator.
				ToastManager.getInstance().show(R.string.master_rank_network_error, Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * Opens the object info screen with the "object" type and the clicked id.
	 */
	private void startNormalObjectInfoActivity(int objId) {
		Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
		intent.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "object");
		intent.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, objId);
		startActivity(intent);
	}

	private void startUserObjectInfoActivity(int userId) {
		// One's own entry offers the "me" page instead.
		if (UserInfo.getInstance().isItMe(userId)) {
			showMoveMePageDialog();
		} else {
			// Other users open the same info screen with the "user" type.
			Intent intent = new Intent(getApplicationContext(), ObjectInfoActivity.class);
			intent.putExtra(ObjectInfoActivity.EXTRA_OBJ_TYPE, "user");
			intent.putExtra(ObjectInfoActivity.EXTRA_OBJ_ID, userId);
			startActivity(intent);
		}
	}
}
