/*
 * Runs one chat conversation between the signed-in user and one partner. It is opened with a room
 * id or a partner user, loads stored messages from the local database, then asks the server for
 * the whole room or only for messages newer than the latest one held. Two list managers are kept:
 * mOriginalListManager holds only server and database messages and drives later fetches and the
 * arrival sound, while mListManager is what the adapter draws, including PendingTalkMessage rows
 * that are still sending or have failed. A send goes through mNetworkListener: text is posted at
 * once, while an attached picture is uploaded first and its URL then posted. Each success swaps
 * the temporary id for the server id and triggers another fetch; dialogs cover picture choice,
 * exit, image saving and retry or delete of failed messages.
 */
package com.obrara.ovjet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.camera.CameraReflect;
import com.obrara.ovjet.data.ListUpdateManager;
import com.obrara.ovjet.data.ObjectBriefInfo;
import com.obrara.ovjet.data.PendingTalkMessage;
import com.obrara.ovjet.data.TalkMessage;
import com.obrara.ovjet.data.TalkRoom;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.database.DBAdapter;
import com.obrara.ovjet.imagedownloader.ImageDownloadManager;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.ImageUploadParser;
import com.obrara.ovjet.parser.TalkToParser;
import com.obrara.ovjet.parser.TalksListParser;
import com.obrara.ovjet.sound.SoundManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.DateUtil;
import com.obrara.ovjet.util.DensityUtil;
import com.obrara.ovjet.util.FileUtils;
import com.obrara.ovjet.util.bitmap.BitmapUtils;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.DownloadImageView;
import com.obrara.ovjet.widget.FrameImageView;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.KeyboardNotiLinearLayout;
import com.obrara.ovjet.widget.SlideAddrBar;
import com.obrara.ovjet.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shares its state across listener fields, so callbacks, dialogs and the adapter all read and
 * change the same lists, maps and flags on the UI thread, apart from the database insert in
 * DBInsertTask.
 */
public class TalkActivity extends BaseActivity {
    private static final String TAG = TalkActivity.class.getSimpleName();
    /**
     * Used both as the input length cap and as the start of the remaining-characters counter, so
     * typing 40 characters shows 110.
     */
    private static final int MAX_MSG_TEXT_LENGTH = 150;

    /**
     * Request code shared by the album, crop and camera screens; onActivityResult treats every one
     * of them the same way, as a picture to attach.
     */
    private static final int ACTIVITY_CAMERA = 1;

    /**
     * Dialog ids for showDialog; each handler calls removeDialog after use, so onCreateDialog
     * builds the dialog again next time, which DIALOG_IMAGE needs because its buttons depend on
     * mImageFile.
     */
    private static final int DIALOG_IMAGE = 1;
    private static final int DIALOG_EXIT = 2;
    private static final int DIALOG_IMAGE_SAVE = 3;
    private static final int DIALOG_FAIL_MSG = 4;

    public static final String EXTRA_ROOM_ID = "RoomId";
    public static final String EXTRA_USER = "User";
    public static final String EXTRA_DELETED = "ExtraDeleted";
    public static final String EXTRA_NEW_TALK = "ExtraNewTalk";

    /**
     * Null until a room is known; filled from the extra, from a database lookup by partner id, or
     * from the room id the server returns after the first successful send.
     */
    private String mRoomId;
    /**
     * The partner's user id; it stays 0 when no partner is known, and the address bar button then
     * does nothing.
     */
    private int mToId;
  
    /**
     * Replaced by a new parser on every list request; its lists are cleared at the end of each
     * success callback.
     */
    private TalksListParser mTalkParser;
    /**
     * Position of the failed row that was tapped, read back by the DIALOG_FAIL_MSG buttons to find
     * the message to retry or delete.
     */
    private int mTargetIndex;
    /**
     * Path of a picture attached but not yet sent; send moves it into the pending message, and the
     * delete option clears it.
     */
    private String mImageFile;
    /**
     * Small thumbnail shown on the camera button; on send it is handed to mUploadImage under the
     * message's temporary id.
     */
    private Bitmap mImage;
    /**
     * Image URL the save dialog will download, set by a long press on an image row.
     */
    private String mImageUrl;

    /**
     * Maps user id to profile, used by the adapter for names and by reportTalk to find the
     * partner; rebuilt from the server member list when the room row is created.
     */
    private HashMap<Integer, ObjectBriefInfo> mUserMap = new HashMap<Integer, ObjectBriefInfo>();
    /**
     * Rows the adapter draws, in order; pending messages live only here, keyed by their temporary
     * or server id.
     */
    private ListUpdateManager<TalkMessage> mListManager = new ListUpdateManager<TalkMessage>();
    /**
     * Server and database messages only; when it is empty a full fetch is made, otherwise the last
     * entry's mTime is the starting point of the since-request.
     */
    private ListUpdateManager<TalkMessage> mOriginalListManager = new ListUpdateManager<TalkMessage>();
    /**
     * Thumbnails keyed by pending message id, so a message still uploading can show its picture
     * before any URL exists.
     */
    private HashMap<String, Bitmap> mUploadImage = new HashMap<String, Bitmap>();
    /**
     * Set when a room id is known but no local TalkRoom row exists; the next successful fetch
     * stores the room with its server members and clears it.
     */
    private boolean mNeedCreateRoom = false;
    /**
     * True while the first full fetch is outstanding; it routes that result's database insert to
     * DBInsertTask instead of the UI thread.
     */
    private boolean mFirst = false;
    /**
     * Read from EXTRA_NEW_TALK and echoed back in the result when the user leaves with the back
     * key and nothing is pending.
     */
    private boolean mNewTalk = false; // 새로 생성된 Talk에서 왔는지 여부를 판단

    private ListView mListView;
    private TalksAdapter mAdapter;
    private ImageView mCameraBtn;
    private DownloadImageView mImageView;
    private PopupWindow mImageWindow;
    /**
     * Shows the partner's name and icon, with the partner id as its tag; the header's right button
     * swaps it with mAddrTwoLayBar.
     */
    private SlideAddrBar mAddBar;
    /**
     * Holds the cancel and report buttons, visible only while mNowAdd is false.
     */
    private ViewGroup mAddrTwoLayBar;
    /**
     * Anchor view for the full-screen image popup.
     */
    private View mMainView;

    /**
     * Handles the report and exit buttons, the send button and the camera button, chosen by view
     * id or identity.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.accuse) {
            	reportTalk();
            } else if (v.getId() == R.id.cancel) {
            	// Cancel here asks the server to leave the room rather than just closing the
            	// screen; success deletes the local room and finishes.
            	reqExitTalk();
            } else if (v.getId() == R.id.SendBtn) {
                EditText t = (EditText)findViewById(R.id.MsgInput);
                String t2 = t.getText().toString();
                // Matches text made only of line breaks, so "\n\n" is dropped without sending,
                // while "" does not match and falls through to the check that allows an image-only
                // message.
                Pattern pattern = Pattern.compile("^[\n]+$");
                Matcher idMatcher = pattern.matcher(t2);

                if (!idMatcher.find()) {
                    // An empty text box still sends when a picture is attached, giving a message
                    // with no text.
                    if (t.getText().length() != 0 || mImageFile != null) {
                        PendingTalkMessage ori = new PendingTalkMessage();
                        // The random UUID is a temporary key for the shown list and mUploadImage
                        // until TalkToSuccess replaces it with the server id.
                        ori.mId = UUID.randomUUID().toString();
                        ori.mFrom = "Android";
                        ori.mMessage = t.getText().toString();
                        ori.mIsSending = true;
                        ori.mTalkerId = UserInfo.getInstance().getUserId();
                        ori.mTargetUserId = mToId;
                        ori.mDate = new Date();
                        // Stored in whole seconds, so 12345 ms becomes 12; fetches ask for
                        // messages since this unit of time.
                        ori.mTime = ori.mDate.getTime() / 1000;
                        if (mImageFile != null) {
                            ori.mLocalImageFile = mImageFile;
                            // Cleared so the next send does not attach the same picture again.
                            mImageFile = null;
                        }
                        TalkToParser p = new TalkToParser();
                        // The parser carries the pending message so the success or fail callback
                        // can update that exact object.
                        p.mOriginalMsg = ori;

                        // 매시지 큐에 넣고
                        mListManager.addData(ori, false);

                        if (ori.mLocalImageFile == null) {   // 이미지 파일이 없을때만
                            // 요청
                            NetworkManager.getInstance().reqTalkTo(mNetworkListener, mToId,
                                    t.getText().toString(), null, "Android", p);
                        } else {
                            // 이미지 업로드 우선 (이미지가 있는경우)
                            mUploadImage.put(ori.mId, mImage);
                            mImage = null;

                            ImageUploadParser imageParser = new ImageUploadParser();
                            // The key lets upload progress, success and failure find this pending
                            // message again.
                            imageParser.mKey = ori.mId;
                            NetworkManager.getInstance().reqUploadImage(mNetworkListener,
                                    ori.mLocalImageFile, imageParser);
                            mCameraBtn.setImageResource(R.drawable.i_icon_msg_camera);
                        }

                        // 입력창 비움
                        t.setText("");

                        // 새로운 매시지가 들어왔으므로 리스트 갱신
                        updateList();

                        // Delayed by 100 ms so the list has laid out the new row before jumping to
                        // the last position.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mListManager.getSize() - 1);
                            }
                        }, 100);
                    }
                }
            } else if (v == mCameraBtn) {
            	showDialog(DIALOG_IMAGE);
            }
        }
    };
    
    /**
     * Receives results of both the full list request and the since-request; both succeed and fail
     * by state string.
     */
    private NetworkEventListener mNetworkTalksListener = new NetworkEventListener() {
        @Override
        public void onNetworkEvent(String state, int error, DataParser parser) {
            if (state == "GetTalksSuccess" || state == "GetTalkSinceSuccess") {
                // Creates the local room row from the server's member list when onCreate found
                // none, and rebuilds mUserMap from the same list.
                if (mNeedCreateRoom) {
                    // 대화방 정보 DB에 넣기
                    TalkRoom room = new TalkRoom();
                    room.mMembers.addAll(mTalkParser.mUserList);
                    room.mId = mRoomId;

                    //유저 정보 업데이트
                    mUserMap.clear();
                    for (ObjectBriefInfo u : mTalkParser.mUserList) {
                        mUserMap.put(u.mId, u);
                    }

                    DBAdapter.getInstance().insertTalkRoom(room);
                    mNeedCreateRoom = false;
                }

                ArrayList<ObjectBriefInfo> userList = mTalkParser.mUserList;
                // The first member who is not the signed-in user becomes the partner, updating the
                // header, its tag and mToId.
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).mId != UserInfo.getInstance().getUserId()) {
                        // Header 갱신 TalkRoom의 Member중 자신이 아닌 사람으로 갱신
                        String toMessage = getResources().getString(R.string.talk_room_to_message);
                        mAddBar.setText(String.format(toMessage, userList.get(i).getVisualName()));
                        mAddBar.setIcon(userList.get(i).mImage, userList.get(i).getDefaultImageIndex());
                        mAddBar.setTag(userList.get(i).mId);
                        mToId = userList.get(i).mId;
                        break;
                    }
                }
                
                // 메시지 리스트에 새로 들어온 메시지 추가
                int size = mTalkParser.mList.size() - 1;

                // Saved to compare after merging, so the sound plays only when something new
                // reached the original list.
                int preCount = mOriginalListManager.getSize();

                // 중복 매시지 검사를 위해서 원본 매니저 갱신
                // 기존에 있던 매시지는 건너뜀
                for (int i = size; i >= 0; i--) {
                    TalkMessage msg = mTalkParser.mList.get(i);

                    TalkMessage msg2 = null;
                    // Only since-results are checked against held ids, because they may repeat
                    // messages already received.
                    if (state == "GetTalkSinceSuccess") { // 이미 받은 메시지가 함께 올 수 있으므로 확인
                    	msg2 = mOriginalListManager.getData(msg.mId);
                    }
                    if (msg2 == null) {
                        mOriginalListManager.addData(msg, false);
                    }

                    TalkMessage msg21 = mListManager.getData(msg.mId);

                    // 중복 매시지가 아니면 보기용 매시지 매니저에 추가, 대체
                    if (msg21 == null || msg21 instanceof PendingTalkMessage) {
                        mListManager.addData(msg, false);
                    }
                }

                // 받은 메시지를 DB에 저장
                if (mFirst == false) {
                    // Since-results are stored on this thread; only the first full fetch is stored
                    // by DBInsertTask, whose completion hides the indicator shown by
                    // reqRecentMessage.
                    insertDB(mTalkParser.mList);
                } else {
                    // 첫 요청 결과는 백그라운드에서 저장
                    ArrayList<TalkMessage> list = new ArrayList<TalkMessage>();
                    // Copied because the parser's list is cleared at the end of this callback
                    // while the task may still be running.
                    list.addAll(mTalkParser.mList);
                    new DBInsertTask().execute(list);
                }
                int postCount = mOriginalListManager.getSize(); // 새 메시지가 추가된 경우에만 알림음

                // For example, a since-result holding only three messages already received leaves
                // the count unchanged, so no sound plays.
                if (postCount != preCount) {
                	SoundManager.getInstance().play(R.raw.conversation);
                }

                // Cleared so every later result takes the synchronous database path.
                mFirst = false;

                // Redraws and jumps to the newest row only when the response held messages.
                if (mTalkParser.mList.size() != 0) {
                    updateList();
                	mListView.setSelection(mListManager.getSize() - 1);
                }

                // 파서는 계속 재사용되니까 꼭 제거
                mTalkParser.mList.clear();
                mTalkParser.mUserList.clear();
            } else if (state == "GetTalksFail" || state == "GetTalkSinceFail") {
                // A failed fetch only hides the indicator; the list stays as it was until the next
                // fetch.
                hideIndicator();
            }
        }

        @Override
        public void onProgress(DataParser parser, int progress) {
        }
    };
    
    /**
     * Handles sending, image upload and leaving the room; each send is a PendingTalkMessage
     * carried in the parser.
     */
    private NetworkEventListener mNetworkListener = new NetworkEventListener() {
        @Override
        public void onNetworkEvent(String state, int error, DataParser parser) {
            if (state == "TalkToSuccess") {
                TalkToParser p = (TalkToParser)parser;
                // 큐에 있던 매시지의 ID만 변경
                int index = mListManager.getIndex(p.mOriginalMsg.mId);
                if (index != -1) { // remove 가능한 msg
                    mListManager.removeData(p.mOriginalMsg.mId);

                    // The same object keeps mIsSending true, so it still shows a spinner until the
                    // next fetch brings the server copy and replaces it.
                    p.mOriginalMsg.mId = p.mMsg.mId;
                    p.mOriginalMsg.mDate = p.mMsg.mDate;

                    // ID를 변경을 하였으니 다시 넣어준다.
                    mListManager.addData(p.mOriginalMsg, index);
                }

                updateList();
                
                // First message to a new partner: the server assigns the room, which is stored
                // with the self and partner entries seeded in onCreate.
                if (mRoomId == null) {
                    TalkRoom room = new TalkRoom();
                    room.mMembers.addAll(mUserMap.values());
                    room.mId = p.mRoomId;
                    DBAdapter.getInstance().insertTalkRoom(room);

                    mRoomId = p.mRoomId;
                    mTalkParser = new TalksListParser(mRoomId);
                }

                // Fetches again so the server copy of the sent message and any replies arrive.
                reqRecentMessage();
            } else if (state == "TalkToFail") {
                TalkToParser p = (TalkToParser)parser;
                // Marking it not sending makes the adapter show the fail icon and lets a tap open
                // the retry dialog.
                p.mOriginalMsg.mIsSending = false;

                updateList();

                // Only a server error of 500 also gets the not-a-friend toast; other failures show
                // just the fail icon.
                if (NetworkManager.getInstance().getError() == 500) { // 권한없음
                    ToastManager.getInstance().show(R.string.talk_room_not_friend, Toast.LENGTH_LONG);
                }
            } else if (state == "ImageUploadSuccess") {
                // Message전송 요청
                // 이미지 업로드를 성공
                ImageUploadParser p = (ImageUploadParser)parser;
                String id = p.mKey;

                // The upload key is the pending message's temporary id, so this finds the row
                // created on send or retry.
                PendingTalkMessage pmsg = (PendingTalkMessage)mListManager.getData(id);
                pmsg.mImage = p.mImageUrl;
                // The local file is deleted once uploaded; with mLocalImageFile null a later retry
                // skips upload and posts the stored URL.
                FileUtils.deleteFile(pmsg.mLocalImageFile);
                pmsg.mLocalImageFile = null;

                TalkToParser p2 = new TalkToParser();
                p2.mOriginalMsg = pmsg;

                NetworkManager.getInstance().reqTalkTo(mNetworkListener, mToId, pmsg.mMessage,
                        pmsg.mImage, "Android", p2);
            } else if (state == "ImageUploadFail") {
                // 이미지 업로드 실패
                ImageUploadParser p = (ImageUploadParser)parser;
                String id = p.mKey;

                PendingTalkMessage pmsg = (PendingTalkMessage)mListManager.getData(id);
                // The local file is kept, so a retry from the fail dialog uploads it again.
                pmsg.mIsSending = false;

                updateList();
            } else if (state == "ExitTalkSuccess") {
                hideIndicator();
                // 삭제 성공
                ToastManager.getInstance().show(R.string.talk_room_delete, Toast.LENGTH_SHORT);

                // Room삭제를 요청한 곳으로 반환
                DBAdapter.getInstance().removeTalkRoom(mRoomId);

                Intent intent = new Intent();
                intent.putExtra(EXTRA_DELETED, mRoomId);
                setResult(Activity.RESULT_OK, intent);

                finish();
            } else if (state == "ExitTalkFail") {
                hideIndicator();
                // 삭제 실패
                ToastManager.getInstance().show(R.string.talk_room_delete_fail, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onProgress(DataParser parser, int progress) {
            // Stores the percent on the pending message; the row shows it the next time the
            // adapter redraws, since no refresh is requested here.
            ImageUploadParser p = (ImageUploadParser)parser;
            String id = p.mKey;

            PendingTalkMessage pmsg = (PendingTalkMessage)mListManager.getData(id);
            if (pmsg != null) {
                pmsg.mUploadProgress = progress;
            }
        }
    };

    /**
     * True while the address bar is shown; the header's right button flips it and swaps the two
     * bars.
     */
    boolean mNowAdd = true;
    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onRightButtonClick(HeaderView view) {
            mNowAdd = !mNowAdd;
            SmartLog.getInstance().w("tag", "mNowAdd" + mNowAdd);

            if (mNowAdd) {
                view.setRightBtnImage(R.drawable.plus_icon_a);
                mAddBar.setVisibility(View.VISIBLE);
                mAddrTwoLayBar.setVisibility(View.GONE);
            } else {
                view.setRightBtnImage(R.drawable.i_cmt_cancel_btn);
                mAddBar.setVisibility(View.GONE);
                mAddrTwoLayBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLeftButtonClick(HeaderView view) {
            // Leaving with any pending row asks for confirmation first.
            if (hasPendingMsg()) {
                showDialog(DIALOG_EXIT);
            } else {
                finish();
            }
        }
    };

    private KeyboardNotiLinearLayout.ColorKeyboardNotiLinearLayoutListener mKeyboardNotiListener = new KeyboardNotiLinearLayout.ColorKeyboardNotiLinearLayoutListener() {
        @Override
        public void onShrink() { // 키보드 나타났을때
            // Waits 100 ms so the list has shrunk above the keyboard before jumping to the newest
            // row.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListManager.getSize() != 0) {
                    //최신 메시지가 바로 보일수 있도록 selection setting
                    mListView.setSelection(mListManager.getSize() - 1);
                    }
                }
            }, 100);
        }
    };

    private View.OnLongClickListener mImageLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A list shorter than 300 dp is taken as squeezed by the keyboard, so the first tap
            // only hides the keyboard; at a density of 2 that limit is 600 pixels.
            if (mListView.getHeight() < DensityUtil.densityToPixel(getResources(), 300)) { // 키보드로 리스트가 줄어든 상태면 키보드부터 내림
                ViewUtil.hideSoftkeyboard(TalkActivity.this, findViewById(R.id.MsgInput));
            } else {
                // The tag holds the image URL set by the adapter; an empty tag means no image and
                // the long press is not consumed.
                String imageUrl = (String)v.getTag();
                mImageUrl = imageUrl;

                if (imageUrl == null || imageUrl.length() == 0) {
                    return false;
                }

                showDialog(DIALOG_IMAGE_SAVE);
            }

            return true;
        }
    };
    
    private View.OnClickListener mImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imageUrl = (String)v.getTag();

            if (imageUrl == null || imageUrl.length() == 0) {
                return;
            }

            mImageView.setImageUrl(imageUrl, 3);
            mImageWindow.showAtLocation(mMainView, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Receives the download started by saveImage and reports the result with a toast after hiding
     * the indicator.
     */
    private ImageDownloadManager.ImageDownloadManagerListener mImageListener = new ImageDownloadManager.ImageDownloadManagerListener() {
        @Override
        public void onImageDownloadComplete(String state, ImageDownloadManager.ImageInfo info) {
            hideIndicator();
            if (state == "IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE") {

                // 사진 폴더에 저장
                String savedFile = FileUtils.saveFileToPictureFolder(info.localPath);
                if (savedFile == null) {
                    ToastManager.getInstance().show(R.string.talk_room_image_save_fail, Toast.LENGTH_SHORT);
                } else {
                    ToastManager.getInstance().show(R.string.talk_room_image_save, Toast.LENGTH_SHORT);
                }
            } else {
                ToastManager.getInstance().show(R.string.talk_room_image_save_fail, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The screen needs either a room id or a partner user; with neither it finishes before any
        // layout is set.
        Intent intent = getIntent();
        mRoomId = intent.getStringExtra(EXTRA_ROOM_ID);
        mNewTalk = intent.getBooleanExtra(EXTRA_NEW_TALK, false);
        ObjectBriefInfo user = intent.getParcelableExtra(EXTRA_USER);

        if (mRoomId == null && user == null) {
            finish();
        } else {
            setContentView(R.layout.talk_activity_layout);
            
            if (user != null) {
                mToId = user.mId;
                // Looks up an existing room for this partner; when none exists, mUserMap is seeded
                // with the partner and self so the first successful send can store the new room.
                mRoomId = DBAdapter.getInstance().getTalkRoomId(mToId);
                if (mRoomId == null) {
                    mUserMap.put(user.mId, user);
                    
                    ObjectBriefInfo myInfo = new ObjectBriefInfo();
                    myInfo.mId = UserInfo.getInstance().getUserId();
                    myInfo.mName = UserInfo.getInstance().getVisualName();
                    mUserMap.put(myInfo.mId, myInfo);
                }
            }
            
            if (mRoomId != null) {
                // For a stored room every member goes into mUserMap and each member other than
                // self is written to mToId, so the last such member wins.
                TalkRoom room = DBAdapter.getInstance().getTalkRoom(mRoomId);
                if (room != null) {
                    for (ObjectBriefInfo info : room.mMembers) {
                        if (info.mId != UserInfo.getInstance().getUserId()) {
                            mToId = info.mId;
                        }
                        mUserMap.put(info.mId, info);
                    }
                } else {
                    // A room id without a local row means the first successful fetch must create
                    // it.
                    mNeedCreateRoom = true;
                }
            }
            mListManager.setCheckDuplicate(true);
            mOriginalListManager.setCheckDuplicate(true);

            // Widgets come first because loading messages sets the list's selection and redraws
            // the adapter.
            initWidget();
            
            initTalkList();

            // 새로 생성된 Talk는 SlideAddrBar의 정보를 넣어줄것
            if (user != null) {
                // Header 갱신 대화 상대로 갱신
                String toMessage = getResources().getString(R.string.talk_room_to_message);
                mAddBar.setText(String.format(toMessage, user.getVisualName()));
                mAddBar.setIcon(user.mImage, user.getDefaultImageIndex());
                mAddBar.setTag(user.mId);
            }
        }
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the visible period of this screen to analytics, paired with activityStop in
        // onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
	private void initWidget() {
	    mCameraBtn = (ImageView)findViewById(R.id.CameraBtn);
	    mMainView = findViewById(R.id.MainView);

		((HeaderView)findViewById(R.id.Header)).setOnButtonListener(mHeaderListener);

		mAddBar = (SlideAddrBar)findViewById(R.id.AddrBar);
        // Opens the partner's profile, doing nothing while mToId is still 0.
        mAddBar.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SmartLog.getInstance().w("TAG", "TALK userId " + mToId);

                if (mToId != 0) {
                    Intent intent = new Intent(TalkActivity.this, ObjectInfoActivity.class);
                    intent.putExtra("ExtraObjType", "user");
                    intent.putExtra("ExtraObjId", mToId);
                    startActivity(intent);
                }
            }
        });
        
        mAddrTwoLayBar = (ViewGroup)findViewById(R.id.AddrTwoLayBar);
        ((ViewGroup)mAddrTwoLayBar.findViewById(R.id.cancel)).setOnClickListener(mButtonListener);//cancel
        ((ViewGroup)mAddrTwoLayBar.findViewById(R.id.accuse)).setOnClickListener(mButtonListener);//신고
		
		// The same MainView is also the keyboard-aware layout that calls onShrink.
		KeyboardNotiLinearLayout notiLayout = (KeyboardNotiLinearLayout)findViewById(R.id.MainView);
		notiLayout.setListener(mKeyboardNotiListener);

		FrameLayout frame = (FrameLayout)findViewById(R.id.ListFrame);

        // Inflated with attachToRoot false and then added by hand to the frame.
        mListView = (ListView)LayoutInflater.from(this).inflate(R.layout.message_list_layout, frame, false);
        mListView.setBackgroundDrawable(null);
        frame.addView(mListView);

        mAdapter = new TalksAdapter();
        mListView.setAdapter(mAdapter);     
		  
	    mCameraBtn.setOnClickListener(mButtonListener);

		findViewById(R.id.SendBtn).setOnClickListener(mButtonListener);

		mImageView = new DownloadImageView(this);
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(params);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The popup covers the whole display, with a tap on the image closing it.
		mImageWindow = new PopupWindow(mImageView, dm.widthPixels, dm.heightPixels);
		mImageWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 팝업이 닫히면 표시 중이던 이미지 해제
                mImageView.setImageBitmap(null);
            }
		});
		mImageWindow.setFocusable(true);
		mImageWindow.setTouchable(true);
		mImageWindow.setOutsideTouchable(true);
		mImageWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Semi-transparent black backdrop: alpha A0 is 160 out of 255.
		mImageWindow.setBackgroundDrawable(new ColorDrawable(0xA0000000));
		mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageWindow.dismiss();
            }
        });
		
		((TextView)findViewById(R.id.TextCount)).setText(String.valueOf(MAX_MSG_TEXT_LENGTH));
		
		EditText t = (EditText)findViewById(R.id.MsgInput);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewUtil.getMessageFontSize());
		
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(MAX_MSG_TEXT_LENGTH);  // 최대 입력 글자 수 제한
		// The filter blocks input past the cap, and the watcher below shows how many characters
		// remain.
		t.setFilters(filters);
		t.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView)findViewById(R.id.TextCount)).setText(String.valueOf(MAX_MSG_TEXT_LENGTH - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
		});
	}
 
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds dialogs on demand for showDialog; callers remove them after use so each is
		// rebuilt with current state.
		Dialog dialog = null;
		
		switch(id)
		{
		case DIALOG_IMAGE:  //앨범 또는카메라 다이얼로그 
			{
				ArrayList<String> list = new ArrayList<String>();
				list.add(getString(R.string.common_album));
				list.add(getString(R.string.common_camera));
				// The delete option appears only when a picture is attached, making it index 2.
				if (mImageFile != null) {
					list.add(getString(R.string.common_delete));
				}
				dialog = new CustomAlertDialogBuilder(this,DIALOG_IMAGE)
                            .setTitle(R.string.common_image)
                            .setButtonArray(list,
                                new CustomAlertDialogBuilder.ButtonClickListener() {
									@Override
									public void onClickButton(Dialog d, int index) {
										removeDialog(DIALOG_IMAGE);
										
										// Index 0 opens the album picker through
										// CropPictureActivity, 1 opens the camera, and 2 removes
										// the attachment.
										if(index == 0) {
											//select at list
											Intent intent = new Intent(TalkActivity.this, CropPictureActivity.class);
				                        	startActivityForResult(intent, ACTIVITY_CAMERA);

				                        } else if(index == 1) {
				                        	// CameraActivity is used only when CameraReflect
				                        	// reports display orientation support; otherwise the
				                        	// crop screen is opened with ExtraFrom set.
				                        	if (CameraReflect.supportDisplayOrientation() == true) {
					                        	Intent intent = new Intent(TalkActivity.this, CameraActivity.class);
					                        	startActivityForResult(intent, ACTIVITY_CAMERA);
				                        	} else {
				                        		Intent intent = new Intent(TalkActivity.this, CropPictureActivity.class);
	                                            intent.putExtra("ExtraFrom", 2);
	                                            startActivityForResult(intent, ACTIVITY_CAMERA);
				                        	}
				                        } else if(index == 2) {// 첨부 이미지 삭제
				                        	// Restores the camera icon and frees the thumbnail
				                        	// bitmap before dropping it.
				                        	mCameraBtn.setImageResource(R.drawable.i_icon_msg_camera);
				                    		mCameraBtn.setScaleType(ImageView.ScaleType.FIT_XY);
				                    		mImageFile = null;
				                    		if (mImage != null) {
				                    			mImage.recycle();
				                    		}
				                    		mImage = null;
				                        }
									}
                                })
                            .setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        removeDialog(DIALOG_IMAGE);
                                    }
                                })
				            .create();
			}
			return dialog;
		case DIALOG_EXIT:
			dialog = new CustomAlertDialogBuilder(this,DIALOG_EXIT)
                            .setTitle(R.string.common_notice)
                            .setMessage(R.string.talk_room_exit)
                            .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeDialog(DIALOG_EXIT);
                                        // Confirming leaves the screen while pending messages are
                                        // still unsent.
                                        finish();
                                    }
                                })
                            .setNegativeButton(R.string.common_cancel,
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         removeDialog(DIALOG_EXIT);
                                     }
                                })
                             .create();
			return dialog;
		case DIALOG_IMAGE_SAVE:
			{
			    ArrayList<String> list = new ArrayList<String>();
			    list.add(getString(R.string.common_save));
				dialog = new CustomAlertDialogBuilder(this,DIALOG_IMAGE_SAVE)
                             .setTitle(R.string.common_save)
                             .setButtonArray(list,
                                 new CustomAlertDialogBuilder.ButtonClickListener() {
									@Override
                                    public void onClickButton(Dialog d, int index) {
										if (index == 0) {
										    saveImage();
										}
										removeDialog(DIALOG_IMAGE_SAVE);
                                    }
                                })
                             .setNegativeButton(R.string.common_cancel,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          removeDialog(DIALOG_IMAGE_SAVE);
                                      }
                                })
                                 .create();
			}
			return dialog;
		case DIALOG_FAIL_MSG:
			{
			    ArrayList<String> list = new ArrayList<String>();
                list.add(getString(R.string.common_retry));
                list.add(getString(R.string.common_delete));
				dialog = new CustomAlertDialogBuilder(this,DIALOG_FAIL_MSG)
                                .setButtonArray(list,
                                    new CustomAlertDialogBuilder.ButtonClickListener() {
                                        @Override
                                        public void onClickButton(Dialog d, int index) {
                                            // The message is found by the position saved when its
                                            // row was tapped.
                                            TalkMessage msg = mListManager.getData(mTargetIndex);

                                            if (index == 0) {
                                                reSendMsg(msg);
                                            } else {
                                                removeMsg(msg);
                                            }
                                            removeDialog(DIALOG_FAIL_MSG);
                                        }
                                    })
                                .setNegativeButton(R.string.common_cancel,
                                     new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                             removeDialog(DIALOG_FAIL_MSG);
                                         }
                                    })
                                .create();
			}
			return dialog;
		default:
			// Unknown ids are left to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result from the picture screens attaches an image; other results pass
		// straight to the base class.
		if (requestCode == ACTIVITY_CAMERA && resultCode ==RESULT_OK && resultCode ==Activity.RESULT_OK)
		{ // 카메라
			if (data != null)
			{
				SmartLog.getInstance().i(TAG, data.getData().getPath());
				String fileName = null;
				// A content URI is turned into a file path through the MediaStore data column;
				// when the query gives no cursor, the URI's own path is used.
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				
				if (cursor != null)
				{
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// A missing column gives -1 and an empty cursor fails moveToFirst, both
					// leaving fileName null and logging a failure.
					if (idx >= 0 && cursor.moveToFirst())
					{
						fileName = cursor.getString(idx);
					}
					cursor.close();
				}
				else
				{
					fileName = data.getData().getPath();
				}
				
				if (fileName != null)
				{
					mImageFile = fileName;
					
					// The thumbnail is decoded at 60 dp square, for example 90 pixels at a density
					// of 1.5.
					int size = DensityUtil.densityToPixel(getResources(), 60);					
					mImage = BitmapUtils.decodingImage(fileName, size, size, false);
					mCameraBtn.setImageBitmap(mImage);
					mCameraBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else
				{
					SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
				}
			}
			else
			{
				SmartLog.getInstance().e(TAG, getResources().getString(R.string.tagin_image_fail));
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	/**
	 * Retries a failed pending message: text or an already uploaded picture is posted at once,
	 * while a picture still on disk is uploaded again first.
	 */
	private void reSendMsg(TalkMessage msg) {
	    // 재전송
	    PendingTalkMessage pmsg = (PendingTalkMessage)msg;
	    
        // A. 텍스트만 있던경우는 바로 요청
        // B. 이미지가 있는경우는 업로드 이후 요청
	    if (!pmsg.mIsSending) {
	        pmsg.mIsSending = true;

	        updateList();

	        // A null local file means either text only or an upload that already succeeded, in
	        // which case mImage holds the URL to post.
	        if (pmsg.mLocalImageFile == null) {
	            TalkToParser p = new TalkToParser();
	            p.mOriginalMsg = pmsg;

	            NetworkManager.getInstance().reqTalkTo(
	                    mNetworkListener, mToId, pmsg.mMessage, pmsg.mImage, "Android", p);
	        } else {
	            // 이미지 업로드부터 다시 진행
	            ImageUploadParser imageParser = new ImageUploadParser();
	            imageParser.mKey = pmsg.mId;

	            NetworkManager.getInstance().reqUploadImage(mNetworkListener,
	                    pmsg.mLocalImageFile, imageParser);
	        }
	    }
	}
	
	/**
	 * Removes the row from the shown list only; the original list and the database are left
	 * unchanged.
	 */
	private void removeMsg(TalkMessage msg) {
	    mListManager.removeData(msg.mId);
	    updateList();
	}
	
	private void saveImage() {
	    String state = Environment.getExternalStorageState();
        // Saving needs mounted external storage; otherwise a toast explains why nothing happens.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 외부 스토리지 쓰기 가능
            if (mImageUrl != null && mImageUrl.length() != 0) {
                ImageDownloadManager.ImageInfo info = new ImageDownloadManager.ImageInfo();
                info.imageURL = mImageUrl;
                info.imageSize = 0; // 원본
                info.caching = false;
                info.deleteAfterDecoding = false;
                info.decoding = false;
                info.listener = mImageListener;
                // The indicator shown next is hidden in mImageListener when the download ends.
                ImageDownloadManager.getInstance().ReqDownload(info);
                
                showIndicator();
            }
        } else {
            ToastManager.getInstance().show(R.string.talk_room_image_save_fail_no_sd, Toast.LENGTH_SHORT);
        }
	}
	
	private void reqExitTalk() {
		showIndicator();
    	
    	// Success and failure arrive in mNetworkListener as ExitTalkSuccess and ExitTalkFail.
    	NetworkManager.getInstance().reqExitTalk(mNetworkListener, mRoomId, null);
	}
	
	//대화 상대 신고하기
	private void reportTalk() {
		// Reports the partner only when they are in mUserMap; otherwise the button does nothing.
		ObjectBriefInfo info = mUserMap.get(mToId);
    	if (info != null) 
    	{
    		Intent intent = new Intent(this,ObjectReportActivity.class);
			intent.putExtra("ExtraTarget", info);
			intent.putExtra("ExtraType", 2);
			startActivity(intent);
		}
	}

	/**
	 * Shows stored messages first, then asks the server for the current ones.
	 */
	private void initTalkList() {
	    loadPrevMsg();

	    if (mListManager.getSize() != 0) {
            // watch the last message
            mListView.setSelection(mListManager.getSize() - 1);
        }

	    reqRecentMessage();
	}

	private void reqRecentMessage() {
	    // Any list request still running for this listener is cancelled, so only the latest fetch
	    // delivers results.
	    NetworkManager.getInstance().cancelRequest(mNetworkTalksListener);
	    // Skipped while no room id exists yet or the screen is closing.
	    if (mRoomId != null && !isFinishing() ) {
	        mTalkParser = new TalksListParser(mRoomId);
	        
	        // With nothing held, the whole room is fetched behind an indicator; otherwise, for
	        // example, a newest mTime of 1000 asks only for messages since 1000.
	        if (mOriginalListManager.getSize() == 0) {
	            NetworkManager.getInstance().reqTalks(mNetworkTalksListener, mRoomId, mTalkParser);
                mFirst = true;
                showIndicator();
	        } else {
	            // 가장 최근 메시지 정보
	            TalkMessage last = mOriginalListManager.getData(mOriginalListManager.getSize() - 1);
                NetworkManager.getInstance().reqTalkSince(mNetworkTalksListener, mRoomId, last.mTime, mTalkParser);
	        }
	    }
	}
	
	@Override
	protected void onNotification(Intent intent) {
	    boolean handled = false;
	    
	    String type = intent.getStringExtra("ExtraNotiType");
	    
	    // A talk notification for this room triggers a fetch here; any other notification goes to
	    // the base class.
	    if (type.equals("talk")) { // 대화
	        if (mRoomId != null) {
	            String id = intent.getStringExtra("ExtraTalkRoom");
	            if (mRoomId.equals(id)) {
	                // 새 톡 요청                
	                reqRecentMessage();
	                handled = true;
	            }
	        }
	    }
	    
	    if (handled == false) {
	        super.onNotification(intent);
	    }
	}
	
	// 로컬에 있는 메시지 불러옴
	private void loadPrevMsg() {
	    if (mRoomId != null) {
	        int count = mOriginalListManager.getSize();
	        // Passes the count already held along with 20 to the database query; the result is
	        // walked from its last entry down to the first.
	        ArrayList<TalkMessage> list = DBAdapter.getInstance().getTalks(mRoomId, 20, count);
	        
	        int size = list.size() - 1;
	        for (int i = size; i >= 0; i--) {
	            TalkMessage msg = list.get(i);
	            mOriginalListManager.addData(msg, true);
	            mListManager.addData(msg, true);
	        }

	        updateList();
	        if (list.size() != 0) {
	            // watch the last message
	            mListView.setSelection(list.size() - 1);
	        }
	    }
	}
	
	// 보내지 못한 메시지 Loading
	private void loadPendingMsg() {
        // Loads unsent messages stored for the current partner and appends them to the shown list
        // only.
        ArrayList<PendingTalkMessage> list = DBAdapter.getInstance().getPendingTalks(mToId);
        ArrayList<TalkMessage> mlist = new ArrayList<TalkMessage>();
        mlist.addAll(list);
        mListManager.addDataList(mlist, false);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
    
    @Override
    protected void onDestroy() {
        // Cancelled so no list, send, upload or download callback reaches the activity after it is gone.
        NetworkManager.getInstance().cancelRequest(mNetworkListener);
        NetworkManager.getInstance().cancelRequest(mNetworkTalksListener);
        ImageDownloadManager.getInstance().cancelDownload(mImageListener);
        
        super.onDestroy();
    }
    
    /**
     * Stores the first full fetch off the UI thread; the list is copied by the caller so clearing
     * the parser does not affect it.
     */
    private class DBInsertTask extends AsyncTask<ArrayList<TalkMessage>, Integer, Void> {

        @Override
        protected Void doInBackground(ArrayList<TalkMessage>... params) {
            ArrayList<TalkMessage> list = params[0];

            insertDB(list);

            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // The indicator is hidden only while the screen is still open.
            if (!isFinishing()) {
                hideIndicator();
            }
        }
    }
    
    /**
     * Writes messages one by one, from the last entry to the first.
     */
    private void insertDB(ArrayList<TalkMessage> list) {
        int size = list.size() - 1;
        for (int i = size; i >= 0; i--) {
            TalkMessage msg = list.get(i);
            DBAdapter.getInstance().insertTalkMsg(msg);
        }
    }

    private void updateList() {
        // Only redraws; every caller that wants to scroll sets the selection itself.
        mAdapter.notifyDataSetChanged();
        // 리스트 선택 위치는 여기서 변경하지 않음
    }
	
	@Override
	public void onBackPressed() {
	    // With pending rows the exit dialog decides; a screen opened for a new talk returns
	    // EXTRA_NEW_TALK so the caller knows to refresh.
	    if (hasPendingMsg()) {
	        showDialog(DIALOG_EXIT);
	    } else if ( mNewTalk ){
            Intent intent = new Intent();
            intent.putExtra(EXTRA_NEW_TALK, true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
	}
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		 SmartLog.getInstance().i(TAG, "fdsklfjadfasdjf" );
		super.onWindowAttributesChanged(params);
	}
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
       SmartLog.getInstance().i(TAG, "fdsklfjadfasdjf312321" );
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Returns true as soon as any row is a pending message; for rows [server, pending, server] it
	 * stops at the middle one.
	 */
	private boolean hasPendingMsg() {
	    boolean ret = false;

        // Server messages fetched later can be appended after pending ones, so every index of the
        // shown list is scanned.
        for (int i = mListManager.getSize() - 1; i >= 0; i --) {
	        TalkMessage msg = mListManager.getData(i);
	        if (msg instanceof PendingTalkMessage) {
	            ret = true;
	            break;
	        }
	    }
	    
        return ret;
	}

	/**
	 * Draws each row of mListManager in a left bubble for the partner or a right bubble for self,
	 * with sending state and images for pending rows.
	 */
	private class TalksAdapter extends BaseAdapter {

	    /**
	     * Caches a row's views so a recycled row is filled without searching the layout again.
	     */
	    private class ViewHolder {//listItem 의 엘리먼트
		    View left, right; 
		    TextView content, time, content2, time2;
		    FrameImageView image, image2;
		    ProgressBar progress;
		    ImageView failIcon;
		    
		    TextView name, name2;
		    int index; //자신이 어느position인지 즉 몇번째 뷰인지 아이템 뷰에 태깅
	    };
	    
	    private LayoutInflater mInflater;
	    
	    public TalksAdapter() {
	        mInflater = LayoutInflater.from(TalkActivity.this);
	    }
	    
		@Override
		public int getCount() {
			// The row count always follows the shown list, so every change to it must be followed
			// by updateList.
			return mListManager.getSize();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;
		    
		    
		    // A new row is inflated once with its click listeners and holder; recycled rows reuse
		    // both.
		    if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.talk_item_layout, parent, false);
		        holder = new ViewHolder();
		        holder.left = convertView.findViewById(R.id.Left);
		        holder.right = convertView.findViewById(R.id.Right);

		        holder.content = (TextView)convertView.findViewById(R.id.Content);
		        holder.time = (TextView)convertView.findViewById(R.id.Time);
		        holder.content2 = (TextView)convertView.findViewById(R.id.Content2);
		        holder.time2 = (TextView)convertView.findViewById(R.id.Time2);

		        holder.image = (FrameImageView)convertView.findViewById(R.id.Image);
		        holder.image2 = (FrameImageView)convertView.findViewById(R.id.Image2);

		        holder.progress = (ProgressBar)convertView.findViewById(R.id.Progress);
		        holder.failIcon = (ImageView)convertView.findViewById(R.id.FailIcon);

		        holder.name = (TextView)convertView.findViewById(R.id.Name);
		        holder.name2 = (TextView)convertView.findViewById(R.id.Name2);
		        
		        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewUtil.getMessageFontSize());
		        holder.content2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewUtil.getMessageFontSize());

		        convertView.setOnClickListener(mMsgClick);
		        convertView.setOnLongClickListener(mMsgLongClick);
		        convertView.setTag(holder);
		    } else {
		    	holder = (ViewHolder)convertView.getTag();
		    }
		    
		    TalkMessage msg = mListManager.getData(position);
		    // May be null when the talker is missing from mUserMap, which leaves the name blank on
		    // the left side.
		    ObjectBriefInfo user = mUserMap.get(msg.mTalkerId);      

		    // Anyone other than the signed-in user is drawn on the left; own messages on the
		    // right.
		    if (msg.mTalkerId != UserInfo.getInstance().getUserId()) {

		    	holder.left.setVisibility(View.VISIBLE);// 상대방이 보낸 메시지는 왼쪽 버블
		    	holder.right.setVisibility(View.GONE);
		        if (user != null) {
		            holder.name.setText(user.getVisualName());// 상대방 이름
		        } else {
		            // Cleared because a recycled row could still show a previous name.
		            holder.name.setText("");
		        }
                
		        if (msg.mMessage != null && msg.mMessage.length() != 0) {
                    holder.content.setText(msg.mMessage);

                    holder.content.setVisibility(View.VISIBLE);
		        } else {
		            holder.content.setVisibility(View.GONE);
		        }
		        
		        // 생성 시간 
                holder.time.setText(DateUtil.getDateStringFromNow(getResources(), msg.mDate));//상대 유저 시간 표시
                
		        if (msg.mImage != null && msg.mImage.length() != 0) {
		            holder.image.setImageUrl(msg.mImage);
		            holder.image.setVisibility(View.VISIBLE);
		            // The URL is kept on the image view as its tag.
		            holder.image.setTag(msg.mImage);
		        } else {
		            // A recycled row must not keep the previous message's picture.
		            holder.image.setImageBitmap(null);
		            holder.image.setVisibility(View.GONE);
		        }

		    } else {// 내가 보낸 메시지는 오른쪽 버블
		    	
                holder.left.setVisibility(View.GONE);
                holder.right.setVisibility(View.VISIBLE);
                if (user != null) {     
                    holder.name2.setText(user.getVisualName());//네임태그에 내 자신 이름을
                }

                if (msg.mMessage != null && msg.mMessage.length() != 0) {
                    holder.content2.setText(msg.mMessage);
                    holder.content2.setVisibility(View.VISIBLE);
                } else {
                    holder.content2.setVisibility(View.GONE);
                }                

                holder.time2.setTextColor(0xffb1b1b1);
                
		        if (msg instanceof PendingTalkMessage) {// 전송 중이거나 전송 실패한 메시지
		            PendingTalkMessage pmsg = (PendingTalkMessage)msg;

                    holder.time2.setText(DateUtil.getDateStringFromNow(getResources(), msg.mDate));
                    
		            if (pmsg.mIsSending) {
		                // 전송중일때는 전송중 아이콘
		                holder.progress.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
		            } else {
		                // 전송실패일때는 실패 아이콘
                        holder.progress.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
		            }
                    
		            // A pending row shows a picture when it has either a server URL or a local
		            // file still to upload.
		            if (pmsg.mImage == null && pmsg.mLocalImageFile == null) {
		                holder.image2.setImageBitmap(null);
	                    holder.image2.setVisibility(View.GONE);
	                } else {// mImage, mLocalImageFile 중 하나라도 있을 때

	                    // Picks the cached thumbnail first, then the uploaded URL, and only then
	                    // decodes the local file.
	                    Bitmap image = mUploadImage.get(pmsg.mId);
	                    if (image != null) {
	                        // 이미지 업로드 중에는 서버에 전송한 URL이 없으므로 미리 로딩해둔 이미지를 사용
	                        holder.image2.setImageBitmap(image);
	                    } else if(pmsg.mImage != null) {
	                        // 이미지 업로드 성공 후에는 URL로 이미지 로드
	                        holder.image2.setImageUrl(pmsg.mImage);
	                    } else { //mImage 존재 X && LocalImageFile 이 여기서 null 이 아닐때만
	                        // 로컬 이미지 파일을 디코딩해서 보관
	                        int size = DensityUtil.densityToPixel(getResources(), 60);	                        
	                        Bitmap bitmap = BitmapUtils.decodingImage(pmsg.mLocalImageFile, size, size, false);
	                        if (bitmap != null)
	                        {
	                        	// Cached so later redraws reuse the thumbnail instead of decoding
	                        	// the file again.
	                        	mUploadImage.put(pmsg.mId, bitmap);
	                        }
	                        holder.image2.setImageBitmap(bitmap);
	                    }
	                    
	                    // The image's own progress bar stays until an uploaded URL exists, showing
	                    // the last stored upload percent.
	                    if (pmsg.mImage != null) {
	                        holder.image2.hideProgressBar();
	                        // 이미지 업로드 성공
	                    } else {
	                        holder.image2.showProgressBar();
	                        holder.image2.setProgress(pmsg.mUploadProgress);
	                    }
	                    
	                    holder.image2.setVisibility(View.VISIBLE);
	                }
		        } else {
		            // 생성 시간
                    holder.time2.setText(DateUtil.getDateStringFromNow(getResources(), msg.mDate));
                    // Server messages never show sending state, so every pending-only indicator is
                    // hidden for recycled rows.
                    holder.image2.hideProgressBar();
                    holder.progress.setVisibility(View.GONE);
                    holder.failIcon.setVisibility(View.GONE);
		            
	                if (msg.mImage != null && msg.mImage.length() != 0) {
	                    holder.image2.setImageUrl(msg.mImage);
	                    holder.image2.setVisibility(View.VISIBLE);
	                } else {
	                    holder.image2.setImageBitmap(null);
	                    holder.image2.setVisibility(View.GONE);
	                }
		        }
			}
		    
		    // The position lets the click handlers find this row's message in mListManager.
		    holder.index = position;
		    
			return convertView;
		}
		
		/**
		 * Taps first close a keyboard that has shrunk the list; otherwise a failed pending row
		 * opens the retry dialog and a server row with an image opens it in the popup.
		 */
		private View.OnClickListener mMsgClick = new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ViewHolder holder = (ViewHolder)v.getTag();
                TalkMessage msg = mListManager.getData(holder.index);
                
                if (mListView.getHeight() < DensityUtil.densityToPixel(getResources(), 300)) { // 키보드로 리스트가 줄어든 상태면 키보드부터 내림
                	ViewUtil.hideSoftkeyboard(TalkActivity.this, findViewById(R.id.MsgInput));
                } else {
                    if (msg instanceof PendingTalkMessage) {
                        // 전송실패 한것만 눌러주기 / 전송실패시 재전송
                        if (((PendingTalkMessage)msg).mIsSending == false) {
                            // 재요청 다이얼로그
                            mTargetIndex = holder.index;
                            showDialog(DIALOG_FAIL_MSG);
                        }
                    } else {
                        if (msg.mImage != null && msg.mImage.length() != 0) {//이미지를 누르면
                            mImageView.setImageUrl(msg.mImage, 3);// 원본 이미지 표시
                        	mImageWindow.showAtLocation(mMainView, Gravity.CENTER, 0, 0);// 화면 가운데에 팝업 표시
                        }
                    }
                }
            }
		};
		
		/**
		 * A long press on a row with an image offers to save it; without an image it returns false
		 * so the event is not consumed.
		 */
		private View.OnLongClickListener mMsgLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                boolean ret = true;
                
                ViewHolder holder = (ViewHolder)v.getTag();
                TalkMessage msg = mListManager.getData(holder.index);
                if (mListView.getHeight() < DensityUtil.densityToPixel(getResources(), 300)) { // 키보드로 리스트가 줄어든 상태면 키보드부터 내림
                    ViewUtil.hideSoftkeyboard(TalkActivity.this, findViewById(R.id.MsgInput));
                } else {
                        // The URL is stored in mImageUrl for saveImage to download once the user
                        // picks save.
                        if (msg.mImage != null && msg.mImage.length() != 0) {
                            mImageUrl = msg.mImage;
                            showDialog(DIALOG_IMAGE_SAVE);
                        } else {
                            ret = false;
                        }
                }

                return ret;
            }
        };

	}
}
