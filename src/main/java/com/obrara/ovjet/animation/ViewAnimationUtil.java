/*
 * Starts view animations loaded from the app's animation resources and reports when they finish.
 * Each public method follows the same steps: make the view VISIBLE, load one animation resource
 * (chosen by a direction code for the directional effects), attach a new ViewAnimationlistener and
 * start it. That private listener runs when the animation ends. It may clear the animation from
 * the view and may hide the view, then it calls the caller's ViewAnimationListener with the view.
 * Exit-style effects (shrink, fling out, hyperspace out, fade out, slide out, layout fling out)
 * pass hide=true, so the view ends GONE once the animation has played.
 */
package com.obrara.ovjet.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.obrara.ovjet.R;

public class ViewAnimationUtil {

	private static final String TAG = ViewAnimationUtil.class.getSimpleName();

	/**
	 * Direction codes for the grow, shrink, fling and slide methods; each method maps each code to
	 * its own resource, and the fling and slide methods treat CENTER specially.
	 */
	public static final int ANIMATION_DIR_TOP = 0;
	public static final int ANIMATION_DIR_BOTTOM = 1;
	public static final int ANIMATION_DIR_LEFT = 2;
	public static final int ANIMATION_DIR_RIGHT = 3;
	public static final int ANIMATION_DIR_CENTER = 4;

	/**
	 * From a given direction growing animation 
	 * @param ctx 
	 * @param view 
	 * @param listener 
	 * @param dir animation direction
	 */
	public static void growAnimation(Context ctx, final View view, final ViewAnimationListener listener, int dir) {
		
		// The view is made visible before starting, because a GONE or INVISIBLE view is not drawn
		// and the animation would not be seen; every method below does the same first.
		view.setVisibility(View.VISIBLE);
		// Stays null unless dir is one of the five direction codes, so callers must pass one of
		// ANIMATION_DIR_TOP through ANIMATION_DIR_CENTER before setAnimationListener below is
		// reached.
		Animation ani = null;
		if (dir == ANIMATION_DIR_TOP) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_top_ani);
		} else if (dir == ANIMATION_DIR_BOTTOM) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_bottom_ani);
		} else if (dir == ANIMATION_DIR_LEFT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_left_ani);
		} else if (dir == ANIMATION_DIR_RIGHT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_right_ani);
		} else if (dir == ANIMATION_DIR_CENTER) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_center_ani);
		}
		
		// hide=false with the three-argument constructor, so on end the animation is cleared, the
		// view stays visible and then the listener, which may be null, is told.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		// This method returns at once; the animation plays on later frames and its completion is
		// reported only through the listener.
		view.startAnimation(ani);
	
	}
	
	/**
	 * shrink animattion
	 *  
	 * @param ctx 
	 * @param view
	 * @param listener
	 * @param dir animation direction
	 */
	public static void shrinkAnimation(Context ctx, final View view, final ViewAnimationListener listener, int dir) {
		
		// Made visible even though the view is about to shrink away, so that it is drawn while it
		// shrinks; the listener hides it afterwards.
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		if (dir == ANIMATION_DIR_TOP) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_top_ani);
		} else if (dir == ANIMATION_DIR_BOTTOM) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_bottom_ani);
		} else if (dir == ANIMATION_DIR_LEFT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_left_ani);
		} else if (dir == ANIMATION_DIR_RIGHT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_right_ani);
		} else if (dir == ANIMATION_DIR_CENTER) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_center_ani);
		}
		
		// hide=true: when the shrink ends, the animation is cleared and the view is set GONE, so
		// it does not reappear at full size.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}
	
	/**
	 * FlingIn animation 
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 * @param dir animation direction
	 */
	public static void flingInAnimation(Context ctx, final View view, final ViewAnimationListener listener, int dir) {
		
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		if (dir == ANIMATION_DIR_TOP) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_top_ani);
		} else if (dir == ANIMATION_DIR_BOTTOM) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_bottom_ani);
		} else if (dir == ANIMATION_DIR_LEFT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_left_ani);
		} else if (dir == ANIMATION_DIR_RIGHT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_right_ani);
		} else if (dir == ANIMATION_DIR_CENTER) {
			// CENTER has no fling-in resource: the method returns with the view already visible,
			// no animation runs and the listener is never called.
			return;
		}
		
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}
	
	/**
	 * FlingOut animation 
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 * @param dir animation direction
	 */
	public static void flingOutAnimation(Context ctx, final View view, final ViewAnimationListener listener, int dir) {
		
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		if (dir == ANIMATION_DIR_TOP) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_top_ani);
		} else if (dir == ANIMATION_DIR_BOTTOM) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_bottom_ani);
		} else if (dir == ANIMATION_DIR_LEFT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_left_ani);
		} else if (dir == ANIMATION_DIR_RIGHT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_right_ani);
		} else if (dir == ANIMATION_DIR_CENTER) {
			// CENTER skips the animation and hides the view at once; the listener is not called,
			// so a caller waiting for the callback gets none.
			view.setVisibility(View.GONE);
			return;
		}
		
		// hide=true leaves the view GONE, the same end state as the CENTER branch but reached
		// after the animation has played.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}
	
	/**
	 * Hyperspace In animation
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 */
	public static void hyperspaceInAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		ani = AnimationUtils.loadAnimation(ctx, R.anim.hyperspace_in);
		
		// Entry effect: hide=false keeps the view visible after the animation is cleared.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}
	
	/**
	 * Hyperspace out animation 
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 */
	public static void hyperspaceOutAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		ani = AnimationUtils.loadAnimation(ctx, R.anim.hyperspace_out);
		
		// Exit counterpart of hyperspaceInAnimation: hide=true leaves the view GONE when it ends.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}
	
	/**
	 * Fade In animation
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 */
	public static void fadeInAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.fade_in_ani);
		
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
				
	}
	
	/**
	 * Repeat Fade In animation
	 * @param ctx 
	 * @param view
	 * @param listener
	 */
	public static void repeatFadeInAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.repeat_fade_ani);
		
		// The four-argument constructor with clear=false leaves this animation attached to the
		// view when it ends, and hide=false keeps the view visible.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false, false));
		view.startAnimation(ani);			
		
	}
	
	/**
	 * Fade Out animation
	 * @param ctx 
	 * @param view
	 * @param listener
	 */
	public static void fadeOutAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_ani);
		
		// hide=true: after fading out, the view is set GONE, so it stops taking layout space
		// rather than being only transparent.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
				
	}
	
	/**
	 * Shake Animation
	 * @param ctx 
	 * @param view
	 * @param listener
	 */
	public static void shakeAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.shake);
		
		// The shake leaves the view where it was, cleared and still visible when it ends.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}
	
	/**
	 * wave scale animation
	 * @param ctx 
	 * @param view
     * @param listener
     */
	public static void waveScaleAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.wave_scale);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	    
	}
	
	/**
     * Slide In animation
     * @param ctx 
	 * @param view
     * @param listener
     * @param dir animation direction
     */
	public static void slideInAnimation(Context ctx, final View view, final ViewAnimationListener listener, int dir) {
		
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		if (dir == ANIMATION_DIR_TOP) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_top_ani);
		} else if (dir == ANIMATION_DIR_BOTTOM) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_bottom_ani);
		} else if (dir == ANIMATION_DIR_LEFT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_left_ani);
		} else if (dir == ANIMATION_DIR_RIGHT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_right_ani);
		} else if (dir == ANIMATION_DIR_CENTER) {
			// As in flingInAnimation, CENTER returns without animating or calling the listener.
			return;
		}
		
		// clear=false: the slide animation stays attached after it ends, where most other methods
		// clear it.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false, false));
		view.startAnimation(ani);
	}
	
	/**
     * Slide out animation
     * @param ctx 
	 * @param view
     * @param listener
     * @param dir animation direction
     */
	public static void slideOutAnimation(Context ctx, final View view, final ViewAnimationListener listener, int dir) {
		
		view.setVisibility(View.VISIBLE);
		
		Animation ani = null;
		if (dir == ANIMATION_DIR_TOP) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_top_ani);
		} else if (dir == ANIMATION_DIR_BOTTOM) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_bottom_ani);
		} else if (dir == ANIMATION_DIR_LEFT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_left_ani);
		} else if (dir == ANIMATION_DIR_RIGHT) {
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_right_ani);
		} else if (dir == ANIMATION_DIR_CENTER) {
			// CENTER hides the view immediately, with no animation and no callback.
			view.setVisibility(View.GONE);
			return;
		}
		
		// hide=true with clear=false: on end the view is set GONE while its animation stays
		// attached.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true, false));
		view.startAnimation(ani);
	}
	
	/**
	 *  ScaleFocusIn animation
	 *  
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void focusInScaleAnimation(Context ctx, View view, ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		        
        Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.focus_in_scale_ani);
        
        ani.setFillEnabled(true);
        // Fill-after keeps the final transform of the focus-in scale applied once the animation
        // ends, instead of returning to the original size.
        ani.setFillAfter(true);
        // clear must stay false here, because clearAnimation on end would remove the animation and
        // with it the end state kept by fill-after.
        ani.setAnimationListener(new ViewAnimationlistener(view, listener, false, false));
        
		view.startAnimation(ani);
	}
	
	/**
	 *  ScaleFocusOut animation
	 *  
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void focusOutScaleAnimation(Context ctx, View view, ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
        Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.focus_out_scale_ani);
        
        // Unlike focusInScaleAnimation, this uses the default clear=true, so on end the animation
        // is removed and the view is drawn untransformed; startAnimation also replaces any
        // focus-in animation still attached.
        ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
        
		view.startAnimation(ani);
	}
	
	/**
	 * Layout FlingIn animation
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void layoutFlingInAnimation(Context ctx, ViewGroup view, ViewAnimationListener listener) {
		
		view.setVisibility(View.VISIBLE);
		// A LayoutAnimationController applies its animation to each child of the group rather than
		// to the group itself.
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ctx, R.anim.layout_fling_in_ani);
		// The group's layout animation listener gets the start and end callbacks, so mView here is
		// the ViewGroup, and on end the group's own animation is cleared and the group is passed
		// to the listener.
		view.setLayoutAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.setLayoutAnimation(controller);
		controller.start();
	}
	
	/**
	 * Layout FlingOut animation
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void layoutFlingOutAnimation(Context ctx, ViewGroup view, ViewAnimationListener listener) {
		
		view.setVisibility(View.VISIBLE);
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ctx, R.anim.layout_fling_out_ani);
		// hide=true: when the children's exit animation ends, the whole group is set GONE.
		view.setLayoutAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.setLayoutAnimation(controller);
		controller.start();
	}
	
	/**
	 *  Spring animation
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void springAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.spring_ani);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		
		view.startAnimation(ani);
	}
	
	/**
	 * Unfold animation
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void unfoldAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.unfold_ani);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		
		view.startAnimation(ani);
		
	}
	
	/**
	 * Folding animation
	 * 
	 * @param ctx 
	 * @param view
	 * @param listener
	 * 
	 */
	public static void foldAnimation(Context ctx, final View view, final ViewAnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.folding_ani);
		// Fold uses hide=false like unfold, so a folded view stays visible after its animation is
		// cleared; a caller that wants it gone must hide it in its listener.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		
		view.startAnimation(ani);
		
	}
	
	/**
	 * Bridges Android's Animation.AnimationListener to ViewAnimationListener and applies the
	 * end-of-animation clear and hide settings for one view; every method creates a new instance,
	 * so animations share no state.
	 */
	private static final class ViewAnimationlistener implements Animation.AnimationListener {

	    private View mView;
	    private ViewAnimationListener mListener;
	    /**
	     * When true, the view is hidden after the animation ends; mGone then picks GONE when true
	     * or INVISIBLE when false.
	     */
	    private boolean mHideAfterComplete = false;
	    /**
	     * When true, clearAnimation is called on end, which removes the finished animation from
	     * the view.
	     */
	    private boolean mClearAni = true;
	    /**
	     * Defaults to true and only the five-argument constructor sets it, so with the other two
	     * constructors a hidden view ends GONE.
	     */
	    private boolean mGone = true;
	    
		public ViewAnimationlistener(View view, ViewAnimationListener listener, boolean hide) {
			this.mView = view;
			this.mListener = listener;
			this.mHideAfterComplete = hide;
			this.mClearAni = true;
		}
		
		public ViewAnimationlistener(View view, ViewAnimationListener listener, boolean hide, boolean clear) {
			this.mView = view;
			this.mListener = listener;
			this.mHideAfterComplete = hide;
			this.mClearAni = clear;
		}
		
		public ViewAnimationlistener(View view, ViewAnimationListener listener, boolean hide, boolean clear, boolean gone) {
			this.mView = view;
			this.mListener = listener;
			this.mHideAfterComplete = hide;
			this.mClearAni = clear;
			this.mGone = gone;
		}
		
		/**
		 * Start and repeat are ignored; only the end is acted on, so a repeating animation is
		 * reported once, at its final end.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The animation is cleared and visibility set before the callback, so the caller's
			// listener sees the view in its final state and can start another animation without
			// that being cleared afterwards.
			if (mClearAni) {
				mView.clearAnimation();
			}
			
			// When hiding, exactly one of these two branches runs, chosen by mGone.
			if (mHideAfterComplete && mGone) {
				mView.setVisibility(View.GONE);
			}
			if (mHideAfterComplete && !mGone) {
				mView.setVisibility(View.INVISIBLE);
			}
			
			// The listener is optional; with null the caller gets only the clear and hide effects.
			if (mListener != null) {
				mListener.onAnimationComplete(mView);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
}
