/*
 * Wraps an ExpandableListView in a RelativeLayout that adds a pull-down bar above the list. The
 * bar is a blank padding view whose height follows the finger, with a message row showing an arrow
 * or a spinner on top of it. A touch listener on the list arms the pull when the list is at its
 * top and feeds a GestureDetector. The detector's onScroll sizes the bar, and the touch listener
 * decides on release whether to start a refresh or collapse the bar. Collapses run as
 * self-reposting UI-thread steps guarded by a shared generation counter, and progress is reported
 * through PullToRefreshListener.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;

public class ExpandablePullToRefreshUtil {

	private static final String TAG = ExpandablePullToRefreshUtil.class.getSimpleName();
	/**
	 * Shared by every instance and read by each dp-to-pixel conversion here, so it must be set
	 * before any view is built, which toPulltoRefreshable does first.
	 */
	private static float scale;
	private static final int REFRESH_IMAGE_ID = R.drawable.progress_spinner;
	private static final int PULL_IMAGE_ID = R.drawable.refresh_arrow;
	/**
	 * In dp: with scale 2 the bar and the refresh threshold are (int)(50*2+0.5) = 100 px.
	 */
	private static final int PULL_MESSAGE_VIEW_HEIGHT = 50;

	/**
	 * The list is added into the new layout as a child, so it must not already have a parent, and
	 * the returned layout is what the caller places in the hierarchy.
	 */
	public static PullToRefreshRelativeLayout toPulltoRefreshable(Context context, ExpandableListView flingView, PullToRefreshListener upperFlingListener) {
		scale = context.getResources().getDisplayMetrics().density;
		FlingGestureListener flingGestureListener = new FlingGestureListener(context, flingView, upperFlingListener);
		PullToRefreshRelativeLayout fligableBaseView = flingGestureListener.getBaseView();
		return fligableBaseView;
	}    

	/**
	 * The message view gets arrowUp = !upper, so the upper bar starts with a flipped arrow; its
	 * height rounds, e.g. scale 1.5 gives (int)75.5 = 75 px.
	 */
	private static PullMessageView createNewPullMessageView(Context context, int flingViewId, String message, boolean upper) {
		PullMessageView flingMessageView = new PullMessageView(context, !upper);
		flingMessageView.setText(message);
		flingMessageView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (PULL_MESSAGE_VIEW_HEIGHT * scale + 0.5f));
		if(upper) layoutParam.addRule(RelativeLayout.ABOVE, flingViewId);
		else layoutParam.addRule(RelativeLayout.BELOW, flingViewId);
		flingMessageView.setLayoutParams(layoutParam);
		return flingMessageView;
	}

	/**
	 * Starts at height 0 so the bar is hidden until a drag grows it.
	 */
	private static View createNewPullPaddingView(Context context, boolean upper) {
		View flingPaddingView = new View(context);
		flingPaddingView.setBackgroundColor(Color.rgb(255, 255, 255));
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
		if(upper) layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flingPaddingView.setLayoutParams(layoutParam);
		return flingPaddingView;
	}

	/**
	 * Each method delegates to the listener set by setFlingGestureListener, which init sets right
	 * after construction.
	 */
	public static class PullToRefreshRelativeLayout extends RelativeLayout {
		private FlingGestureListener flingGesturelistener;

		public PullToRefreshRelativeLayout(Context context) {
			super(context);
		}

		public void setFlingGestureListener(FlingGestureListener listener) {
			this.flingGesturelistener = listener;
		}

		public void releaseRefreshBar() {
			flingGesturelistener.releaseRefreshBar();
		}

		public void doRefresh() {
			flingGesturelistener.doRefresh();
		}

		public void setPullable(boolean able) {
			flingGesturelistener.setPullable(able);
		}

		public boolean isRefreshing() {
			return flingGesturelistener.isRefreshing();
		}

		public void setBGColor(int color) {
			flingGesturelistener.setBGColor(color);
		}

		public void setTextColor(int color) {
			flingGesturelistener.setTextColor(color);
		}
	}

	public static class FlingGestureListener implements OnGestureListener {

		private Context context;
		private PullToRefreshRelativeLayout relativeLayout;
		ExpandableListView flingView;
		PullMessageView upperMessageView;
		View upperPaddingView;
		PullToRefreshListener upperFlingListener;
		boolean pullable = true;
		/**
		 * Raw screen Y from which the pull distance is measured.
		 */
		float touchDownedAbsolutePointY;
		/**
		 * Set once the list is scrolled to its top during a gesture; only then does onScroll
		 * resize the bar.
		 */
		boolean canPlingUpable;
		boolean refreshing;
		/**
		 * Bumped on each touch down and each new collapse; a pending collapse step runs only while
		 * its captured value still matches.
		 */
		int collapseGeneration;

		/**
		 * Both ids are set before init, which places the list BELOW the padding view by its id.
		 */
		public FlingGestureListener(Context context, ExpandableListView flingView, PullToRefreshListener upperFlingListener) {
			this.context = context;
			this.flingView = flingView;

			upperMessageView = createNewPullMessageView(context, flingView.getId(), upperFlingListener.getExcecutingMessage(), true);
			upperMessageView.setId(R.id.tab_message_view_upper);

			upperPaddingView = createNewPullPaddingView(context, true);
			upperPaddingView.setId(R.id.tab_padding_view_upper);

			this.upperFlingListener = upperFlingListener;
			init();
		}

		public void setBGColor(int color) {
			upperMessageView.setBackgroundColor(color);
			upperPaddingView.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			upperMessageView.textView.setTextColor(color);
		}

		public void releaseRefreshBar() {
			// Starting this collapse supersedes any collapse still heading to the bar height.
			startToBeThinAnimation(upperPaddingView, 0);
			upperMessageView.changeImageToArrow();
			// refreshing is cleared at once, while the bar keeps collapsing.
			refreshing = false;
		}

		public void setPullable(boolean able) {
			this.pullable = able;
			// Disabling the pull also collapses the bar and clears refreshing.
			if(!pullable) releaseRefreshBar();
		}

		public boolean isRefreshing(){
			return refreshing;
		}

		/**
		 * Opens the bar to full height at once, without animation, and reports pullByHand false,
		 * unlike a release by hand.
		 */
		public void doRefresh() {
			refreshing = true;
			upperMessageView.changeImageToDoing();
			upperMessageView.setText(upperFlingListener.getExcecutingMessage());
			upperPaddingView.getLayoutParams().height = (int) (PULL_MESSAGE_VIEW_HEIGHT * scale + 0.5f);
			upperPaddingView.requestLayout();
			upperFlingListener.onPullToRefresh(false);
		}

		/**
		 * Child order: padding view, list, then message view, so the message is drawn over the
		 * area the padding view opens above the list.
		 */
		private void init() {
			relativeLayout = new PullToRefreshRelativeLayout(context);
			relativeLayout.setFlingGestureListener(this);
			RelativeLayout.LayoutParams baseLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			baseLayoutParam.addRule(RelativeLayout.BELOW, upperPaddingView.getId());

			relativeLayout.addView(upperPaddingView);
			relativeLayout.addView(flingView, baseLayoutParam);
			relativeLayout.addView(upperMessageView);

			// Callback return values of the detector are ignored below; only its onScroll side
			// effects count.
			final GestureDetector gestureDetector = new GestureDetector(context, this);
			flingView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;
					// With pulling off, the detector sees nothing and the list handles touches
					// normally.
					if(!pullable) return consumed;
					gestureDetector.onTouchEvent(event);
					// While refreshing, the detector still receives events, but arming and release
					// handling are skipped.
					if(refreshing) return consumed;
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						// Bumping the generation freezes any running collapse at its current
						// height.
						collapseGeneration++;
						touchDownedAbsolutePointY = event.getRawY();
						// Arms only when the first row is visible with its top exactly at the
						// list's top.
						if (flingView.getFirstVisiblePosition() == 0 && flingView.getChildAt(0) != null && flingView.getChildAt(0).getTop() == 0) {
							canPlingUpable = true;
							upperMessageView.setText(upperFlingListener.getPullToUpdateMessage());
						}
					}else if( MotionEvent.ACTION_MOVE == event.getAction()){
						if(!canPlingUpable){
							// Until armed, the baseline moves with the finger, so the pull
							// distance counts from the moment the list reaches its top.
							touchDownedAbsolutePointY = event.getRawY();
							if (flingView.getFirstVisiblePosition() == 0 && flingView.getChildAt(0) != null && flingView.getChildAt(0).getTop() >= flingView.getPaddingTop()) {
								canPlingUpable = true;
								upperMessageView.setText(upperFlingListener.getPullToUpdateMessage());
							}
						}
					}else if(MotionEvent.ACTION_UP == event.getAction()) {
						// With scale 2: a bar of 100 px or more starts a refresh and settles back
						// to 100 px; 1 to 99 px collapses to 0 and turns the arrow back.
						if(upperPaddingView.getLayoutParams().height >= (int) (PULL_MESSAGE_VIEW_HEIGHT * scale + 0.5f)) {
							refreshing = true;
							upperMessageView.changeImageToDoing();
							upperMessageView.setText(upperFlingListener.getExcecutingMessage());
							startToBeThinAnimation(upperPaddingView, PULL_MESSAGE_VIEW_HEIGHT);
							upperFlingListener.onPullToRefresh(true);
						}else if(upperPaddingView.getLayoutParams().height > 0){
							startToBeThinAnimation(upperPaddingView, 0);
							upperMessageView.rotateArrowImage(false);
						}
						// Each gesture must re-arm on its next down or move.
						canPlingUpable = false;
						return consumed;
					}
					// Returning true while the bar is open keeps the list's own touch handling,
					// and so its scrolling, from running.
					if(upperPaddingView.getLayoutParams().height > 0) consumed = true;
					return consumed;
				}
			});
		}

		final void startToBeThinAnimation(final View view, final int toHeight) {
			// Target converted from dp, so 50 gives the full bar height and 0 hides it.
			final int toScaledHeight = (int) (toHeight * scale + 0.5f);
			// The height shrinks on the UI thread by 2 px every 5 ms, so collapsing 100 px takes
			// about 250 ms. A newer collapse or touch down stops this one.
			final int generation = ++collapseGeneration;
			view.post(new Runnable() {
				@Override
				public void run() {
					// Another collapse or a touch down started since posting, so this chain stops.
					if(generation != collapseGeneration) return;
					if (view.getLayoutParams().height > toScaledHeight) {
						view.getLayoutParams().height -= 2;
						// A 2 px step can overshoot, e.g. height 1 with target 0 gives -1, clamped
						// to 0.
						if(view.getLayoutParams().height < 0) view.getLayoutParams().height = 0;
						view.requestLayout();
						view.postDelayed(this, 5);
					} else if(upperFlingListener != null) {
						upperFlingListener.onRefreshViewHidden();
					}
				}
			});
		}

		public PullToRefreshRelativeLayout getBaseView() {
			return relativeLayout;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {		
		}

		/**
		 * Toggled on each scroll, so requestLayout runs on every other event; the height set in
		 * between is picked up by the next layout.
		 */
		private boolean reqLayout = false;
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean consumed = false;
			if (canPlingUpable) {
				float currentAbsoluteY = e2.getRawY();
				// With scale 2, a 30 px drag gives (int)(60+0.5) = 60 px of bar and a 100 px drag
				// gives 200, capped at 160 (80 dp).
				float distancePullY = currentAbsoluteY - touchDownedAbsolutePointY;
				if (flingView.getFirstVisiblePosition() == 0 && flingView.getChildAt(0).getTop() >= flingView.getPaddingTop()) {
					if(distancePullY > 0) {
						upperPaddingView.getLayoutParams().height = (int) ((distancePullY * scale) + 0.5f);
						if(upperPaddingView.getLayoutParams().height > 80 * scale) upperPaddingView.getLayoutParams().height = (int) (80 * scale);
						if(reqLayout) upperPaddingView.requestLayout();
						reqLayout = !reqLayout;
						// The arrow flips on raw drag distance passing 50 px; isUp stops the
						// half-turn from restarting on every event.
						if(distancePullY >= PULL_MESSAGE_VIEW_HEIGHT && !upperMessageView.isUp()){
							SmartLog.getInstance().i(TAG, "Refresh is ready.");
							upperMessageView.rotateArrowImage(true);
							upperMessageView.setText(upperFlingListener.getReleaseToUpdateMessage());
						} else if(distancePullY < PULL_MESSAGE_VIEW_HEIGHT && upperMessageView.isUp()) {
							upperMessageView.rotateArrowImage(false);
							upperMessageView.setText(upperFlingListener.getPullToUpdateMessage());
						}
						return consumed;
					} else {
						// Dragging back above the baseline hides the bar.
						upperPaddingView.getLayoutParams().height = 0;
						upperPaddingView.requestLayout();
					}
				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Callbacks for refresh start and bar collapse, plus the text shown in each bar state.
	 */
	public interface PullToRefreshListener {
		/**
		 * true after a release by hand, false from doRefresh.
		 */
		public void onPullToRefresh(boolean pullByHand);
		public void onRefreshViewHidden();
		public String getExcecutingMessage();
		public String getEndMessage();
		public String getPullToUpdateMessage();
		public String getReleaseToUpdateMessage();
	}

	/**
	 * Horizontal row of a fixed-size icon and a text that takes the remaining width.
	 */
	static class PullMessageView extends LinearLayout {
		private static final int IMAGE_SIZE = 20;
		private static final float IMAGE_PADDING = 2;
		private static final float IMAGE_PADDING2 = 2;
		private Context context;

		public PullMessageView(Context context, boolean arrowUp) {
			super(context);
			this.arrowUp = arrowUp;
			this.context = context;
			setOrientation(LinearLayout.HORIZONTAL);
			setBackgroundColor(Color.WHITE);
			imageView = new ImageView(context);

			textView = new FTextView(context);

			int imagePadding = (int) (IMAGE_PADDING * scale + 0.5f);
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			initArrow();
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTextColor(Color.BLACK);

			// Icon is 20 dp square, rounded, with 20 dp side margins truncated rather than
			// rounded.
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) (IMAGE_SIZE * scale + 0.5f), (int) (IMAGE_SIZE * scale + 0.5f));
			layoutParam.setMargins((int) (IMAGE_SIZE * scale), 0, (int) (IMAGE_SIZE * scale), 0);

			addView(imageView, layoutParam);

			LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam2.weight = 1;
			addView(textView, layoutParam2);
		}

		/**
		 * When arrowUp is false, the arrow bitmap is decoded and rotated 180 degrees on each call;
		 * otherwise the resource is used as is.
		 */
		private void initArrow() {
			if(!arrowUp) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), PULL_IMAGE_ID);
				Matrix matrix = new Matrix();
				matrix.setRotate(180);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, 
						bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				imageView.setImageDrawable(new BitmapDrawable(bitmap));
			} else {
				imageView.setImageResource(PULL_IMAGE_ID);
			}
		}

		private boolean arrowUp;
		private TextView textView;
		ImageView imageView;

		public void setText(String message) {
			textView.setText(message, BufferType.NORMAL);
		}

		/**
		 * Animates a half turn, 360 to 180 for up and 180 to 0 for down; setFillAfter keeps the
		 * end angle shown, and up records the state for isUp.
		 */
		public void rotateArrowImage(boolean up) {
			int rotateStartValue = 360;
			int rotateEndValue = 180;
			if(!up)
			{
				rotateStartValue = 180;
				rotateEndValue = 0;
			}
			RotateAnimation rotateAnimation = new RotateAnimation(rotateStartValue, rotateEndValue, imageView.getWidth() / 2, imageView.getHeight() / 2);
			rotateAnimation.setDuration(200);
			rotateAnimation.setFillAfter(true);
			imageView.startAnimation(rotateAnimation);
			this.up = up;
		}

		public boolean isUp() {
			return up;
		}

		boolean up;

		/**
		 * Clears any arrow rotation and shows the spinner, then after 100 ms starts an endless
		 * linear one-second turn and resets up.
		 */
		public void changeImageToDoing() {
			int imagePadding = (int) (IMAGE_PADDING2 * scale + 0.5f);
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			imageView.clearAnimation();
			imageView.setImageDrawable(getResources().getDrawable(REFRESH_IMAGE_ID));
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					RotateAnimation rotateAnimation = new RotateAnimation(0, 360, imageView.getWidth() / 2, imageView.getHeight() / 2); 
					rotateAnimation.setDuration(1000);
					rotateAnimation.setStartOffset(0);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					rotateAnimation.setRepeatMode(Animation.RESTART);
					imageView.startAnimation(rotateAnimation);
					up = false;
				}
			}, 100);
		}

		/**
		 * Stops the spinner and restores the arrow at its starting angle, so up is not changed
		 * here.
		 */
		public void changeImageToArrow() {
			int imagePadding = (int) (IMAGE_PADDING2 * scale + 0.5f);
			imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			imageView.clearAnimation();
			initArrow();
		}
	}
}
