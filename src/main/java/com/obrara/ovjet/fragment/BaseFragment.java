/*
 * Lays a loading spinner over the whole activity window for fragments. showIndicator inflates the
 * spinner layout, adds it on top of the content, starts its animation and keeps it in mFrame;
 * hideIndicator detaches it and clears mFrame. A non-null mFrame stops repeated show calls from
 * stacking overlays.
 */
package com.obrara.ovjet.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.obrara.ovjet.R;
import com.obrara.ovjet.animation.ViewAnimationUtil;

public class BaseFragment extends Fragment {
    private ViewGroup mFrame;
    private boolean mBlockCancelKey = false;

    protected void showIndicator() {
        showIndicator(true);
    }

    protected void showIndicator(boolean blockTouch) {
        if (mFrame == null) {// 중복 체크
            if (getActivity() != null) {
                Window window = getActivity().getWindow();

                ViewGroup rootView = (ViewGroup) window.getDecorView(); // the
                                                                        // root
                                                                        // view
                mFrame = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.indicator_spinner_layout,
                        rootView, false);
                ProgressBar bar = (ProgressBar) mFrame.findViewById(R.id.progress);
                if (blockTouch) {
                    // A clickable frame takes the touches, so views beneath cannot be tapped while
                    // the spinner shows.
                    mFrame.setClickable(true);
                }
                // -1 for both sizes means MATCH_PARENT, so the overlay covers the whole window.
                window.addContentView(mFrame, new ViewGroup.LayoutParams(-1, -1));
                ViewAnimationUtil.waveScaleAnimation(getActivity(), bar, null);
            }
        }
    }

    protected void hideIndicator() {
        if (mFrame != null && getActivity() != null) {
            Window window = getActivity().getWindow();
            ((ViewGroup) mFrame.getParent()).removeView(mFrame);
            // Clearing the reference lets the next showIndicator build a fresh overlay.
            mFrame = null;
            mBlockCancelKey = false;
        }
    }
}
