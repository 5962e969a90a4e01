/*
 * Draws the sky view for a GLSurfaceView and turns the device's heading and tilt, or touch drags,
 * into camera rotations. Init builds a node tree holding the camera, the background and a geometry
 * root, and AddDefauldGeometries later fills that root with the star, constellation, Milky Way and
 * own-star nodes; onDrawFrame sets blend state and traverses the tree each frame. UpdatePos turns
 * latitude, longitude and the clock into a base orientation (_rRa, _rRevDec), which ResetCamera
 * applies before the heading and pitch. In edit mode, drags turn the view and a short tap picks a
 * sky position into _newRa/_newDec, while CaclNewPos, GetRoughX and GetRoughY map between screen
 * pixels and directions.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.SoundManager;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "GLRenderer";
	
	private static GLRenderer sInstance = null;
	
	/**
	 * Defaults until Init copies the sizes from Global or resetViewSize sets them; static, so
	 * every use of the class shares them.
	 */
	private static int VIEW_WIDTH =	480;
	private static int VIEW_HEIGHT = 320;
	
	private Context		_context;
	private TextView 	_helper = null;
	
	private	boolean	mShow = false;
	private	boolean	mEditMode = false;
	/** The sky seen as a map: only dragged positions move it, not the sensors. */
	private	boolean	mMapMode = false;
	/**
	 * Observer position set by UpdatePos: the _r fields are radians and the _d fields degrees;
	 * _rRevDec is 90 minus latitude, the first tilt ResetCamera applies.
	 */
	private float	_rRa = 0f;
	private	float	_rDec = 0f;
	private float	_rRevDec = 90f;
	private	double	_dRa = 0f;
	private	double	_dDec = 90f;
	
	private GLNode	_root = null;
	private GLCamera	_camera = null;
	private GLBackground _bg = null;
		
	private GLNode		_geoRoot = null;
	private GLNode		_geoTemp = null;
	private GLVector3	_zenith = null;
	
	/**
	 * Touch-down point; ACTION_MOVE and ACTION_UP measure the drag from it.
	 */
	private float 	_prevX = 0;
	private float 	_prevY = 0;
	
	/**
	 * _HasMyStar marks a star set from outside (SetMyStar, SetHasMyStar); _hasNewStar marks one
	 * tapped during the current edit session and is cleared by SetEditMode.
	 */
	private boolean _HasMyStar = false;
	private boolean _hasNewStar = false;
	private float _newRa = 0;
	private float _newDec = 0;
	
	private GLRenderer() {
	}
	
	/**
	 * Lazily creates the single shared renderer on first call; Init must run before drawing or
	 * touch handling, since those use the camera and nodes it builds.
	 */
	public static GLRenderer getInstance() {
        if (null == sInstance) {
            sInstance = new GLRenderer();
        }
         
        return sInstance;
    }
	
	public boolean Init(Context context) {
		VIEW_WIDTH = Global.getInstance().Width();
		VIEW_HEIGHT = Global.getInstance().Height();
		
		Log.d(TAG,"Width:" + VIEW_WIDTH + ", Height:"+ VIEW_HEIGHT);		
		_context = context;		
		_root = new GLNode();
		_camera = new GLCamera(0, VIEW_WIDTH, VIEW_HEIGHT);
		_camera.Set(GLVALUE.ROTATEX, GLType.DEG2RAD(180));
		_bg = new GLBackground(GLType.fixed(0.004f),GLType.fixed(0.289f),GLType.fixed(0.504f),GLType.fixed(0.6f));		
				
		_geoRoot = new GLNode();		
		// A node passed to SetGeometry before Init is kept in _geoTemp and re-attached here,
		// because Init replaces _geoRoot with a new empty node.
		if (_geoTemp != null) {
			SmartLog.getInstance().d(TAG, "Add child geometry node");
			_geoRoot.AddChild(_geoTemp);
		}	
		
		_root.AddChild(_camera);
		_root.AddChild(_bg);
		_root.AddChild(_geoRoot);
		
		_bg.Show(mShow);
		_geoRoot.Show(mShow);
		
		//서울 기본 위치이다
		UpdatePos(37.513954162597656, 127.03074645996094);
		// Runs after UpdatePos so the first heading 0 and pitch 0 are combined with the default
		// position's rotations.
		ResetCamera(0,0);
		mEditMode = false;
		_HasMyStar = false;
		
		return true;
	}

	/**
	 * Textures are sent again whenever the surface is created or resized, as a new surface can
	 * come with a new GL context in which earlier texture objects no longer exist.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
		Log.d(TAG,"onSurfaceCreated");
				
		HerbMilkyway.getInstance().ResetTexture(gl);
		HerbStarData.getInstance().ResetTexture(gl);
		HerbMyStar.getInstance().ResetTexture(gl);	
	}


	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG,"onSurfaceChanged");
		
		HerbMilkyway.getInstance().ResetTexture(gl);
		HerbStarData.getInstance().ResetTexture(gl);
		HerbMyStar.getInstance().ResetTexture(gl);	
		
		_camera.OnResize(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		// Both buffers are cleared and the fixed state is set on every frame; SRC_ALPHA /
		// ONE_MINUS_SRC_ALPHA blending lets textured points fade over the background, and culling
		// is off so faces draw however they wind.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glDisable(GL10.GL_CULL_FACE);
			
		_root.Traverse(gl);	
	}
	
	/**
	 * Turns a 0-based month and a day of month into degrees: days before the month from a non-leap
	 * table, plus the day, scaled by 360/365. Example: month 2, day 10 gives (59 + 10) * 0.9863 ≈
	 * 68.05. A month above 11 gives 0.
	 */
	private float getDates(int month, int day) {
		float[] days = {0.0f,31.0f,59.0f,90.0f,120.0f,151.0f,181.0f,212.0f,243.0f,273.0f,304.0f,334.0f};
		float dates;
		
		if(month > 11)  {
			dates = 0.0f;
		} else {
			dates = (days[month] + day) * (360.0f / 365.0f);	
		}
		return dates;
        
	}
	
	public void ResetHelper() {
	}
	
	/**
	 * Handles and consumes events only in edit mode; otherwise it returns false so the caller can
	 * use them. Each pixel dragged turns the view by 1/5 degree.
	 */
	public boolean onTouch(MotionEvent event) {
		if (IsEditMode() == true) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				_prevX = event.getX();
				_prevY = event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Previews the drag without storing it: _compass and _roll change only on
				// ACTION_UP, so each MOVE measures from the touch-down point. Example: 50 px to
				// the right from compass 100 shows heading 90.
				float x2 = event.getX();
				float y2 = event.getY();
				float newX = _compass - (x2 - _prevX) / 5;
				float newY = _roll + (y2 - _prevY) / 5;
				
				GLType.TrimDegree(newX);
				ResetCamera(newX, newY);
				ResetHelper();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				float x2 = event.getX();
				float y2 = event.getY();
				float distx = x2 - _prevX;
				float disty = y2 - _prevY;
				// Squared distance, compared below against 40, so a release within about 6.3 px of
				// the touch-down counts as a tap (3 px by 4 px gives 25).
				float dist = distx * distx + disty * disty;
				_compass -= distx / 5;
				_roll += disty / 5;		
				
				_compass = (float) GLType.TrimDegree(_compass);
				
				// Pitch is kept inside (0, 90): 0 or below snaps to 10, and 90 or above snaps to
				// 80.
				if(_roll <= 0f)
					_roll = 10f;
				if(_roll >= 90f)
					_roll = 80f;
				
				ResetCamera(_compass, _roll);
					
				//Detect if is a push touch
				if (dist < 40) {
					//Calculate the new ra, dec of the new push star
					CaclNewPos(x2, y2);					
					// The tapped direction becomes the new own-star position and is flagged, so
					// HasMyStar reports true until the next SetEditMode.
					_hasNewStar = true;
					HerbMyStar.getInstance().SetNewPos(_newRa, _newDec);	
					
					//sound
					SoundManager.getInstance().Play(R.raw.objinfo_favorite);
				}			
				ResetHelper();
			}
			return true;	//consume
		}
		
		return false;
	}
	
	/**
	 * Heading in degrees, wrapped to 0..360, and pitch in degrees; shared by sensor updates and
	 * touch drags and passed to ResetCamera.
	 */
	private float _compass = 0f;
	private float _roll = 0f;
	public void updateCompass(float cur_compass, final float cur_roll) {
		updateCompass(cur_compass, cur_roll, false);
	}

	/** fromTouch: a position dragged on the map; in map mode only these move the view. */
	public void updateCompass(float cur_compass, final float cur_roll, boolean fromTouch) {
		
		// Input moves the view only while shown, outside edit mode, and either outside map mode or
		// when it comes from a touch. The roll is negated and clamped to [-90, 90], wider than the
		// touch path's limits.
		if ( mShow && !mEditMode && (fromTouch || !mMapMode) ) {
			_compass = cur_compass;
			_roll = -cur_roll;
			_compass = (float) GLType.TrimDegree(_compass);
				
			if(_roll >= 90)
				_roll = 90f;
			
			if(_roll <= -90)
				_roll = -90f;
			
			ResetCamera(_compass, _roll);		
		}
	}
	
	/**
	 * Applies the observer rotations (90 minus latitude about X, then _rRa plus pi about the
	 * sphere's Z) before the view rotations from heading newX and pitch newY in degrees; they
	 * compose on the camera frame, so their order shapes the result.
	 */
	private void ResetCamera(float newX, float newY) {
		_camera.Reset();
		_camera.Set(GLVALUE.ROTATEX, _rRevDec);
		_camera.Set(GLVALUE.ROTATESPHEREZ, _rRa + GLType.GLT_PI);
		
		_camera.Set(GLVALUE.ROTATEZ, GLType.DEG2RAD(180 - newX));
		_camera.Set(GLVALUE.ROTATEX, GLType.DEG2RAD(90 - newY));
		
	}
	
	/**
	 * Builds a direction from angles in radians: the X axis is turned by dec about Y, then by ra
	 * about Z.
	 */
	private GLVector3 Spher2Vector(float ra, float dec) {
		GLVector3 v = new GLVector3(1, 0, 0);
		GLMatrix mrot = new GLMatrix();
		mrot.Rotate(dec, 0, 1, 0);
		GLVector3 vpos2 = mrot.RotateVector(v);
		mrot.Identity();
		mrot.Rotate(ra, 0, 0, 1);
		GLVector3 vres = mrot.RotateVector(vpos2);
		
		return vres;
		
	}
	
	public void UpdatePos(Double lat, Double lon) {

		Date _date = new Date();
        int hour = _date.getHours();
        int min = _date.getMinutes();
        int sec = _date.getSeconds();       
        int moffset = _date.getTimezoneOffset();
        double dates = getDates(_date.getMonth(), _date.getDate());
        
    	double curlong = lon.floatValue();
    	double curLat = lat.floatValue();
    	
    	// Angle = longitude + date angle + UTC hours * 15, since getTimezoneOffset gives the
    	// minutes to add to local time to reach UTC. Example: longitude 127.03, 1 January (0.99),
    	// local 12:00:00 with offset -540 gives 127.03 + 0.99 + (12 - 9) * 15 = 173.02.
    	_dRa = curlong + dates + (hour + (min + moffset)/60.0 + sec/3600.0)*15;
    	_dRa = GLType.TrimDegree(_dRa);
    	_dDec = curLat;
    	
    	_rRa = GLType.DEG2RAD((float)_dRa);
    	_rDec = GLType.DEG2RAD((float)_dDec);
    	_rRevDec = GLType.DEG2RAD(90-(float)_dDec);
        
    	Log.d(TAG,"Position Updated:" + _dRa + ", "+ _dDec);
	}
	
	/**
	 * Reports whether a position in degrees lies above the horizon: its direction needs a positive
	 * dot product with the zenith, so less than 90 degrees away. It first sets up the own-star
	 * helper at the current position whenever that helper's Init returns true.
	 */
	public boolean IsVisable(float ra, float dec) {
		boolean isVisable = false;
		GLVector3 dir = Spher2Vector(GLType.DEG2RAD(ra), GLType.DEG2RAD(dec));
		
		if (HerbMyStar.getInstance().Init(_context) == true) {				
			HerbMyStar.getInstance().SetPos(_rRa , _rDec);
			Log.d(TAG,"Init HerbMyStar with:" + _rRa + ", "+ _rDec);
		}
		_zenith = HerbMyStar.getInstance().GetZenith();		
		if (dir.Dot(_zenith) > 0)
			isVisable = true;
			
		return isVisable;		
	}
	
	public void SetMapMode(boolean fset) {
		mMapMode = fset;
	}

	/** Whether Init has built the scene (RemoveAll drops it). */
	public boolean isInit() {
		return _root != null;
	}

	public boolean isShow() {
		return mShow;
	}

	/** The screen size the pixel mapping (CaclNewPos, GetRoughX, GetRoughY) uses. */
	public void resetViewSize(int width, int height) {
		VIEW_WIDTH = width;
		VIEW_HEIGHT = height;
	}

	public boolean IsEditMode() {
		return mEditMode;
	}
	
	public void SetCaptureMode(final boolean fset) {
		_bg.Black(fset);
	}
	
	public void SetHasMyStar(boolean fSet) {
		_HasMyStar = fSet;
	}
	
	public boolean HasMyStar() {
		return _HasMyStar || _hasNewStar;
	}
	
	/**
	 * Entering or leaving edit mode clears any tapped star, blacks out or restores the background,
	 * and shows the own-star marker at the observer position only while editing. Needs the scene
	 * from Init, as _bg is used without a check.
	 */
	public void SetEditMode(final boolean fset, TextView helper) {
		//Reset the new star flag
		_hasNewStar = false;	
		_helper = helper;
		
		mEditMode = fset;
		_bg.Black(fset);
		
		HerbMyStar.getInstance().SetPos(_rRa, _rDec);
		HerbMyStar.getInstance().Show(fset);
		HerbConstellation.getInstance().SetEditMode(fset);
	}
	
	public void AddDefauldGeometries() {
		GLNode star = HerbStarData.getInstance().GetNode();			
		GLNode cons = HerbConstellation.getInstance().GetNode();
		GLNode Milkyway = HerbMilkyway.getInstance().GetNode();	
		GLNode myStars = HerbMyStar.getInstance().GetNode();	
		
		// The geometry children are added Milky Way first and own stars last.
		_geoRoot.AddChild(Milkyway);
		_geoRoot.AddChild(cons);
		_geoRoot.AddChild(star);	
		_geoRoot.AddChild(myStars);	
	}
	
	public GLNode GetGeoChild() {
		return _geoRoot.Child();
	}
	
	/**
	 * Drops the whole scene; isInit then returns false, and Init must run again before methods
	 * that use _camera or _bg.
	 */
	public void RemoveAll() {
		mShow = false;
		mEditMode = false;
		_camera = null;
		_bg = null;
		_geoRoot = null;
		_geoTemp = null;
		_root = null;
	}
	
	public void Show(boolean fshow) {
		mShow = fshow;
		// The null checks let this run before Init or after RemoveAll.
		if (_bg != null)
			_bg.Show(mShow);
		if ( _geoRoot != null)
			_geoRoot.Show(mShow);
	}
		
	/**
	 * Shares _newRa/_newDec with taps, so GetMyRa and GetNewRa return the same value.
	 */
	public void SetMyStar(float ra, float dec) {
		_HasMyStar = true;
		_newRa = ra;
		_newDec = dec;
		
		HerbMyStar.getInstance().SetNewPos(_newRa, _newDec);
	}
	
	public Float GetMyRa() {
		return _newRa;
	}
	
	public Float GetMyDec() {
		return _newDec;
	}
	
	
	/**
	 * Maps a pixel to sky coordinates through the camera basis, with left = up x (-forward); both
	 * offsets are divided by the width so the scale matches on both axes. Example: 480x320 and a
	 * tap at (360, 80) give projleft 0.25 and projup 0.1667; forward + 0.25 left + 0.1667 up is
	 * normalised, atan2(y, x) plus 180, wrapped, gives _newRa and asin(z) gives _newDec.
	 */
	private void CaclNewPos(float x, float y) {
		GLVector3 vfor = _camera.Forward();
		GLVector3 zFlipped = new GLVector3(0,0,0);
		zFlipped = zFlipped.Sub(vfor);
		
		GLVector3 vup = _camera.Up();
		GLVector3 vLeft = vup.Cross(zFlipped);
		vLeft.Normalize();
				
		float projleft = (x - VIEW_WIDTH / 2) / (float)VIEW_WIDTH;		
		float projup = (VIEW_HEIGHT / 2 - y) / (float)VIEW_WIDTH;
		
		GLVector3 vnew = vfor.Add(vLeft.Multi(projleft));
		vnew = vnew.Add(vup.Multi(projup));
		vnew.Normalize();
		
		_newRa = (float)GLType.TrimDegree(180 + GLType.RAD2DEG(Math.atan2(vnew.y(), vnew.x())));
		_newDec = (float)GLType.RAD2DEG(Math.asin(vnew.z()));
	}
	
	public float GetNewRa() {
		return _newRa;
	}
	
	public float GetNewDec() {
		return _newDec;
	}
	
	/**
	 * Returns -1 unless the direction's dot product with the negated forward vector is at least
	 * 0.8 (within about 37 degrees for unit vectors). Otherwise it offsets from the centre by
	 * width times the left component: width 480 and 0.1 give 240 - 48 = 192.
	 */
	public int GetRoughX(GLVector3 vres) {
		GLVector3 vfor = _camera.Forward();
		GLVector3 zFlipped = new GLVector3(0,0,0);
		zFlipped = zFlipped.Sub(vfor);
		
		GLVector3 vup = _camera.Up();
		GLVector3 vLeft = vup.Cross(zFlipped);
		vLeft.Normalize();
		
		int x = 0;
		if (vres.Dot(zFlipped) < 0.8f) {
			x = -1;
		}	
		else {
			float projleft = vres.Dot(vLeft);
			x = VIEW_WIDTH / 2 - (int)(VIEW_WIDTH * projleft);
		}
		return x;
	}

	/**
	 * Same cut-off as GetRoughX; here the height times the up component is added to the centre:
	 * height 320 and 0.1 give 160 + 32 = 192.
	 */
	public int GetRoughY(GLVector3 vres) {
		GLVector3 vfor = _camera.Forward();
		GLVector3 zFlipped = new GLVector3(0,0,0);
		zFlipped = zFlipped.Sub(vfor);
		
		GLVector3 vup = _camera.Up();
		GLVector3 vLeft = vup.Cross(zFlipped);
		vLeft.Normalize();
		
		int y = 0;
		if (vres.Dot(zFlipped) < 0.8f) {
			y = -1;
		}
		else {
			float projup = vres.Dot(vup);			
			y =  VIEW_HEIGHT / 2 + (int)(VIEW_HEIGHT * projup);
		}
		return y;
	}
	
	/**
	 * Before Init the node is also kept in _geoTemp so Init can attach it to the root it builds.
	 */
	public void SetGeometry(GLNode node) {
		if (_geoRoot != null) {
			SmartLog.getInstance().d(TAG, "Add child geometry node");
			
			_geoRoot.AddChild(node);
		}
		else {			
			SmartLog.getInstance().d(TAG, "Add child geometry node");
			_geoTemp = node;
			_geoRoot = new GLNode();
			_geoRoot.AddChild(node);
		}
	}
	
	public boolean hasNewStar() {
		return _hasNewStar;
	}
}
