/*
 * Shows three paged tabs (notice, notification and talk) in a view pager kept in step with a
 * custom tab strip. Tab-strip taps, page swipes and the starting tab from the intent all go
 * through changeTab, which skips repeats through mCurrentTab and then lets changeTabFocus update
 * the header button, log the view and end talk edit mode. Sign-in state is read on every resume:
 * signed-out users get locked tabs and no swiping, and tapping a locked tab opens the login
 * dialog. The new-item badges come from counters in Global and are refreshed on resume and
 * whenever the update broadcast arrives.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.UserInfo;
import com.obrara.ovjet.fragment.BaseFragment;
import com.obrara.ovjet.fragment.NoticeFragment;
import com.obrara.ovjet.fragment.NotificationFragment;
import com.obrara.ovjet.fragment.TalkListFragment;
import com.obrara.ovjet.log.LogManager;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.CustomViewPager;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ObliquenessBgTab;

import java.util.HashMap;

public class NotiMessageActivity extends BaseFragmentActivity {
            
    // ================================================================
    // Constants
    // ================================================================       
    public static final String EXTRA_TAB = "ExtraTab";
    /**
     * Values accepted in the EXTRA_TAB extra, matched in initTabState; an absent or unknown value
     * opens the notice tab.
     */
    public static final String NOTICE_TAB = "notice";
    public static final String PUSH_TAB = "push";
    public static final String TALK_TAB = "talk";
    
    /**
     * Chosen from the "ExtraMainFeedState" extra and used only to pick the header title image; any
     * other value leaves the title image as it is.
     */
    public static final int MAIN_FEED_STATE_PLACE   = 1;
    public static final int MAIN_FEED_STATE_STAR    = 2;
    
    /**
     * Page indices, also used as ViewPager positions and as the 0/1/2 values changeTabFocus tests,
     * so they must stay equal to the adapter order.
     */
    private static final int TAB_NOTICE = 0;
    private static final int TAB_PUSH   = 1;
    private static final int TAB_TALK   = 2;
    
    /**
     * Dialog id handled in onCreateDialog and passed to showDialog and removeDialog.
     */
    private final static int DIALOG_LOGIN = 1;

    // ================================================================
    // Widgets
    // ================================================================  
    private ObliquenessBgTab mTab;
    private CustomViewPager mViewPager;
    
    /**
     * Set by NotiAdapter when the pager creates or restores these fragments, and null until then,
     * so every use checks for null first.
     */
    private TalkListFragment mTalkFragment;
    private NotificationFragment mNotiFragment;
    private HeaderView mHeaderView;

    // ================================================================
    // Member
    // ================================================================ 
    private int mCurrentTab = -1;
    /**
     * Turned on and off by the header right button and always cleared in changeTabFocus, so edit
     * mode never carries over to another tab.
     */
    private boolean mTalkEditMode = false;
    private int mMainFeedState = MAIN_FEED_STATE_PLACE;
    
    // ================================================================
    // Logging
    // ================================================================ 
    private final static String TAG = NotiMessageActivity.class.getSimpleName();
    
    // ================================================================
    // Activity Lifecycle
    // ================================================================ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noti_message_activity_layout);
        
        // The intent must be read before initWidgets because the header title depends on
        // mMainFeedState, and initTabState needs the tab strip that initWidgets finds.
        loadIntentData();
        initWidgets();
        initTabState();
        
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter("com.obrara.ovjet.action.updatenoti");
        registerAppReceiver(mReceiver, filter);
        
    }    
    
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this); 
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Sign-in may have changed while the activity was in the background, so the lock and all
        // three badges are recomputed on every resume.
        checkTabState();
        updateNotiCount();
        updateNoticeCount();
        updateTalkCount();
    }

    // ================================================================
    // Extra Data Upadte
    // ================================================================ 
    private void loadIntentData() {
        final Intent intent = this.getIntent();
        mMainFeedState = intent.getIntExtra("ExtraMainFeedState", MAIN_FEED_STATE_PLACE);
    }
    
    // ================================================================
    // Init Widgets
    // ================================================================ 
    private void initWidgets() {
        mViewPager = (CustomViewPager)findViewById(R.id.PageView);
        mTab = (ObliquenessBgTab)findViewById(R.id.PageViewTab);
        // Maps tab-strip ids to page indices; an id that matches none of the three is ignored.
        mTab.setOnTabChangedListener(new ObliquenessBgTab.TabChangeListener() {
            @Override
            public void onTabChanged(int tabId) {
                if(tabId == ObliquenessBgTab.TAB_FIRST) {
                    changeTab(TAB_NOTICE);
                } else if(tabId == ObliquenessBgTab.TAB_SECOND) {
                    changeTab(TAB_PUSH);
                } else if(tabId == ObliquenessBgTab.TAB_THIRD) {
                    changeTab(TAB_TALK);
                }
            }

            @Override
            public void onClickLockedTab(int tabId) {
                // Only reached for a locked tab, which checkTabState sets while signed out, so the
                // user is offered the login path.
                showDialog(DIALOG_LOGIN);
            }
        });
        
        mHeaderView = (HeaderView)findViewById(R.id.Header);
        // When neither constant matches, setTitleImg is not called.
        if(MAIN_FEED_STATE_PLACE == mMainFeedState) {
            mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_place);
        } else if(MAIN_FEED_STATE_STAR == mMainFeedState) {
            mHeaderView.setTitleImg(R.drawable.d_btn_header_ovjet_in_star);
        }
        mHeaderView.setOnButtonListener(new HeaderView.OnHeaderViewListener() {
            
            @Override
            public void onRightButtonClick(HeaderView view) {
                // Both branches flip the flag and keep the talk fragment and the button's selected
                // state matching it.
                if(mTalkEditMode) {
                    mTalkEditMode = false;
                    if(mTalkFragment != null) {
                        mTalkFragment.setEditModeState(mTalkEditMode);
                    } 
                    
                    View v = mHeaderView.getRightButtonView();
                    if(v != null) {
                        v.setSelected(false);
                    }
                } else {
                    mTalkEditMode = true;                    
                    if(mTalkFragment != null) {
                        mTalkFragment.setEditModeState(mTalkEditMode);
                    }
                    
                    View v = mHeaderView.getRightButtonView();
                    if(v != null) {
                        v.setSelected(true);
                    }
                }
            }
            
            @Override
            public void onLeftButtonClick(HeaderView view) {
                
            }
        });
        
        mHeaderView.setOnTitleClickListener(new HeaderView.OnTitleClickListener() {
            
            @Override
            public void onTitleLongClick(HeaderView view) {
                
            }
            
            @Override
            public void onTitleClick(HeaderView view) {
                // Tapping the title closes the screen, with the exit animation from the overridden
                // finish.
                finish();
            }
        });
        
        mViewPager.setAdapter(new NotiAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(mPageListener);
        
        
    }
    
    private void initTabState() {
        final Intent intent = getIntent();
        // Starts at the notice tab; the extra is honoured only when signed in. For example, a
        // signed-out user with "talk" still gets tab 0.
        int tab = 0;
        String which = intent.getStringExtra(EXTRA_TAB);
        final boolean isSignin = UserInfo.getInstance().isSignin();
        if(isSignin && which != null) {
            if(which.equals(NOTICE_TAB)) {
                tab = TAB_NOTICE;
            } else if(which.equals(PUSH_TAB)) {
                tab = TAB_PUSH;
            } else if(which.equals(TALK_TAB)) {
                tab = TAB_TALK;
            }
        }
        
        final int toTab = tab;
        
        // Posted on the tab view with a 100 ms delay, so the switch runs after onCreate has
        // returned instead of during it.
        mTab.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                changeTab(toTab);
            }
        }, 100);
        
    }   
    
    private void checkTabState() {
        final boolean isSignIn = UserInfo.getInstance().isSignin();
        if(isSignIn) {
            mTab.setLock(false);
            mViewPager.setScrollEnable(true);
        } else {
            // Locking the strip and turning off pager scrolling together keeps a signed-out user
            // on whatever tab is current.
            mTab.setLock(true);
            mViewPager.setScrollEnable(false);
        }
    }
    
    private void updateNotiCount() {
        // Global counters are shared with code that updates them elsewhere; any positive count
        // shows the badge, and zero or below hides it.
        if(Global.mNotiCount > 0) {
            mTab.setSecondNewIcon(true);
        } else {
            mTab.setSecondNewIcon(false);
        }
    }
    
    private void updateNoticeCount() {
        if(Global.mNewNotice) {
            mTab.setFirstNewIcon(true);
        } else {
            mTab.setFirstNewIcon(false);
        }
    }
    
    private void updateTalkCount() {
        if(Global.mTalkCount > 0) {
            mTab.setThirdNewIcon(true);
        } else {
            mTab.setThirdNewIcon(false);
        }
    }
    
    @Override
    protected void onDestroy() {  
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    
    // ================================================================
    // View Pager
    // ================================================================ 
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            // A swipe goes through changeTab as well. When changeTab itself moves the pager,
            // mCurrentTab is already updated, so this call is a no-op and cannot loop.
            changeTab(position);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }
    };
    
    // ================================================================
    // Tab values
    // ================================================================ 
    private void changeTabFocus(int index) {
        // Non-talk tabs pass 0 as the right-button image, and only the talk tab sets the delete
        // image. Each branch also logs an "announce_dp" view event named after the tab.
        if(index == 0) {
            mTab.setTabChange(ObliquenessBgTab.TAB_FIRST);
            mHeaderView.setRightBtnImage(0);
            LogManager.getInstance().addLog((String) null, "announce_dp", "notice", (String) null, (HashMap) null);
        } else if(index == 1) {
            mTab.setTabChange(ObliquenessBgTab.TAB_SECOND);
            // The notification list is reloaded every time its tab gains focus, if the fragment
            // exists yet.
            if(mNotiFragment != null) {
                mNotiFragment.updateList();
            }
            mHeaderView.setRightBtnImage(0);
            LogManager.getInstance().addLog((String) null, "announce_dp", "notification", (String) null, (HashMap) null);
        } else if(index == 2) {
            mTab.setTabChange(ObliquenessBgTab.TAB_THIRD);
            mHeaderView.setRightBtnImage(R.drawable.d_btn_del_talk);
            
            LogManager.getInstance().addLog((String) null, "announce_dp", "message", (String) null, (HashMap) null);
        }
        
        // Any tab change ends talk edit mode and deselects the header button, undoing what the
        // right-button handler set.
        if(mTalkEditMode) {
            mTalkEditMode = false;
            if(mTalkFragment != null) {
                mTalkFragment.setEditModeState(false);
            }
            View v = mHeaderView.getRightButtonView();
            if(v != null) {
                v.setSelected(false);
            }
        }
    }
   
    private void changeTab(int tab) {
        // Guards against repeated work and against re-entry from onPageSelected. Example: tapping
        // the talk tab while on notice sets mCurrentTab to 2, moves the pager without animation
        // and updates the focus once.
        if(mCurrentTab != tab) {
            mCurrentTab = tab;
            mViewPager.setCurrentItem(tab, false);
            
            changeTabFocus(tab);
        }
    }
    
    // ================================================================
    // Adapter
    // ================================================================
    public class NotiAdapter extends FragmentPagerAdapter {
        public NotiAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position exists
            // yet. instantiateItem also records restored instances in the notification and talk
            // fields. Any position other than 0 or 1 yields the talk list.
            BaseFragment fm;
            if(position ==0 ){
                fm = NoticeFragment.newInstance();
            } else if(position == 1) {
                mNotiFragment = NotificationFragment.newInstance();
                fm = mNotiFragment;
            } else {
                mTalkFragment = TalkListFragment.newInstance();
                fm = mTalkFragment;
            }
            
            return fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position, or
            // one from getItem.
            Object item = super.instantiateItem(container, position);
            if(item instanceof NotificationFragment) {
                mNotiFragment = (NotificationFragment)item;
            } else if(item instanceof TalkListFragment) {
                mTalkFragment = (TalkListFragment)item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching TAB_NOTICE, TAB_PUSH and TAB_TALK.
            return 3;
        }
    }
    
    // ================================================================
    // Dialog
    // ================================================================ 
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        
        case DIALOG_LOGIN:
            CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, 1);
            dialog = builder
            .setTitle(R.string.common_notice)
            .setMessage(R.string.dlg_popup_mgs_login)
            .setPositiveButton(R.string.etc_msg_move_to_me, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button broadcasts the move-to-me-page action, closes this
                    // screen and drops the cached dialog. removeDialog makes the next showDialog
                    // build a fresh one through onCreateDialog.
                    sendBrdcstMoveToMePage();
                    finish();
                    removeDialog(DIALOG_LOGIN);
                }
            })
            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel also removes the dialog instead of just dismissing it, so it is
                    // rebuilt on the next locked-tab tap.
                    removeDialog(DIALOG_LOGIN);
                }
            }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
    @Override
    protected void sendBrdcstMoveToMePage() {
        // Sent through the application context as a global broadcast; this activity does not
        // listen for this action itself.
        final Intent i = new Intent("com.obrara.ovjet.action.movetomepage");
        Global.getApplicationContext().sendBroadcast(i);
    }
    
    private void startSignInActivity() {
        final Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.ani_login_push_from_bottom, R.anim.fade_out_ani);
    }
    
    // ================================================================
    // Broadcast Receiver
    // ================================================================ 
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the talk and notification badges refresh on this action; the notice badge
            // updates only in onResume.
            if (action.equals("com.obrara.ovjet.action.updatenoti")) {
                updateTalkCount();
                updateNotiCount();
            } 
        }
    };
    
    // ================================================================
    // Life Cycle
    // ================================================================ 
    @Override
    public void finish() {
        super.finish();
        // Every exit path, including the title tap and the login dialog, goes through here and
        // gets the pop-to-bottom exit animation.
        overridePendingTransition(R.anim.fade_in_ani, R.anim.ani_login_pop_to_bottom);
    }

}
