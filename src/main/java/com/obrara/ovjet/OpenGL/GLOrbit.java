package com.obrara.ovjet.OpenGL;

import java.util.Date;

public class GLOrbit extends HerbSpaceElem{
	private String _name;
	private GeoSpacePatch _geo=null;

	private long dayNum=0;
	private double _N = 0; //	longitude of the ascending node				(in degrees)
	private double _i = 0; //	inclination to the ecliptic (plane of the Earth's orbit)	(in degrees)
	private double _w = 0; //	argument of perihelion						(in degrees)
	private double _a = 0; //	semi-major axis
	private double _e = 0; //	eccentricity	(dimensionless)
	private double _M = 0; //	mean anomaly (0 at perihelion; increase uniformly with time)	(in degrees)
	private double _ra=0;	// right ascension
	private double _dec=0;	// declination
	private double _oblecl = 0; 
	private double _xequat = 0;		
	private double _yequat = 0;		
	private double _zequat = 0;		

	/**
	 * dayNum is taken once here, so every Set* call and the obliquity use the construction day,
	 * not the day of a later calculation.
	 */
	public GLOrbit(int j2000Flag) {
		super(j2000Flag);
		dayNum=calcDayNum();
		// This is the obliquity in degrees; at dayNum 0 it is 23.4393.
		_oblecl = GLType.TrimDegree((23.4393f -3.563E-7 *dayNum));
	}

	/**
	 * geo must not be null. These mode 22 values match the unfocused state in SetFocus.
	 */
	public void SetGeo(GeoSpacePatch geo){
		_geo=geo;
		_geo.Set(22,1.0f,1.0f,0.8f,0.8f);
	}

	@Override
	public void SetFocus(boolean fset){
		if(_geo==null)return;
		if(fset)_geo.Set(22,1.0f,1.0f,1.0f,1.0f);
		else _geo.Set(22,1.0f,1.0f,0.8f,0.8f);
	}
	
	
	public double x() {
		return _xequat;
	}

	public double y() {
		return _yequat;
	}

	public double z() {
		return _zequat;
	}

	// Trig functions on degrees
	private double sin_deg(double x){
		return Math.sin( GLType.DEG2RAD(x));
	}

	private double cos_deg(double x){
		return Math.cos( GLType.DEG2RAD(x));
	}

	/**
	 * Counts whole days from the current local date using integer division. For 2000-01-01 this
	 * gives 734000 - 3500 + 30 + 1 - 730530 = 1.
	 */
	private static long calcDayNum(){
		Date date=new Date();
		long Y = date.getYear()+1900;
		long M =date.getMonth()+1;
		long D =date.getDate();
		return (367*Y -((7*(Y +((M +9)/12)))/4) +((275* M)/9) + D -730530);
	}

	public void SetName(String n){
		_name=n;
	}

	public String Name(){
		return _name;
	}

	public float ra(){
		return (float)_ra;
	}

	public float dec(){
		return (float)_dec;
	}
	
	/**
	 * Each element is its base value plus a daily rate times dayNum. Only the perihelion argument
	 * and the mean anomaly go through TrimDegree; N, i, a and e keep the raw sum.
	 */
	public void SetAscendingNode(double v, double dayvar){
		_N= v+(dayNum)*dayvar;
	}

	public void SetInclination(double v, double dayvar){
		_i= v+(dayNum)*dayvar;
	}

	public void SetOmega(double v, double dayvar){
		_w= GLType.TrimDegree(v+(dayNum)*dayvar);
	}

	public void SetMajorAxis(double v, double dayvar){
		_a= v+(dayNum)*dayvar;
	}

	public void SetEccentricity(double v, double dayvar){
		_e= v+(dayNum)*dayvar;
	}

	public void SetAnomaly(double v, double dayvar){
		_M= GLType.TrimDegree(v+(dayNum)*dayvar);
	}
	
	/**
	 * Uses only M, e and w. The orbit lies in the ecliptic (z = 0), the result is not scaled by a,
	 * and the one-step E is used without iteration.
	 */
	public void CalculateSun(){
		//	E = M + (180/pi) * e * sin(M) * (1 + e * cos(M))
		double E= GLType.TrimDegree(_M + (180/Math.PI) * _e * sin_deg(_M) *  ( 1 + _e * cos_deg(_M) ));
		//	x = cos(E) - e
		//	y = sin(E) * sqrt(1 - e*e)
		//	r = sqrt( x*x + y*y )
		//	v = atan2( y, x )
		//	lon = v + w
		//	xh = r*cos(lon)
		//	yh = r*sin(lon)
		//	zh = 0
		double x = cos_deg(E)  -  _e;
		double y = sin_deg(E) * Math.sqrt(1.0f - _e*_e);
		double r = Math.sqrt( x*x + y*y );
		double v = GLType.RAD2DEG(Math.atan2( y, x ));
		double lon = GLType.TrimDegree(_w + v);
		x = r * cos_deg(lon);
		y = r * sin_deg(lon);
		double z=0.0f;
		_xequat = x;
		_yequat = cos_deg(_oblecl)*y - sin_deg(_oblecl)*z;
		_zequat = sin_deg(_oblecl)*y + cos_deg(_oblecl)*z;
		_ra = GLType.TrimDegree(GLType.RAD2DEG(Math.atan2( _yequat, _xequat )));
		_dec = GLType.RAD2DEG(Math.asin( _zequat ));
	}

	/**
	 * Applies Newton's method to Kepler's equation in degrees, E - (180/pi)*e*sin(E) = M, and
	 * stops once a step is within 0.005 degrees. There is no iteration cap; for e below 1 the
	 * divisor 1 - e*cos(E) stays positive.
	 */
	private double IterateE(double EE){
		//	E1 = E
		//	Do
		//		E0 = E1
		//		E1 = E0 - ( E0 - (180/pi) * e * sin(E0) - M ) / ( 1 - e * cos(E0) )
		//	While( abs(E1-E0) > 0.005 )
		double E0 = EE;
		double E1=E0-((E0-(180/Math.PI)*_e*sin_deg(E0)-_M)/(1-_e*cos_deg(E0)));
		while(Math.abs(E1-E0)>0.005f){
			E0=E1;
			E1=E0-((E0-(180/Math.PI)*_e*sin_deg(E0)-_M)/(1-_e*cos_deg(E0)));
		}
		return (E1);
	}

	/**
	 * This works like CalculatePlanet without the sun offset. Dec divides zequat by r so asin
	 * receives a ratio.
	 */
	public void CalculateMoon(){
		//	E = M + (180/pi) * e * sin(M) * (1 + e * cos(M))
		double E0 = GLType.TrimDegree(_M + (180/Math.PI) * _e * sin_deg(_M) *  ( 1 + _e * cos_deg(_M) ));

		double E= GLType.TrimDegree(IterateE(E0));
		//	x = a * (cos(E) - e)
		//	y = a * sqrt(1 - e*e) * sin(E)
		//	r = sqrt( x*x + y*y )
		//	v = atan2( y, x ) 
		//	xeclip = r * ( cos(N) * cos(w + v) - sin(N) * sin(w + v) * cos(i) )
		//	yeclip = r * ( sin(N) * cos(w + v) + cos(N) * sin(w + v) * cos(i) )
		//	zeclip = r * sin(w + v) * sin(i)
		//	xequat = xeclip
		//	yequat = yeclip * cos(oblecl) - zeclip * sin(oblecl)
		//	zequat = yeclip * sin(oblecl) + zeclip * cos(oblecl)
		//	RA  = atan2( yequat, xequat )
		//	Dec = asin( zequat / r )
		double x = _a * (cos_deg(E) - _e);
		double y = _a * Math.sqrt(1.0f - _e*_e) * sin_deg(E);
		double r = Math.sqrt( x*x + y*y );
		double v = GLType.RAD2DEG(Math.atan2( y, x ));
		double xeclip = r * ( cos_deg(_N) * cos_deg(_w + v) - sin_deg(_N) * sin_deg(_w + v) * cos_deg(_i) );
		double yeclip = r * ( sin_deg(_N) * cos_deg(_w + v) + cos_deg(_N) * sin_deg(_w + v) * cos_deg(_i) );
		double zeclip = sin_deg(_w+v) * r * sin_deg(_i);

		_xequat = xeclip;
		_yequat = cos_deg(_oblecl)*yeclip - sin_deg(_oblecl)*zeclip;
		_zequat = sin_deg(_oblecl)*yeclip + cos_deg(_oblecl)*zeclip;
		_ra = GLType.TrimDegree(GLType.RAD2DEG(Math.atan2( _yequat, _xequat )));
		_dec = GLType.RAD2DEG(Math.asin( _zequat / r  ));
	}

	/**
	 * sun must already have run CalculateSun, because its equatorial coordinates are added so both
	 * results share the sun object's origin. Adding after the obliquity rotation is valid because
	 * both vectors went through the same rotation.
	 */
	public void CalculatePlanet(GLOrbit sun){
		//	E = M + (180/pi) * e * sin(M) * (1 + e * cos(M))
		double E0 = GLType.TrimDegree(_M + (180/Math.PI) * _e * sin_deg(_M) *  ( 1 + _e * cos_deg(_M) ));

		double E= GLType.TrimDegree(IterateE(E0));
		//	x = a * (cos(E) - e)
		//	y = a * sqrt(1 - e*e) * sin(E)
		//	r = sqrt( x*x + y*y )
		//	v = atan2( y, x ) 
		//	xeclip = r * ( cos(N) * cos(w + v) - sin(N) * sin(w + v) * cos(i) )
		//	yeclip = r * ( sin(N) * cos(w + v) + cos(N) * sin(w + v) * cos(i) )
		//	zeclip = r * sin(w + v) * sin(i)
		//	xequat = xeclip
		//	yequat = yeclip * cos(oblecl) - zeclip * sin(oblecl)
		//	zequat = yeclip * sin(oblecl) + zeclip * cos(oblecl)
		//	RA  = atan2( yequat, xequat )
		//	Dec = asin( zequat / r )
		double x = _a * (cos_deg(E) - _e);
		double y = _a * Math.sqrt(1.0f - _e*_e) * sin_deg(E);
		double r = Math.sqrt( x*x + y*y );
		double v = GLType.RAD2DEG(Math.atan2( y, x ));
		double xeclip = r * ( cos_deg(_N) * cos_deg(_w + v) - sin_deg(_N) * sin_deg(_w + v) * cos_deg(_i) );
		double yeclip = r * ( sin_deg(_N) * cos_deg(_w + v) + cos_deg(_N) * sin_deg(_w + v) * cos_deg(_i) );
		double zeclip = sin_deg(_w+v) * r * sin_deg(_i);


		_xequat = sun.x()+xeclip;
		_yequat = cos_deg(_oblecl)*yeclip - sin_deg(_oblecl)*zeclip+sun.y();
		_zequat = sin_deg(_oblecl)*yeclip + cos_deg(_oblecl)*zeclip+sun.z();
		// r is recomputed from the shifted position so asin gets a ratio within -1..1.
		r = Math.sqrt( _xequat*_xequat + _yequat*_yequat + _zequat*_zequat );
		_ra = GLType.TrimDegree(GLType.RAD2DEG(Math.atan2( _yequat, _xequat )));
		_dec = GLType.RAD2DEG(Math.asin( _zequat / r  ));
	}
	
}
