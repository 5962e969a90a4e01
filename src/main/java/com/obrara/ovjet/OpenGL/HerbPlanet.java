/*
 * Builds the sun, moon and seven planets as patches in a scene graph, all shared through one
 * lazily created instance. The private constructor calls RemoveAll, which creates a new root node
 * and one patch per body and attaches them. Init then fills one GLOrbit per body with its orbital
 * elements and computes its position. It places the matching patch there, textures or hides it by
 * GLRenderer visibility, and calls Generate last. The static isInit flag lets Init run once until
 * RemoveAll clears it. GetNode exposes the root, and GetList and getCount expose the computed
 * orbits.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;

import com.obrara.ovjet.R;

import javax.microedition.khronos.opengles.GL10;

public class HerbPlanet {
    	
	private static final String TAG = "HerbPlanet";
	
	private static HerbPlanet sInstance = null;
	/**
	 * Static, so it holds across every RemoveAll and Init call on the single instance. It is true
	 * only after Init has run to its end, and RemoveAll clears it so a rebuilt scene can be set up
	 * again.
	 */
	private static boolean isInit = false;
	
	/**
	 * Holds the orbits in the order Init creates them: index 0 is the sun, 1 the moon, and Mercury
	 * to Neptune sit at 2 to 8. Slots past _num stay null, and every slot is null before Init.
	 */
	private GLOrbit[] 						_planets = new GLOrbit[11];
	
	/**
	 * Number of filled entries in _planets: 0 until Init, and 9 after it.
	 */
	private int 							_num=0;
	/**
	 * Right-ascension gap between sun and moon, trimmed by GLType.TrimDegree; it is used only to
	 * pick the moon icon.
	 */
	private float 							_smAngle=0.f;

    /**
     * Set only by Init and null until then; ResetTexture passes this value on to every patch.
     */
    private Context 						_context = null;
	private GLNode 				    		_starRoot = null;
	
	private GeoSpacePatch 					_sun = null;	// SUN
	private GeoSpacePatch 					_moon = null;	// Moon

	private GeoSpacePatch 					_mercury = null;
	private GeoSpacePatch 					_venus = null;
	private GeoSpacePatch 					_mars = null;
	private GeoSpacePatch 					_jupiter = null;
	private GeoSpacePatch 					_saturn = null;
	private GeoSpacePatch 					_uranus = null;
	private GeoSpacePatch 					_neptune = null;
				
	/**
	 * Base for orbit IDs. GEN_ID adds the array index, so the sun gets 101, the moon 102 and
	 * Neptune 109.
	 */
	public static final int PLANET_ID_START = 101;

	/**
	 * Drawable chosen for the moon. It changes only when Init finds the moon visible, so otherwise
	 * CurMoon keeps returning the earlier choice, which starts as icon07.
	 */
	private int _CurMoon = R.drawable.sky_moon_icon07;
		
	private HerbPlanet() {
		RemoveAll();
	}
	
	/**
	 * Calls Generate on each of the nine patches. Init calls this last, after every patch has its
	 * position and texture.
	 */
	public void Generate() {
		_sun.Generate();
		_moon.Generate();
		_mercury.Generate();
		_venus.Generate();
		_mars.Generate();
		_jupiter.Generate();
		_saturn.Generate();
		_uranus.Generate();
		_neptune.Generate();
	}
	
	public GLNode GetNode() { return _starRoot; }
	
	/**
	 * Creates the single instance on first call. Its constructor already builds the patches, so
	 * Init can be called on the returned object straight away.
	 */
	public static HerbPlanet getInstance() {
		if(sInstance==null) {
			sInstance = new HerbPlanet();
		}
		return sInstance;
	}
	
	/**
	 * Drops the whole scene and builds a new root with nine fresh, unpositioned patches, added as
	 * sun, moon, then Mercury to Neptune. It also clears isInit so the next Init recomputes
	 * positions and textures. The orbit array and _num keep their old contents until that Init
	 * runs.
	 */
	public void RemoveAll() {
		_starRoot = null;
		_sun = null;
		_moon = null;
		_mercury = null;
		_venus = null;
		_mars = null;
		_jupiter = null;
		_saturn = null;
		_uranus = null;
		_neptune = null;
				
		_starRoot = new GLNode();
				
		// Each patch gets GLType.DISTANCE less its own offset, from 6 for Neptune to 15 for the
		// moon, so no two bodies share a distance value.
		_sun = new GeoSpacePatch(GLType.DISTANCE - 14, 18.f, 18.f);
		_moon = new GeoSpacePatch(GLType.DISTANCE - 15, 18.f, 18.f);	
		
		_mercury = new GeoSpacePatch(GLType.DISTANCE - 12, 9.f, 9.f);
		_venus = new GeoSpacePatch(GLType.DISTANCE - 11, 10.f, 10.f);
		_mars = new GeoSpacePatch(GLType.DISTANCE - 10, 8.f, 8.f);
		_jupiter = new GeoSpacePatch(GLType.DISTANCE - 9, 11.f, 11.f);
		_saturn = new GeoSpacePatch(GLType.DISTANCE - 8, 9.f, 9.f);
		_uranus = new GeoSpacePatch(GLType.DISTANCE - 7, 7.f, 7.f);
		_neptune = new GeoSpacePatch(GLType.DISTANCE - 6, 7.f, 7.f);
		
		_sun.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_moon.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_mercury.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_venus.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_mars.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_jupiter.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_saturn.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_uranus.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
		_neptune.Set(22, 0.5f, 0.5f, 0.5f, 0.5f);
									
		_starRoot.AddChild(_sun);
		_starRoot.AddChild(_moon);
		_starRoot.AddChild(_mercury);
		_starRoot.AddChild(_venus);
		_starRoot.AddChild(_mars);
		_starRoot.AddChild(_jupiter);
		_starRoot.AddChild(_saturn);
		_starRoot.AddChild(_uranus);
		_starRoot.AddChild(_neptune);
		
		isInit=false;
	}
	
	/**
	 * Reloads each body's texture for the given GL context. It depends on Init having stored
	 * _context first.
	 */
	public void ResetTexture(GL10 gl) {
		_sun.ResetTexture(gl, _context);
		_moon.ResetTexture(gl, _context);
		
		_mercury.ResetTexture(gl, _context);
		_venus.ResetTexture(gl, _context);
		_mars.ResetTexture(gl, _context);
		_jupiter.ResetTexture(gl, _context);
		_saturn.ResetTexture(gl, _context);
		_uranus.ResetTexture(gl, _context);
		_neptune.ResetTexture(gl, _context);
	}
	
	public int getCount() {	return _num; }
	public GLOrbit[] GetList() { return _planets; }
	public int CurMoon() { return _CurMoon; }
	
	private static int GEN_ID(int n) { return PLANET_ID_START+n; }
	
	/**
	 * Returns false and does nothing once set up; otherwise it computes all nine bodies and
	 * returns true. It needs the patches from RemoveAll, which the constructor provides.
	 */
	public boolean Init(Context context) {
		if( isInit ) return false;

		_context = context;
		
		_num=0;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.sun));				// SUN
		_planets[_num].SetAscendingNode(0.0, 0.0);			// N[0]
		_planets[_num].SetInclination(0.0, 0.0);			// i[0]
		_planets[_num].SetOmega(282.9403991699219, 4.70935E-5);	// w1[0]
		_planets[_num].SetMajorAxis(1.000000, 0.0);		// a[0]
		_planets[_num].SetEccentricity(0.01670899987220764, -1.151E-09); // e[0]
		_planets[_num].SetAnomaly(356.0469970703125, 0.9856002330780029);	// M[0]
		// The sun is computed first, from its own elements only. Every planet below passes
		// _planets[0] to CalculatePlanet, so this block must stay first.
		_planets[_num].CalculateSun();
		_planets[_num].SetGeo(_sun);
		_sun.SetPos(_planets[_num].ra(),_planets[_num].dec());
		// A body outside GLRenderer's visible region gets no texture and is hidden; the same test
		// follows each body below.
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) {
			_sun.SetTexture(R.drawable.sky_sun_icon);
		} else _sun.Show(false);
		
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.moon));	// Moon
		_planets[_num].SetAscendingNode(125.122802734375, -0.0529538094997406);
		_planets[_num].SetInclination(5.145400047302246, 0.0);
		_planets[_num].SetOmega(318.0633850097656, 0.16435731947422028);
		_planets[_num].SetMajorAxis(60.2666015625,0.0);
		_planets[_num].SetEccentricity(0.05490000173449516, 0.0);
		_planets[_num].SetAnomaly(115.36540222167969, 13.064992904663086);
		// The moon uses its own calculation and does not take the sun's orbit.
		_planets[_num].CalculateMoon();
		_planets[_num].SetGeo(_moon);
		_moon.SetPos(_planets[_num].ra(),_planets[_num].dec());
		
		// Picks the icon by bands 50 wide, except 200 to 260, which is 60. For example, a trimmed
		// angle of 120 falls in the 100 to 150 band and gives icon03; an angle of 330 reaches the
		// final else and gives icon07.
		_smAngle = (float)GLType.TrimDegree(_planets[0].ra()-_planets[1].ra());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) {
			if(_smAngle<50.f) {
				_CurMoon=R.drawable.sky_moon_icon01;
			} else if(_smAngle<100.f) {
				_CurMoon=R.drawable.sky_moon_icon02;
			} else if(_smAngle<150.f) {
				_CurMoon=R.drawable.sky_moon_icon03;
			} else if(_smAngle<200.f) {
				_CurMoon=R.drawable.sky_moon_icon04;
			} else if(_smAngle<260.f) {
				_CurMoon=R.drawable.sky_moon_icon05;
			} else if(_smAngle<310.f) {
				_CurMoon=R.drawable.sky_moon_icon06;
			} else _CurMoon=R.drawable.sky_moon_icon07;
			
			_moon.SetTexture(_CurMoon);
		} else _moon.Show(false);

		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.mercury)); // Mercury
		_planets[_num].SetAscendingNode(48.331298828125, 0.0000324587);
		_planets[_num].SetInclination(7.004700183868408, 0.00000005);
		_planets[_num].SetOmega(29.124099731445312, 0.0000101444);
		_planets[_num].SetMajorAxis(0.3870980143547058,0.0);
		_planets[_num].SetEccentricity(0.20563499629497528, 5.59E-10);
		_planets[_num].SetAnomaly(168.6562042236328, 4.092334270477295);
		// Like each planet after it, Mercury is computed against the sun's orbit at index 0.
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_mercury);
		_mercury.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _mercury.SetTexture(R.drawable.sky_planet_mercury); }
		else _mercury.Show(false);
		
		
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.venus)); // Venus
		_planets[_num].SetAscendingNode(76.67990112304688, 0.0000246590);
		_planets[_num].SetInclination(3.3945999145507812, 0.00000002750);
		_planets[_num].SetOmega(54.89099884033203, 0.0000138374);
		_planets[_num].SetMajorAxis(0.723330020904541,0.0);
		_planets[_num].SetEccentricity(0.006773000117391348, -1.302E-09);
		_planets[_num].SetAnomaly(48.00519943237305, 1.6021301746368408);
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_venus);
		_venus.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _venus.SetTexture(R.drawable.sky_planet_venus); }
		else _venus.Show(false);
		
		
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.mars)); // Mars
		_planets[_num].SetAscendingNode(49.55739974975586, 0.0000211081);
		_planets[_num].SetInclination(1.8496999740600586,  -0.00000001780);
		_planets[_num].SetOmega(286.5015869140625, 0.0000292961);
		_planets[_num].SetMajorAxis(1.523688,0.000000000);
		_planets[_num].SetEccentricity(0.09340500086545944, 2.516E-09);
		_planets[_num].SetAnomaly(18.602100372314453, 0.524020791053772);
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_mars);
		_mars.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _mars.SetTexture(R.drawable.sky_planet_mars); }
		else _mars.Show(false);
		
		
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.jupiter)); // Jupiter
		_planets[_num].SetAscendingNode(100.4542007446289, 0.0000276854);
		_planets[_num].SetInclination(1.3029999732971191, -0.0000001557);
		_planets[_num].SetOmega(273.877685546875, 0.0000164505);
		_planets[_num].SetMajorAxis(5.20256,0.000000000);
		_planets[_num].SetEccentricity(0.0484980009496212, 4.469E-09);
		_planets[_num].SetAnomaly(19.895000457763672, 0.08308529853820801);
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_jupiter);
		_jupiter.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _jupiter.SetTexture(R.drawable.sky_planet_jupiter); }
		else _jupiter.Show(false);
		
		
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.saturn)); // Saturn
		_planets[_num].SetAscendingNode(113.66339874267578, 0.0000238980);
		_planets[_num].SetInclination(2.488600015640259, -0.0000001081);
		_planets[_num].SetOmega(339.3938903808594, 0.0000297661);
		_planets[_num].SetMajorAxis(9.55475,0.000000000);
		_planets[_num].SetEccentricity(0.055546000599861145, -9.499E-09);
		_planets[_num].SetAnomaly(316.9670104980469, 0.033444229513406754);
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_saturn);
		_saturn.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _saturn.SetTexture(R.drawable.sky_planet_icon_saturn); }
		else _saturn.Show(false);
		
		
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.uranus)); // URANUS
		_planets[_num].SetAscendingNode(74.00050354003906, 0.000013978);
		_planets[_num].SetInclination(0.7732999920845032,            0.0000000190);
		_planets[_num].SetOmega(96.66120147705078, 0.0000305650);
		_planets[_num].SetMajorAxis(19.18171, -0.0000000155);
		_planets[_num].SetEccentricity(0.047318000346422195, 7.45E-09);
		_planets[_num].SetAnomaly(142.5904998779297, 0.011725805699825287);
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_uranus);
		_uranus.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _uranus.SetTexture(R.drawable.sky_planet_uranus); }
		else _uranus.Show(false);
				
		_num++;
		_planets[_num] = new GLOrbit(GEN_ID(_num));
		_planets[_num].SetName(_context.getString(R.string.neptune)); // Neptune
		_planets[_num].SetAscendingNode(131.7805938720703, 0.0000301730);
		_planets[_num].SetInclination(1.7699999809265137, -0.0000002550);
		_planets[_num].SetOmega(272.8460998535156, -0.0000060270);
		_planets[_num].SetMajorAxis(30.05826, 3.313E-08);
		_planets[_num].SetEccentricity(0.008605999872088432,0.00000000215);
		_planets[_num].SetAnomaly(260.2471008300781, 0.005995146930217743);
		_planets[_num].CalculatePlanet(_planets[0]);
		_planets[_num].SetGeo(_neptune);
		_neptune.SetPos(_planets[_num].ra(),_planets[_num].dec());
		if(GLRenderer.getInstance().IsVisable(_planets[_num].ra(),_planets[_num].dec())) { _neptune.SetTexture(R.drawable.sky_planet_neptune); }
		else _neptune.Show(false);		
				
		// After this last increment _num is 9, the value getCount reports.
		_num++;//9
		Generate();
				
		// Set only once every body has been placed, so an exception partway through leaves Init
		// free to run again.
		isInit=true;
		return true;
	}
}
