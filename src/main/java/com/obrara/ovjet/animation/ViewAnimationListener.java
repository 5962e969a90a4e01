/*
 * Callback that receives the view once an animation on it has finished.
 */
package com.obrara.ovjet.animation;

import android.view.View;

public interface ViewAnimationListener {

	public void onAnimationComplete(View view);
}
