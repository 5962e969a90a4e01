package com.obrara.ovjet.slideout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrara.ovjet.Constants;
import com.obrara.ovjet.R;

/**
 * The slide-out menu: a picture of the activity's screen, taken by prepare, covers the window and
 * slides aside, leaving only the given width of it in sight, over the menu (R.id.MenuParentView,
 * brought to the front while open). A tap on the picture or close() slides it back; once it is
 * back, Constants.ACTION_AFTER_SLIDE_MENU_CLOSE is broadcast.
 */
public class MenuSlideoutHelper {
	private static final int DURATION = 250;

	private static Bitmap sCover;
	private static int sWidth;

	private final Activity mActivity;
	private ImageView mCover;
	private View mMenu;
	private int mMenuIndex;
	private int mShift;

	/** Takes the picture of the activity's screen; width: how much of it stays in sight. */
	public static void prepare(Activity activity, int width) {
		View root = activity.findViewById(android.R.id.content);
		sWidth = width;
		sCover = null;
		if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
			sCover = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(sCover));
		}
	}

	public MenuSlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	/** Puts the picture over the window and the menu under it. */
	public void activate() {
		ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
		mShift = Math.max(0, root.getWidth() - sWidth);
		mMenu = mActivity.findViewById(R.id.MenuParentView);
		if (mMenu != null && mMenu.getParent() instanceof ViewGroup) {
			mMenuIndex = ((ViewGroup) mMenu.getParent()).indexOfChild(mMenu);
			mMenu.setVisibility(View.VISIBLE);
			mMenu.bringToFront();
		}
		mCover = new ImageView(mActivity);
		mCover.setScaleType(ImageView.ScaleType.FIT_XY);
		mCover.setImageBitmap(sCover);
		mCover.setClickable(true);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(mCover, new FrameLayout.LayoutParams(root.getWidth() > 0 ? root.getWidth()
				: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void open() {
		if (mCover == null) {
			return;
		}
		slideView(mCover, 0, mShift, new Runnable() {
			public void run() {
				// The picture stays where it slid, so that a tap on the part in sight reaches it.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCover.getLayoutParams();
				lp.leftMargin = mShift;
				mCover.setLayoutParams(lp);
			}
		});
	}

	public void close() {
		if (mCover == null) {
			return;
		}
		final ImageView cover = mCover;
		mCover = null;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cover.getLayoutParams();
		lp.leftMargin = 0;
		cover.setLayoutParams(lp);
		slideView(cover, mShift, 0, new Runnable() {
			public void run() {
				((ViewGroup) cover.getParent()).removeView(cover);
				if (mMenu != null && mMenu.getParent() instanceof ViewGroup) {
					// The menu goes back to its place under the screen.
					ViewGroup parent = (ViewGroup) mMenu.getParent();
					parent.removeView(mMenu);
					parent.addView(mMenu, Math.min(mMenuIndex, parent.getChildCount()));
				}
				mActivity.sendBroadcast(new Intent(Constants.ACTION_AFTER_SLIDE_MENU_CLOSE));
			}
		});
	}

	private static void slideView(View view, int from, int to, final Runnable end) {
		TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setDuration(DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				end.run();
			}
		});
		view.startAnimation(anim);
	}
}
