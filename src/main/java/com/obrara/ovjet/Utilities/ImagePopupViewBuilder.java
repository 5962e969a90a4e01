/*
 * Inflates the album-or-camera popup layout, wires its two buttons to the given click listeners
 * and attaches it to the parent. Returns the inflated view, or null when the context or parent is
 * null.
 */
package com.obrara.ovjet.Utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrara.ovjet.R;

public class ImagePopupViewBuilder {
	
	public static ViewGroup createImagePopupView(Context c, ViewGroup parent,
			View.OnClickListener albumClickListener, View.OnClickListener cameraClickListener){
		
		if(c == null || parent == null) return null;
		
		// Inflating against the parent without attaching gives the view the parent's layout
		// parameters; addView below then attaches it exactly once.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(c).inflate(
				R.layout.image_popup_layout, parent, false);
		
		Button albumBtn = (Button) layout.findViewById(R.id.AlbumBtn);
		albumBtn.setOnClickListener(albumClickListener);
		Button cameraBtn = (Button) layout.findViewById(R.id.CameraBtn);
		cameraBtn.setOnClickListener(cameraClickListener);
		
		parent.addView(layout);
		
		return layout;
		
	}
	
}
