/*
 * Maps a star id to a drawable resource by finding the id's position in STAR_RES and adding that
 * position to R.drawable.star001. This relies on the star drawables having consecutive resource
 * ids in the same order as the array. Ids not in the list fall back to R.drawable.icon. For
 * example, id 34 is at index 2, which gives star001 + 2.
 */
package com.obrara.ovjet.data;

import com.obrara.ovjet.R;

public class StarImageResouce {
	private static final int STAR_RES[] = { 35, 39, 34, 33, 49, 48, 42, 12, 10, 11, 18, 21 };
	private static final int MAX_STAR_COUNT = STAR_RES.length;

	private StarImageResouce() {
	}

	public static final int getResId(int starId) {

		// A value of -1 means not found, and the check below then picks the fallback icon.
		int selResIndex = -1;
		for(int i=0;i < MAX_STAR_COUNT;++i){
			if(starId == STAR_RES[i]){
				selResIndex = i;
				break;
			}
		}
		
		if(selResIndex > -1 && selResIndex < MAX_STAR_COUNT){
			return R.drawable.star001 + selResIndex;
		}
		return R.drawable.icon;
	}

}
