/*
 * Shows a Google map centered on a fixed point at zoom 18 and overlays building outlines held in
 * the process-wide BuildingShapeManager singleton, which onCreate fills once per process from
 * fixed coordinates. Two inner overlays read that manager on every draw. MapBuildingFace fills
 * each outline translucently on screen and also paints it in a unique opaque color into an
 * offscreen bitmap, recording color-to-id pairs, so onTap can read one pixel and toast the id of
 * the building under the tap. MapBuildingName draws a center marker and the name at each
 * building's location. The options menu toggles satellite imagery and the two flags
 * MapBuildingName reads, and keys 1 and 2 step the zoom down and up; a tap only resolves against
 * what the most recent draw painted.
 */
package com.obrara.ovjet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.obrara.ovjet.Network.BuildingShape;
import com.obrara.ovjet.Network.BuildingShapeManager;

import java.util.HashMap;

/**
 * The overlays are non-static inner classes, so they read this activity's display flags, mContext
 * and mBuildingShapeManager directly rather than holding their own copies.
 */
public class NewBuildingRegModeActivity extends MapActivity{
    /**
     * Log tag shared by the activity and both overlays, including the tap logs written by
     * MapBuildingFace.onTap.
     */
    private static final String TAG = "NewBuildingRegModeActivity";
    
    /**
     * Kept so the inner overlays can show a Toast; set to this activity at the start of onCreate.
     */
    private Context mContext;
    
    // For MapView
    private MapView mMapView;
    /**
     * Same controller that mMapView.getController() returns; onKeyDown uses it to step the zoom
     * level.
     */
    private MapController mController;
    
    /**
     * Each menu id doubles as a switch case in onOptionsItemSelected and is paired with the flag
     * declared under it; satellite imagery starts off.
     */
    public final static int MENU_ITEM_SHOWSATELLITE	= 1;
    private boolean bShowSatellite = false;
    /**
     * Read by MapBuildingName on each draw; starts on, so centers show from the first frame.
     */
    public final static int MENU_ITEM_SHOWBDCENTER	= 2;
    private boolean bShowBDCenter = true;
    /**
     * Also read on each draw of MapBuildingName; when off, neither names nor the extra marker
     * drawn along with them appear.
     */
    public final static int MENU_ITEM_SHOWBDNAME	= 3;
    private boolean bShowBDName = true;
    
    // For Singleton Building Manager 
    private BuildingShapeManager mBuildingShapeManager;
    // Set once the fixed data below has been put into the process-wide manager.
    private static boolean sTestDataAdded = false;
    
    /**
     * Builds the three items with ids matching the MENU_ITEM constants, all in group 0 and order
     * 0; returning true lets the menu be shown.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

        // Titles are fixed strings and the items carry no checked state, so the menu itself does
        // not show which way each flag is set.
        menu.add(0, MENU_ITEM_SHOWSATELLITE, 0, "Satellite View");
        menu.add(0, MENU_ITEM_SHOWBDCENTER, 0, "Show Center");
        menu.add(0, MENU_ITEM_SHOWBDNAME, 0, "Show Name");
		
		return true;
	}
    
    /**
     * Flips the flag that matches the chosen item and reports the item as handled; only the
     * satellite item changes the map at once, while the center and name flags take effect whenever
     * MapBuildingName next draws. Ids none of the cases match go to the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean bRes = false;
		switch (item.getItemId()) {
		case MENU_ITEM_SHOWSATELLITE: {
			// The satellite flag and the map's mode are flipped together, so the flag always tells
			// which mode is showing and the next selection goes the other way.
			if(bShowSatellite){
				mMapView.setSatellite(false);		// show map view
				bShowSatellite = false;
			}else{
				mMapView.setSatellite(true);		// show satellite view
				bShowSatellite = true;
			}
			bRes = true;
		} break;
		
		case MENU_ITEM_SHOWBDCENTER: {
			// Only the flag changes here and no redraw is asked for, so markers already on screen
			// stay until the map draws again.
			if(bShowBDCenter){
				bShowBDCenter = false;
			}else{
				bShowBDCenter = true;
			}
			bRes = true;
		} break;
		
		case MENU_ITEM_SHOWBDNAME: {
			if(bShowBDName){
				bShowBDName = false;
			}else{
				bShowBDName = true;
			}
			bRes = true;
		} break;
		}
		
		// bRes is still false only when no case matched the item id.
		if (bRes == false) {
			bRes = super.onOptionsItemSelected(item);
		}
		
		return bRes;
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
    	// Order matters here: the view must exist and be set as content before its controller,
    	// zoom controls and overlays are used, and mBuildingShapeManager must be assigned before
    	// the first overlay draw reads it.
    	super.onCreate(icicle);        

    	// Stored for the Toast shown from MapBuildingFace.onTap.
    	mContext = this;
    	
    	//Map initialize   		
    	mMapView = new MapView(this, getResources().getString(R.string.map_key)); 
    	// The map key string comes from resources and is passed to the MapView, which fills the
    	// whole activity.
    	setContentView(mMapView);
    	// Zoom 18 is the starting level; keys 1 and 2 in onKeyDown step it from here.
    	mMapView.getController().setZoom(18);        
        // Both calls are needed for the view to pan and zoom by touch and to pass taps on to the
        // overlays' onTap.
        mMapView.setClickable(true);
        mMapView.setEnabled(true);
        
        mController = mMapView.getController();        

        // Add Zoom Controls
        MapView.LayoutParams lp = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                0, 0, MapView.LayoutParams.TOP_LEFT);
        // The built-in zoom controls are added as a child of the map at offset (0, 0), aligned to
        // its top-left corner, and then made visible.
        View zoomControls = mMapView.getZoomControls();
        mMapView.addView(zoomControls, lp);
        mMapView.displayZoomControls(true);
        
        // Set center of GeoPoint
        float longitude = 126.92545f; 
    	// GeoPoint takes integer microdegrees, so each degree value is multiplied by one million
    	// and truncated: 37.521656 becomes about 37521656, and since a float keeps only about
    	// seven significant digits, the last digit may come out slightly off.
    	float latitude = 37.521656f;
    	GeoPoint curPoint = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
    		
    	mMapView.getController().setCenter(curPoint);        
    	
    	// Overlays are drawn in list order, so the translucent faces go down first and markers and
    	// names are painted on top of them.
    	mMapView.getOverlays().add(new MapBuildingFace());
        mMapView.getOverlays().add(new MapBuildingName());
        
        // Applies the starting value of bShowSatellite so the map agrees with the flag the menu
        // toggles.
        if(bShowSatellite){
        	mMapView.setSatellite(true);        	
        }
        
        // Test Data
        mBuildingShapeManager = BuildingShapeManager.getInstance();
        // mBuildingShapeManager is assigned before this check, so the overlays can still read the
        // singleton on later creations that skip the data below.
        if (sTestDataAdded) return;
        // Set before adding, so each later onCreate in the same process returns above instead of
        // adding the same buildings a second time.
        sTestDataAdded = true;
        // Each block calls the manager's Add with a number, a name and a latitude/longitude pair,
        // keeps the returned index, then appends outline points to that shape in drawing order;
        // MapBuildingFace joins them in that order and closes the path back to point 0.
        int nBuildingIndex = 0;
        nBuildingIndex = mBuildingShapeManager.Add(304511, "서울증권사옥", 37.524071, 126.924476 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524009,  126.924758);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523837,  126.924487);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524132,  126.924195);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524304,  126.924471);
        
        // nBuildingIndex is overwritten by each block, so every following Add call goes only to
        // the shape just registered.
        nBuildingIndex = mBuildingShapeManager.Add(1637, "한화증권(여의도)", 37.524033, 126.922926 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523978, 126.923259);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523785, 126.922906);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524036, 126.922597);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524118, 126.922593);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524280, 126.922885);
        
        nBuildingIndex = mBuildingShapeManager.Add(304512, "대한빌딩", 37.524053, 126.926020 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523970,  126.926095);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523879,  126.925949);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524032,  126.925799);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524055,  126.925804);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524228,  126.926074);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524060,  126.926242);
        
        // This outline has fifteen points where others have four or five; any count works because
        // MapBuildingFace loops up to the shape's own Size().
        nBuildingIndex = mBuildingShapeManager.Add(304513, "동양중권빌딩", 37.523854,  126.924125 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524071,  126.924140 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523845,  126.924360);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523822,  126.924357);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523788,  126.924392 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523635,  126.924147 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523667,  126.924113 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523671,  126.924079 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523896,  126.923859 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523921,  126.923863 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523971,  126.923946  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523968,  126.923980 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523998,  126.923984 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523994,  126.924022 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524023,  126.924026 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524073,  126.924107 );
        
        nBuildingIndex = mBuildingShapeManager.Add(411855, "경호빌딩", 37.523914,  126.926261);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523845,  126.926328);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523785,  126.926234);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523924,  126.926098);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.524043,  126.926288);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523905,  126.926423);
        
        nBuildingIndex = mBuildingShapeManager.Add(2237, "동화빌딩", 37.523783, 126.926843 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523781,  126.927032 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523750,  126.927064);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523608,  126.926833);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523640,  126.926803);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523615,  126.926765);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523767,  126.926614);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523958,  126.926921);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523804,  126.927072);
        
        nBuildingIndex = mBuildingShapeManager.Add(304515, "유화증권사옥", 37.523623, 126.923783 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523552,  126.924053);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523391,  126.923789);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523681,  126.923505);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523855,  126.923783);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523571,  126.924061);
        
        nBuildingIndex = mBuildingShapeManager.Add(304517, "한국IBM", 37.523483, 126.925427 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523368,  126.925540);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523223,  126.925307);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523452,  126.925081);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523744,  126.925546);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523513,  126.925773);
        
        nBuildingIndex = mBuildingShapeManager.Add(2691, "신송빌딩", 37.523552, 126.926488 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523729,  126.926522);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523719, 126.926551);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523724, 126.926558);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523584, 126.926751);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523579, 126.926744);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523560, 126.926755);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523376, 126.926453);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523381, 126.926419);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523521, 126.926225);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523537, 126.926232);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523545, 126.926221);
        
        nBuildingIndex = mBuildingShapeManager.Add(2244, "휴랫페커드빌딩", 37.523360, 126.923423 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523175,  126.923645);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523149,  126.923586);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523150,  126.923532);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523178,  126.923441);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523446,  126.923181);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523473,  126.923173);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523513,  126.923181);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523546,  126.923202);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523571,  126.923259);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523570,  126.923313);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523542,  126.923404);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523275,  126.923664);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523247,  126.923672);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523208,  126.923664);
        
        nBuildingIndex = mBuildingShapeManager.Add(2241, "CJ투자증권", 37.523215, 126.925998  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523208,  126.926207  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523052,  126.925957  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523223,  126.925789);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523378,  126.926041 );
        
        nBuildingIndex = mBuildingShapeManager.Add(2249, "증권거래소본관", 37.522852, 126.928041 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522345,  126.927894  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522345,  126.927776 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522785,  126.927385);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522897,  126.927400 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523358,  126.928138);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523340,  126.928314  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522928,  126.928698 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522839,  126.928665);
        
        nBuildingIndex = mBuildingShapeManager.Add(304520, "SK여의도주유소", 37.523138, 126.924445 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523076,  126.924504  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522990,  126.924364);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523113,  126.924246);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523286,  126.924525 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523163,  126.924643);
        
        nBuildingIndex = mBuildingShapeManager.Add(2243, "신송센타빌딩", 37.523038, 126.925600  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522923, 126.925711  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522827, 126.925557);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523055, 126.925332  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523248, 126.925641  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523018, 126.925868  );
        
        // The name is an empty string; if it becomes the shape's mName, drawMapLocations returns
        // early, so this building gets no label and no extra center marker.
        nBuildingIndex = mBuildingShapeManager.Add(304521, "", 37.522951, 126.924136  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522968,  126.924317);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522807,  126.924055);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522824,  126.924034);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522924,  126.923940);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523095,  126.924218);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522977,  126.924332);  
        
        nBuildingIndex = mBuildingShapeManager.Add(411867, "원창빌딩", 37.522904, 126.924719 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522822,  126.924798  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522754,  126.924689);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522918,  126.924529);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.523054,  126.924746);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522890,  126.924908);  
        
        // Several outline points repeat those of the unnamed building registered two blocks above,
        // so the two shapes share edges; in the hit bitmap the shape drawn later owns the pixels
        // along those shared edges.
        nBuildingIndex = mBuildingShapeManager.Add(411870, "삼성자동차지정정비코너", 37.522804, 126.924119  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522968,  126.924317  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522909,  126.924376);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522639,  126.923939  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522718,  126.923862  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522824,  126.924034);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522807,  126.924055);  
        
        nBuildingIndex = mBuildingShapeManager.Add(2242, "대우투자신탁증권본점", 37.522684, 126.921953  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522642,  126.922307  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522448,  126.921891);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522725,  126.921599  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522919,  126.922015  );
        
        nBuildingIndex = mBuildingShapeManager.Add(411873, "대오빌딩", 37.522702, 126.924948  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522688, 126.925179  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522520, 126.924908  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522716, 126.924717  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522884, 126.924990  );
        
        // Twenty outline points trace a detailed footprint; a longer outline only adds lineTo
        // calls to each draw.
        nBuildingIndex = mBuildingShapeManager.Add(2257, "교보증권", 37.522606,  126.924568);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522860,  126.924542);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522844,  126.924561);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522851,  126.924574);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522549,  126.924870);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522541,  126.924856);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522525,  126.924874);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522509,  126.924851);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522499,  126.924862);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522354,  126.924626);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522364,  126.924616);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522352,  126.924591);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522367,  126.924578);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522360,  126.924564);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522662,  126.924267);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522670,  126.924280);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522686,  126.924263);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522700,  126.924286);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522710,  126.924276 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522858,  126.924511 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522848,  126.924523);
        
        nBuildingIndex = mBuildingShapeManager.Add(2256, "증권거래소신관", 37.522415, 126.927452  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522612, 126.927448  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522344, 126.927726  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522329, 126.927703  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522283, 126.927749  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522126, 126.927499  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522171, 126.927453  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522160, 126.927432  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522287, 126.927305  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522415, 126.927179  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522429, 126.927202  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522474, 126.927156  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522520, 126.927228  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522586, 126.927163  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522703, 126.927354  );
        
        nBuildingIndex = mBuildingShapeManager.Add(2692, "여의도우체국", 37.522364, 126.926272  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522677, 126.926419  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522599, 126.926536  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522624, 126.926576  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522559, 126.926671  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522534, 126.926633  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522461, 126.926742  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522205, 126.926360  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522218, 126.926339  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522050, 126.926087  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522241, 126.925803  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522409, 126.926055  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522422, 126.926036  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522517, 126.926179  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522542, 126.926139  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522607, 126.926236  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522582, 126.926274  );
        
        nBuildingIndex = mBuildingShapeManager.Add(304525, "한국투자신탁", 37.522086, 126.922274 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522410,  126.922311  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522037,  126.922674  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521903,  126.922450  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521895, 126.922458  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521763, 126.922245  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521842, 126.922167  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521806, 126.922110  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522031, 126.921889  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522069, 126.921946  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522143, 126.921874  );
        
        nBuildingIndex = mBuildingShapeManager.Add(304527, "주차타워", 37.522173, 126.926668  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522031, 126.926598  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522151, 126.926482  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522315, 126.926754  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522213, 126.926855  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522176, 126.926795  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522161, 126.926808  );
        
        nBuildingIndex = mBuildingShapeManager.Add(304528, "노총회관", 37.522020, 126.926901  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521929, 126.926987);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521831, 126.926827);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522015, 126.926655);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522210, 126.926973);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522027, 126.927147);
        
        // Its first and last points repeat two points of the block just above, so the shapes
        // touch, and its name is empty, so it is filled and hit-tested but carries no label.
        nBuildingIndex = mBuildingShapeManager.Add(411878, "", 37.522069, 126.926390   );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522031, 126.926598);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522014, 126.926580);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522133, 126.926460);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521970, 126.926199);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521990, 126.926181);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522168, 126.926466);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522151, 126.926482);
        
        nBuildingIndex = mBuildingShapeManager.Add(411879, "교원공제회관", 37.521882, 126.925824   );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521774, 126.926127);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521621, 126.925884);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521990, 126.925520);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.522143, 126.925762);
        
        nBuildingIndex = mBuildingShapeManager.Add(304532, "백상빌딩", 37.521714, 126.926587 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521643, 126.926875);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521474, 126.926604);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521785, 126.926300);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521954, 126.926571);
        
        nBuildingIndex = mBuildingShapeManager.Add(304535, "한국웨딩홀", 37.521760, 126.926942 );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521727, 126.927070);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521653, 126.926946);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521790, 126.926814);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521867, 126.926937);
        
        nBuildingIndex = mBuildingShapeManager.Add(304538, "여의도종합상가", 37.521457, 126.925010  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521573, 126.924983);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521548, 126.925008);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521561, 126.925027);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521507, 126.925080);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521493, 126.925058);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521221, 126.925333);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521096, 126.925137);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521552, 126.924687);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521651, 126.924703);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521818, 126.924973);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521661, 126.925128);
        
        nBuildingIndex = mBuildingShapeManager.Add(2252, "사학연금회관", 37.521532, 126.922865  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521571, 126.923288);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521269, 126.922704);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521494,  126.922443);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521796, 126.923029);
        
        nBuildingIndex = mBuildingShapeManager.Add(304540, "주차타워", 37.521511, 126.926306  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521475, 126.926471);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521374, 126.926309);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521547, 126.926140);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521648, 126.926302);
        
        nBuildingIndex = mBuildingShapeManager.Add(304542, "삼성생명여의도빌딩", 37.521361, 126.927380  );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521277, 126.927643);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521137, 126.927419);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521225, 126.927333);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521212, 126.927304);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521341, 126.927179);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521352, 126.927205);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521443, 126.927116);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521585, 126.927343);
        
        nBuildingIndex = mBuildingShapeManager.Add(304543, "한국화재보험협회", 37.521376, 126.925979    );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521278, 126.926074);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521170, 126.925897);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521363, 126.925707);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521582, 126.926059);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521387, 126.926251);
        
        nBuildingIndex = mBuildingShapeManager.Add(411887, "거평마트", 37.521006, 126.923975      );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520971, 126.924278);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520764, 126.923939);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521035, 126.923673);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521248, 126.924011);
        
        nBuildingIndex = mBuildingShapeManager.Add(411888, "주차타워", 37.521154, 126.927327        );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521139, 126.927413);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521085, 126.927326);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521173, 126.927240);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521223, 126.927331);
        
        // Another empty name, here on an eighteen-point outline; it is filled and hit-tested like
        // the others.
        nBuildingIndex = mBuildingShapeManager.Add(304549, "", 37.521035, 126.926645       );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520961, 126.926585);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520944, 126.926556);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520917, 126.926497);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520892, 126.926521);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520877, 126.926506);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520964, 126.926419);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521192, 126.926788);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521103, 126.926871);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521098, 126.926863);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521118, 126.926836);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521103, 126.926813);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521108, 126.926808);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521086, 126.926786);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521062, 126.926747);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521066, 126.926741);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520991, 126.926634);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520970, 126.926586);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520965, 126.926593);
        
        nBuildingIndex = mBuildingShapeManager.Add(304550, "축협", 37.520934, 126.925557          );
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520954, 126.925805);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520749, 126.925469);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.520911, 126.925310);
        mBuildingShapeManager.getBuildingShape(nBuildingIndex).Add(37.521119, 126.925644);
    }   
    
    /**
     * Overlay that draws, for every building, a center marker and/or its name at the building's
     * mLocation, as chosen by bShowBDCenter and bShowBDName at draw time. It paints only in the
     * non-shadow pass and leaves taps to other overlays.
     */
    public class MapBuildingName extends com.google.android.maps.Overlay{
    		    	
    	/**
    	 * Loaded through the outer activity's resources when the overlay is built, so the overlay
    	 * can only be created once the activity exists.
    	 */
    	private Drawable centerMarker = getResources().getDrawable(R.drawable.center);	
    	   
    	/**
    	 * Each paint is created on the first call to its getter and reused for every later draw.
    	 */
    	private Paint innerPaint, borderPaint, textPaint;	
    	
    	/**
    	 * Pixel shifts that place the marker's middle, not its top-left corner, on the projected
    	 * point.
    	 */
    	private int centerMarkerXOffset, centerMarkerYOffset;
    	
        /**
         * Pins the marker's bounds at the origin with its natural size so drawAt can translate it;
         * the negative half-size offsets then center it. Example: a 24x17 drawable gives offsets
         * -12 and -8, as integer division drops the half pixel.
         */
        public MapBuildingName(){
        	int centerIntrinsicWidth = centerMarker.getIntrinsicWidth();
        	int centerIntrinsicHeight = centerMarker.getIntrinsicHeight();
        	
        	centerMarker.setBounds(0, 0, centerIntrinsicWidth, centerIntrinsicHeight );
        	
        	centerMarkerXOffset = -( centerIntrinsicWidth / 2 );
        	centerMarkerYOffset = -( centerIntrinsicHeight / 2 );
        }

        /**
         * Overlays are drawn twice per frame, first with shadow true and then false; work is done
         * only in the false pass so markers and text are painted once. Each building is projected
         * to screen pixels with the projection current at draw time.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            if(!shadow)
            {
            	Projection projection = mapView.getProjection();
            	
            	// Size() is read on each iteration, so the loop covers exactly the shapes the
            	// manager holds while this frame is drawn.
            	for(int i = 0 ; i < mBuildingShapeManager.Size() ; i++){
            		BuildingShape pBuilding = mBuildingShapeManager.getBuildingShape(i);
            		
            		Point physicalCenter= new Point();
            		// mLocation, not the outline, gives the anchor point for both the marker and
            		// the text.
            		projection.toPixels(pBuilding.mLocation, physicalCenter);
            		
            		if(bShowBDCenter){
                		drawAt(canvas, centerMarker, physicalCenter.x + centerMarkerXOffset, physicalCenter.y + centerMarkerYOffset, shadow);
            		}
            		
            		// Drawing a name also draws the center marker when bShowBDCenter is on, so the
            		// marker is drawn twice when both flags are on.
            		if(bShowBDName){
            			drawMapLocations(canvas, mapView, physicalCenter, pBuilding.mName);
            		}
            	}
            }

            // Runs after the custom drawing in both passes so the base Overlay can do its own
            // drawing.
            super.draw(canvas, mapView, shadow);
        }

        /**
         * Returns false so the tap is not consumed here and can still reach MapBuildingFace.onTap.
         */
        @Override
        public boolean onTap(GeoPoint p, MapView mapView)  {        	            
            
            return false;
        }
        
        /**
         * Draws a name just right of the projected center; for an empty name it draws nothing at
         * all, not even the marker.
         */
        private void drawMapLocations(Canvas canvas, MapView mapView, Point physicalLocation, String strName)
		{	        	

			if("".equals(strName))
				return;
			
			if(bShowBDCenter)
				drawAt(canvas, centerMarker, physicalLocation.x + centerMarkerXOffset, physicalLocation.y + centerMarkerYOffset, false);		
			
			// draw info text
			final int INFO_POINT_SIZE = 10;
			// The text start is the center moved by -INFO_POINT_SIZE/2 and then by the TEXT_OFFSET
			// values: a center at (100, 200) gives (100-5+10, 200-5+5) = (105, 200), and since
			// drawText places the baseline there, the name sits on the center's row starting 5
			// pixels to its right.
			int infoWindowOffsetX = physicalLocation.x - INFO_POINT_SIZE/2;
			int infoWindowOffsetY = physicalLocation.y - INFO_POINT_SIZE/2;
			
			final int TEXT_OFFSET_X = 10;
			final int TEXT_OFFSET_Y = 5;
			canvas.drawText(strName, infoWindowOffsetX + TEXT_OFFSET_X, infoWindowOffsetY + TEXT_OFFSET_Y, getTextPaint());
		}
        
        /**
         * Builds a mostly opaque antialiased gray paint, alpha 225 of 255, on first use and
         * returns that same instance afterwards.
         */
        public Paint getInnerPaint() {

    		if (innerPaint == null) {
    			innerPaint = new Paint();
    			innerPaint.setARGB(225, 75, 75, 75); //gray
    			innerPaint.setAntiAlias(true);
    		}

    		return innerPaint;
    	}
    	
    	/**
    	 * Builds an opaque white stroke paint two pixels wide on first use and returns it from
    	 * then on.
    	 */
    	public Paint getBorderPaint() {

    		if (borderPaint == null) {
    			borderPaint = new Paint();
    			borderPaint.setARGB(255, 255, 255, 255);
    			borderPaint.setAntiAlias(true);
    			
    			borderPaint.setStyle(Paint.Style.STROKE);
    			borderPaint.setStrokeWidth(2);
    		}

    		return borderPaint;
    	}
    	
    	/**
    	 * Builds the black antialiased paint used for building names on first use; the default
    	 * text size applies.
    	 */
    	public Paint getTextPaint() {

    		if ( textPaint == null) {
    			textPaint = new Paint();
    			textPaint.setColor(Color.BLACK);
    			textPaint.setAntiAlias(true);
    		}

    		return textPaint;
    	}
    }
    			
    /**
     * Overlay that fills every building outline on the map and keeps a color-coded copy of the
     * outlines for hit testing. Each non-shadow draw rebuilds both the offscreen bitmap and the
     * color-to-id table, and onTap only reads them.
     */
    public class MapBuildingFace extends com.google.android.maps.Overlay{	
    	
    	/**
    	 * Keys are the opaque ARGB colors painted into bm; values are the building ids drawn in
    	 * those colors, refilled on every non-shadow draw.
    	 */
    	private HashMap<Integer,Integer> color2bd_table = new HashMap<Integer,Integer>();

    	/**
    	 * Offscreen hit-test surface. Each building is painted into it in its own solid color, and
    	 * onTap reads one pixel back to find the building. It starts at 480x320, and draw resizes
    	 * it to the map view, so tap points on the view fall inside it.
    	 */
    	private Bitmap bm = Bitmap.createBitmap( 480 , 320 , Bitmap.Config.ARGB_8888 );
    	/**
    	 * Wraps bm and is replaced along with it whenever draw resizes the bitmap.
    	 */
    	private Canvas cv = new Canvas( bm );
    	/**
    	 * Next key color to hand out; reset to 0xFF000001 at the start of each pass.
    	 */
    	private int curColorValue;
    	/**
    	 * Used only for the hit bitmap: a plain Paint has no antialiasing, so every pixel of a
    	 * shape gets exactly its key color and no blended edge colors appear that the table can't
    	 * resolve.
    	 */
    	private Paint pt = new Paint();
    	/**
    	 * Fill paint for the visible map canvas.
    	 */
    	private Paint pt_face = new Paint();
        
    	public MapBuildingFace(){
    		// In ARGB the alpha is 0x88, 136 of 255, so the map still shows through the orange
    		// fill.
    		pt_face.setColor(0x88FF8844);			
    	}

        /**
         * Paints each building twice from one Path: translucently on the map canvas and in its key
         * color on cv.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            if(!shadow)
            {
            	Projection projection = mapView.getProjection();
            	
            	// Clearing first drops the pairs from the previous pass; with the counter reset,
            	// building i always gets 0xFF000001 + i, so the third building (i = 2) gets
            	// 0xFF000003.
            	color2bd_table.clear();
            	curColorValue = 0xFF000001;
            	// The bitmap is remade only when the view has a real size that differs from it;
            	// before layout the view reports 0, and Bitmap.createBitmap rejects a zero width
            	// or height.
            	if (mapView.getWidth() > 0 && mapView.getHeight() > 0
            			&& (bm.getWidth() != mapView.getWidth() || bm.getHeight() != mapView.getHeight())) {
            		bm = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
            		cv = new Canvas(bm);
            	}
            	// Fills the hit bitmap with opaque black, 0xFF000000, one below the first key
            	// color, so pixels outside every building never match a table entry and onTap
            	// shows nothing.
            	cv.drawColor(Color.BLACK);

            	for(int i = 0 ; i < mBuildingShapeManager.Size(); i++){
            		
            		// A fresh Point and Path per building keep one outline from running into the
            		// next.
            		Point scrPoint = new Point();            	
	            	Path path = new Path();
	
	            	BuildingShape pBuilding = mBuildingShapeManager.getBuildingShape(i);
	
	            	// Point 0 starts the path, the loop adds the rest with lineTo, and close joins
	            	// the last point back to point 0; an outline with fewer than three points
	            	// encloses no area and fills nothing.
	            	projection.toPixels(pBuilding.getLocationPoint(0), scrPoint );
	            	path.moveTo(scrPoint.x, scrPoint.y);
	            	
	            	for(int bdIndex = 1; bdIndex < pBuilding.Size(); bdIndex++){
	            		projection.toPixels(pBuilding.getLocationPoint(bdIndex), scrPoint);
	            		path.lineTo(scrPoint.x, scrPoint.y);
	            	}
	            	
	            	path.close();            	
	            	// This translucent fill is the only visible output of this overlay.
	            	canvas.drawPath(path, pt_face);
          
	            	// alpha 값을 제외한 Color 정보는 building index 로 대응 하여 직접 그린다.
		            pt.setColor( curColorValue );
		            // Painted after the buildings before it, so where shapes overlap or share an
		            // edge the later color wins and onTap reports that building.
		            cv.drawPath(path, pt);
		            
		            // draw 한 building 의 color vs building id 를 대응 저장. 
		            color2bd_table.put(curColorValue, pBuilding.mBuildingID);
		            
		            // Colors climb by one in the low 24 bits while alpha stays 0xFF; after
		            // 0xFFFFFFFF the next increment wraps to 0x00000000 under int overflow.
		            curColorValue = curColorValue + 1;

	            }
            }
            
            // Runs in both passes, after the custom drawing.
            super.draw(canvas, mapView, shadow);
        }

        /**
         * Finds the building under a tap by projecting the tapped GeoPoint back to screen pixels
         * with the current projection and reading that pixel of bm; the result matches what is on
         * screen only while the map hasn't moved since the last draw.
         */
        @Override
        public boolean onTap(GeoPoint p, MapView mapView)  {        	
            Projection projection = mapView.getProjection();
            Point scrPoint = new Point();
            projection.toPixels(p, scrPoint);
            
            // building color 값을 받아오고 이 값을 building id 로 변환한다. 
            final int colorValue = bm.getPixel(scrPoint.x, scrPoint.y);
            // colorValue is boxed to Integer for the lookup; the black background and any color
            // not painted in the last pass give null.
            final Integer bdValue  = color2bd_table.get(colorValue);            
            
            // Debug output of the pixel position, the raw color and the id found, in that order.
            Log.d(TAG, "onTapPosition : " + scrPoint.x + " " +scrPoint.y );
            Log.d(TAG, "color : " +colorValue );
            Log.d(TAG, "building : " +bdValue );
            
            // Only a hit shows a toast, carrying the id stored for that color.
            if(bdValue != null)
            	Toast.makeText(mContext, "Inside " + bdValue.toString(), Toast.LENGTH_SHORT).show();
            
            // Returns false even on a hit, leaving the tap unconsumed.
            return false;
        }      
    }    	
    
    /**
     * MapActivity requires this method; false because this screen draws no route.
     */
    @Override
	protected boolean isRouteDisplayed() { return false; }
    /**
     * Returning false keeps the search key from opening a search.
     */
    @Override
	public boolean onSearchRequested()   { return false; }
    
    // KeyEvent 처리 부분
    @Override
	public boolean onKeyDown( int keyCode, KeyEvent event)
    {
       // Keys 1 and 2 change the zoom by one level from the view's current level and consume the
       // key; all other keys go to the superclass.
       switch( keyCode )
       {     	   
       case KeyEvent.KEYCODE_1:
    	   // Logged before the change, so it shows the level being stepped from.
    	   Log.d( TAG, "Current Zoom level : " +   mMapView.getZoomLevel() );
    	   mController.setZoom( mMapView.getZoomLevel() -1 );
    	   return true;
       case KeyEvent.KEYCODE_2:
    	   Log.d( TAG, "Current Zoom level : " +   mMapView.getZoomLevel() );
    	   mController.setZoom( mMapView.getZoomLevel() +1 );
    	   return true;
       }
       return super.onKeyDown(keyCode, event);
    }    
}
