/*
 * Builds and holds one scene subtree of sky guide overlays: a movable marker patch, 87 name
 * patches placed from HerbConstellPos, and a frame holding belts and compass patches. Init creates
 * these nodes once and hangs them under _root, which starts hidden until Show(true) is called.
 * GetNode hands that root to the caller's scene. SetPos turns only _guideFrame, so the belts and
 * compass patches move as one group while the marker and name patches keep their places. RemoveAll
 * swaps in an empty root and clears the init flag, so Init can build everything again.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;
import android.util.Log;

import com.obrara.ovjet.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class HerbMyStar
{ // 반드시 단독 사용
	private static final String TAG = "HerbMyStar";
	private static HerbMyStar sInstance;
	/**
	 * Static while the nodes it guards are instance fields, so it is read as a flag for the one
	 * instance that getInstance returns.
	 */
	private static boolean isInit = false;
	private Context _context = null;
	private GLNode _root = null;
	private GLTransform _guideFrame = null;
	private GeoBelt _guideLine1 = null; // 수직선 
	private GeoBelt _guideLine2 = null; // 3D 경도선
	private GeoBelt _guideLine3 = null; // 3D 경도선
	private GeoBelt _guideLine4 = null; // 3D 경도선
	private GeoBelt _guideLine5 = null; // 3D 경도선
	private GeoBelt _guideDec1 = null; // 측면 기구적도선
	private GeoBelt _guideDec2 = null; // 측면 90도 초과선
	private GeoSpacePatch _guideN = null; // 방위 모습
	private GeoSpacePatch _guideS = null; // 방위 모습
	private GeoSpacePatch _guideW = null; // 방위 모습
	private GeoSpacePatch _guideE = null; // 방위 모습
	private GeoSpacePatch _guideNE = null; // 방위 모습
	private GeoSpacePatch _guideSE = null; // 방위 모습
	private GeoSpacePatch _guideNW = null; // 방위 모습
	private GeoSpacePatch _guideSW = null; // 방위 모습
	private GeoSpacePatch _guideZ = null; // 방위 모습
	private GeoSpacePatch _newDot = null; // 새 별 위치 표시
	private ArrayList< GeoSpacePatch > _consName = null; // 별자리 이름 
	
	/**
	 * Makes the instance on the first call and returns that same object on every later call; the
	 * private constructor keeps other code from making a second one.
	 */
	public static HerbMyStar getInstance() 
	{
		if ( sInstance == null ) {
			sInstance = new HerbMyStar();
		}
	    return sInstance;
	}
	
	private HerbMyStar()
	{
		{
			// Gives the new instance an empty _root and a cleared flag, so GetNode and Show work
			// even before Init has run.
			RemoveAll();
		}
	}
	///////////////////////////////////////////////////////////////////////
	public boolean IsInit()
	{
		return isInit;
	}
	 
	///////////////////////////////////////////////////////////////////////
	public GLVector3 GetZenith()
	{ // 천정방향: 바라보는 방향의 반대방향 
		GLVector3 pt0 = null;
		
		if ( _guideFrame != null ) {
			pt0 = ( new GLVector3( 0.0f, 0.0f, 0.0f ) ).Sub( _guideFrame.Forward() );
		}	
		return pt0;
	}	

	///////////////////////////////////////////////////////////////////////
	public void ResetTexture( GL10 gl )
	{ 
		// Skipped before Init because every node below is created there; after Init none of them
		// is null.
		if ( isInit ) {
			_newDot.ResetTexture( gl, _context );
			_guideLine1.ResetTexture( gl, _context );
			_guideLine2.ResetTexture( gl, _context );
			_guideLine3.ResetTexture( gl, _context );
			_guideLine4.ResetTexture( gl, _context );
			_guideLine5.ResetTexture( gl, _context );
			_guideDec1.ResetTexture( gl, _context );
			_guideDec2.ResetTexture( gl, _context );
			_guideN.ResetTexture( gl, _context );
			_guideE.ResetTexture( gl, _context );
			_guideW.ResetTexture( gl, _context );
			_guideS.ResetTexture( gl, _context );
			_guideNE.ResetTexture( gl, _context );
			_guideSE.ResetTexture( gl, _context );
			_guideNW.ResetTexture( gl, _context );
			_guideSW.ResetTexture( gl, _context );
			_guideZ.ResetTexture( gl, _context );
			if ( _consName != null ) {
				// Stops at whichever is smaller, 87 or the list size, so a shorter list cannot
				// cause an out-of-range get.
				for ( int i = 0; i < 87; i++ ) {
					if ( i < _consName.size() ) {
						_consName.get( i ).ResetTexture( gl, _context );
					}
				}
			}
		}
	}	
	
	///////////////////////////////////////////////////////////////////////
	// 1회에 한해 성공하는 것을 보장. 
	public boolean Init( Context context )
	{
		boolean isOK = false;
		
		// The flag is set at the start, not at the end, so a second call made while the build is
		// still running also takes the else branch and returns false.
		if ( !isInit ) { // 미초기화 <-> 초기화 중
			isInit = true; // 2중 접근 막기 
			isOK = true;
			Log.e(TAG, "Init");
			
			// Kept so ResetTexture can pass the same Context when textures are applied again
			// later.
			_context = context;
			
			// NEW DOT 
			{
				_newDot = new GeoSpacePatch( GLType.DISTANCE-35.0f, 12.0f, 12.0f );
				_newDot.SetTexture( R.drawable.sky_position_icon );
				_newDot.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_newDot.SetPos( 0.0f, 0.0f );
				_newDot.Generate();
				// Built hidden at the origin; SetNewPos moves it and shows it.
				_newDot.Show( false );
			}

			// line
				_guideFrame = new GLTransform( false );
			{
				_guideLine1 = new GeoBelt( GLType.DISTANCE - 20.0f, 0.3f, false );
				_guideLine1.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			{
				_guideLine2 = new GeoBelt( GLType.DISTANCE - 20.0f, 0.3f, false );
				_guideLine2.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			{
				_guideLine3 = new GeoBelt( GLType.DISTANCE - 20.0f, 0.3f, false );
				_guideLine3.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			{
				_guideLine4 = new GeoBelt( GLType.DISTANCE - 20.0f, 0.3f, false );
				_guideLine4.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			{
				_guideLine5 = new GeoBelt( GLType.DISTANCE - 20.0f, 0.3f, false );
				_guideLine5.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			{
				// The two side belts swap the 0.5 and 0.866 factors between this first argument
				// and the third value of their Set(9, ...) call below.
				_guideDec1 = new GeoBelt( 0.5f * ( GLType.DISTANCE - 20.0f ), 1.0f, true );
				_guideDec1.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			{
				_guideDec2 = new GeoBelt( 0.866f * ( GLType.DISTANCE - 20.0f ), 0.7f, true );
				_guideDec2.Set( 22, 1.0f, 1.0f, 1.0f, 0.7f );
			}
			
			{
				_guideLine1.SetTexture( R.drawable.sky_line );
				_guideLine2.SetTexture( R.drawable.sky_line );
				_guideLine3.SetTexture( R.drawable.sky_line );
				_guideLine4.SetTexture( R.drawable.sky_line );
				_guideLine5.SetTexture( R.drawable.sky_line );
				_guideDec1.SetTexture( R.drawable.sky_line );
				_guideDec2.SetTexture( R.drawable.sky_line );				
				_guideLine2.Set( 15, GLType.DEG2RAD(90.0f));
				_guideLine3.Set( 14, GLType.DEG2RAD(90.0f));
				_guideLine4.Set( 15, GLType.DEG2RAD(90.0f));
				_guideLine4.Set( 16, GLType.DEG2RAD(45.0f));
				_guideLine5.Set( 15, GLType.DEG2RAD(90.0f));
				_guideLine5.Set( 16, GLType.DEG2RAD(135.0f));
				_guideDec1.Set( 9, 0.0f, 0.0f, 0.866f*(GLType.DISTANCE - 20.0f) );
				_guideDec2.Set( 9, 0.0f, 0.0f, 0.500f*(GLType.DISTANCE - 20.0f));
			}
	
			// North, East, South, West
			{
				// Compass patches share one distance; their first SetPos values step by 45 from 2
				// (E 2, NE 47, N 92, NW 137, W 182, SW 227, S 272, SE 317), and the Z patch sits
				// at 0, 90.
				_guideN = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 7.0f );
				_guideN.SetTexture( R.drawable.sky_n );
				_guideN.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideN.SetPos( 92.0f, 2.0f );
				_guideN.Generate();
				
				_guideS = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 7.0f );
				_guideS.SetTexture( R.drawable.sky_s );
				_guideS.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideS.SetPos( 272.0f, 2.0f );
				_guideS.Generate();
				
				_guideE = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 7.0f );
				_guideE.SetTexture( R.drawable.sky_e );
				_guideE.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideE.SetPos( 2.0f, 2.0f );
				_guideE.Generate();
				
				_guideW = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 14.0f );
				_guideW.SetTexture( R.drawable.sky_w );
				_guideW.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideW.SetPos( 182.0f, 2.0f );
				_guideW.Generate();
				
				_guideNE = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 14.0f );
				_guideNE.SetTexture( R.drawable.sky_ne );
				_guideNE.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideNE.SetPos( 47.0f, 2.0f );
				_guideNE.Generate();
				
				_guideSE = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 14.0f );
				_guideSE.SetTexture( R.drawable.sky_se );
				_guideSE.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideSE.SetPos( 317.0f, 2.0f );
				_guideSE.Generate();
				
				_guideNW = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 28.0f );
				_guideNW.SetTexture( R.drawable.sky_nw );
				_guideNW.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideNW.SetPos( 137.0f, 2.0f );
				_guideNW.Generate();
				
				_guideSW = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 28.0f );
				_guideSW.SetTexture( R.drawable.sky_sw );
				_guideSW.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideSW.SetPos( 227.0f, 2.0f );
				_guideSW.Generate();
				
				_guideZ = new GeoSpacePatch( GLType.DISTANCE-25.0f, 7.0f, 28.0f );
				_guideZ.SetTexture( R.drawable.sky_z );
				_guideZ.Set(22, 1.0f, 1.0f, 1.0f, 1.0f);
				_guideZ.SetPos( 0.0f, 90.0f );
				_guideZ.Generate();
			}
	
			{
				float cr, cg, cb, ca;
	
				// 별자리 이름
					_consName = new ArrayList< GeoSpacePatch >();
					for ( int jj=0; jj< 87; jj++ ) {
						// Placed 10 units nearer than the compass patches (DISTANCE-15 against
						// DISTANCE-25).
						GeoSpacePatch pt0 = new GeoSpacePatch( GLType.DISTANCE-15.0f, 7.0f, 7.0f*8 );
						{
							// 별자리 이름 텍스처는 연속된 리소스 ID
							pt0.SetTexture( 2130837639 + jj );
							
							cr = 0.8f;
							cg = 0.8f;
							cb = 0.5f;
							ca = 1.0f; 
							pt0.Set( 22, cr, cg, cb, ca );
							// Index jj picks both coordinates, so name patch jj and
							// HerbConstellPos entry jj must describe the same item.
							pt0.SetPos( HerbConstellPos.getInstance().x( jj ), HerbConstellPos.getInstance().y( jj ) );
							pt0.Generate();
							_consName.add( pt0 );
						}
					}
			}
			// root 부착
			{
				// These nodes hang directly on _root, not on _guideFrame, so SetPos does not move
				// them.
				_root.AddChild( _newDot );
				{
					// Reads all 87 entries by index, which matches the 87 patches added in the
					// loop above.
					for ( int jj=0; jj< 87; jj++ ) {
						_root.AddChild( _consName.get( jj ) );
					}
				}
				_root.AddChild( _guideFrame );
				{
					_guideFrame.AddChild( _guideLine1 );
					_guideFrame.AddChild( _guideLine2 );
					_guideFrame.AddChild( _guideLine3 );
					_guideFrame.AddChild( _guideLine4 );
					_guideFrame.AddChild( _guideLine5 );
					_guideFrame.AddChild( _guideDec1 );
					_guideFrame.AddChild( _guideDec2 );
					_guideFrame.AddChild( _guideN );
					_guideFrame.AddChild( _guideE );
					_guideFrame.AddChild( _guideW );
					_guideFrame.AddChild( _guideS );
					_guideFrame.AddChild( _guideNE );
					_guideFrame.AddChild( _guideSE );
					_guideFrame.AddChild( _guideNW );
					_guideFrame.AddChild( _guideSW );
					_guideFrame.AddChild( _guideZ );
				}
	
				// The whole tree starts hidden, so nothing is drawn until the caller calls
				// Show(true).
				_root.Show( false );
			}
		}
		else {
			// A repeat call does nothing; only a RemoveAll between calls lets Init build again.
			isOK = false;
		}
		return isOK;	
	}
	
	///////////////////////////////////////////////////////////////////////
	public void SetPos( float ra, float dec )
	{
		// Reset clears the earlier orientation first, so each call sets an absolute position
		// rather than adding to the last one.
		_guideFrame.Reset();
		// Needs Init to have run first, since _guideFrame is created there. Both angles are used
		// as radians and added to radian offsets: dec is taken from 90 degrees, and ra is shifted
		// by pi.
		_guideFrame.Set( 12, GLType.DEG2RAD( 90.0f ) - dec );
		_guideFrame.Set( 16, GLType.GLT_PI + ra );
		_guideFrame.Set( 13, GLType.GLT_PI );
	}
	
	///////////////////////////////////////////////////////////////////////
	public void RemoveAll() 
	{
		// Only _root and _newDot are cleared here; the other guide fields keep their old objects
		// until a new Init replaces them.
		_root = null; 
		_newDot = null; 
		_root = new GLNode();
		isInit = false;
	}
	void Generate()
	{ 
	}
	///////////////////////////////////////////////////////////////////////
	public void SetNewPos(float ra, float dec) 
	{
		// Needs Init to have run first. The patch is generated again after the move so it is drawn
		// at the new ra and dec, then made visible.
		_newDot.SetPos( ra, dec );
		_newDot.Generate();
		_newDot.Show( true );
		Log.d(TAG, "NEW MY STAR:[ra:" + ra + " dec:" + dec + "]");
	}

	///////////////////////////////////////////////////////////////////////
	public void Show( boolean isShow ) 
	{
		// Shows or hides the whole tree, since all nodes hang under _root.
		_root.Show( isShow );
	}

	///////////////////////////////////////////////////////////////////////
	public GLNode GetNode() {
		return _root;
	}
	
}
