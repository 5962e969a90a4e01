/*
 * Builds and holds one scene-graph subtree of sky guide overlays: textured belts, direction-label
 * patches and 87 constellation-name patches. Callers get the single instance with getInstance,
 * call Init once with a Context, then attach GetNode to their scene and call Show(true), since
 * Init leaves the root hidden. The belts and direction labels hang under _guideFrame, which SetPos
 * orients, while the names hang under _conNames directly on the root, so SetPos does not move
 * them. ResetTexture reloads every texture with the stored Context, and RemoveAll swaps in empty
 * nodes and clears the static isInit flag so Init can build again.
 */
package com.obrara.ovjet.OpenGL;

import android.content.Context;
import android.util.Log;

import com.obrara.ovjet.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class HerbGuideLine
{
	private static final String TAG = "HerbGuideLine";
	/**
	 * Stored by Init and reused by ResetTexture; it stays null until Init runs.
	 */
	private Context _context;
	private static HerbGuideLine sInstance;
	// root
	private GLNode _root;

	// guide Line
	private GLTransform _guideFrame;

	private GeoBelt _guideLine1;
	private GeoBelt _guideLine2;
	private GeoBelt _guideLine3;
	private GeoBelt _guideLine4;
	private GeoBelt _guideLine5;
	private GeoBelt _guideDec1;
	private GeoBelt _guideDec2;
	private GeoSpacePatch _guideN, _guideS, _guideW, _guideE;
	private GeoSpacePatch _guideNE, _guideSE, _guideNW, _guideSW, _guideZ;
	/**
	 * Static, so it belongs to the class rather than the instance; RemoveAll clears it and Init
	 * sets it.
	 */
	private static boolean isInit = false;
	
	private GLNode _conNames;
	/**
	 * Index i matches the index passed to HerbConstellPos and the offset from sky_tp_are used for
	 * its texture.
	 */
	private ArrayList<GeoSpacePatch> _consName;
	public static HerbGuideLine getInstance()
	{
		if ( sInstance == null )
			sInstance = new HerbGuideLine();
		return sInstance;
	}

	/**
	 * RemoveAll at the end creates the real _root and _conNames, so setEditMode and Show never see
	 * null nodes even before Init.
	 */
	private HerbGuideLine()
	{
		this._context = null;
		this._root = null;
		this._guideFrame = null;

		this._guideLine1 = null;
		this._guideLine2 = null;
		this._guideLine3 = null;
		this._guideLine4 = null;
		this._guideLine5 = null;
		this._guideDec1 = null;
		this._guideDec2 = null;
		this._guideN = null;
		this._guideS = null;
		this._guideW = null;
		this._guideE = null;
		this._guideNE = null;
		this._guideSE = null;
		this._guideNW = null;
		this._guideSW = null;
		this._guideZ = null;
		
		this._conNames = null;
		this._consName = null;

		RemoveAll();
	}

	public boolean IsInit()
	{
		return isInit;
	}

	/**
	 * Subtracts the frame's Forward vector from the origin, giving the opposite direction; returns
	 * null until Init has created the frame.
	 */
	public GLVector3 GetZenith()
	{
		if ( this._guideFrame != null )
		{
			return new GLVector3( 0.0f, 0.0f, 0.0f )
					.Sub( this._guideFrame.Forward() );
		}
		return null;
	}
	
	/**
	 * Only toggles the names node; after RemoveAll this is a new node that Init has not yet
	 * attached to the root.
	 */
	public void setEditMode(boolean fSet)
	{
		this._conNames.Show( fSet );
	}
	
	/**
	 * Does nothing before Init, because the fields it walks are still null then.
	 */
	public void ResetTexture(GL10 gl)
	{
		if (isInit)
		{
			// guide line
			_guideLine1.ResetTexture(gl, this._context);
			_guideLine2.ResetTexture(gl, this._context);
			_guideLine3.ResetTexture(gl, this._context);
			_guideLine4.ResetTexture(gl, this._context);
			_guideLine5.ResetTexture(gl, this._context);
			_guideDec1.ResetTexture(gl, this._context);
			_guideDec2.ResetTexture(gl, this._context);

			// guide desc
			_guideN.ResetTexture(gl, this._context);
			_guideE.ResetTexture(gl, this._context);
			_guideW.ResetTexture(gl, this._context);
			_guideS.ResetTexture(gl, this._context);
			_guideNE.ResetTexture(gl, this._context);
			_guideSE.ResetTexture(gl, this._context);
			_guideNW.ResetTexture(gl, this._context);
			_guideSW.ResetTexture(gl, this._context);
			_guideZ.ResetTexture(gl, this._context);
			// constellation name
			if ( this._consName != null )
				for ( int i = 0;i < 87;i++ ) {
					// The size check keeps the fixed bound of 87 from indexing past a shorter
					// list.
					if( i < this._consName.size() )
						this._consName.get( i ).ResetTexture(gl, this._context);
				}
		}

	}

	/**
	 * Returns true only on the call that builds the scene; later calls return false until
	 * RemoveAll clears isInit.
	 */
	public boolean Init(Context c)
	{
		if ( !isInit ) {
			// The flag is raised before any building starts.
			isInit = true;
			Log.e( TAG, "Init" );
			this._context = c;
	
			// define controls and geometry
			this._guideFrame = new GLTransform( false );

			this._guideLine1 = new GeoBelt( GLType.DISTANCE + 20, 0.3f, false );
			this._guideLine1.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			this._guideLine2 = new GeoBelt( GLType.DISTANCE + 20, 0.3f, false );
			this._guideLine2.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			this._guideLine3 = new GeoBelt( GLType.DISTANCE + 20, 0.3f, false );
			this._guideLine3.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			this._guideLine4 = new GeoBelt( GLType.DISTANCE + 20, 0.3f, false );
			this._guideLine4.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			this._guideLine5 = new GeoBelt( GLType.DISTANCE + 20, 0.3f, false );
			this._guideLine5.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			// 0.5² + 0.866² ≈ 1, so each declination belt's radius and the value passed to Set(9,
			// …) pair up as the cosine and sine of 30° of the belts' common scale DISTANCE + 20.
			this._guideDec1 = new GeoBelt( ( GLType.DISTANCE + 20 ) / 2.0f, 1.0f, true );
			this._guideDec1.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			this._guideDec2 = new GeoBelt( ( GLType.DISTANCE + 20 ) * 0.866f, 0.7f, true );
			this._guideDec2.Set( 22, 1.0f, 1.0f, 1.0f, 0.4f );
	
			// add textures to guide lines
			this._guideLine1.SetTexture( R.drawable.sky_line );
			this._guideLine2.SetTexture( R.drawable.sky_line );
			this._guideLine3.SetTexture( R.drawable.sky_line );
			this._guideLine4.SetTexture( R.drawable.sky_line );
			this._guideLine5.SetTexture( R.drawable.sky_line );
	
			this._guideDec1.SetTexture( R.drawable.sky_line );
			this._guideDec2.SetTexture( R.drawable.sky_line );
	
			// Belts 2 to 5 get angles of 90°, 45° and 135° through property codes 14, 15 and 16;
			// belt 1 keeps its default.
			this._guideLine2.Set( 15, GLType.DEG2RAD( 90f ) );
			this._guideLine3.Set( 14, GLType.DEG2RAD( 90f ) );
			this._guideLine4.Set( 15, GLType.DEG2RAD( 90f ) );
			this._guideLine4.Set( 16, GLType.DEG2RAD( 45f ) );
			this._guideLine5.Set( 15, GLType.DEG2RAD( 90f ) );
			this._guideLine5.Set( 16, GLType.DEG2RAD( 135f ) );
			this._guideDec1.Set( 9, 0.0f,
					0.0f, ( GLType.DISTANCE + 20 ) * 0.866f );
			this._guideDec2.Set( 9, 0.0f,
					0.0f, ( GLType.DISTANCE + 20 ) / 2.0f );
	
			// define controls and geometry
			// guide n
			this._guideN = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 7f );
			this._guideN.SetTexture( R.drawable.sky_n );
			this._guideN.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			// The first position value steps by 45 across the eight labels: E 2, NE 47, N 92, NW
			// 137, W 182, SW 227, S 272, SE 317. Z sits alone at (0, 90).
			this._guideN.SetPos( 92f, 2f );
			this._guideN.Generate();
	
			// guide s
			this._guideS = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 7f );
			this._guideS.SetTexture( R.drawable.sky_s );
			this._guideS.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideS.SetPos( 272f, 2f );
			this._guideS.Generate();
	
			// guide e
			this._guideE = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 7f );
			this._guideE.SetTexture( R.drawable.sky_e );
			this._guideE.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideE.SetPos( 2f, 2f );
			this._guideE.Generate();
	
			// guide w
			this._guideW = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 14f );
			this._guideW.SetTexture( R.drawable.sky_w );
			this._guideW.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideW.SetPos( 182f, 2f );
			this._guideW.Generate();
	
			// guide ne
			this._guideNE = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 14f );
			this._guideNE.SetTexture( R.drawable.sky_ne );
			this._guideNE.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideNE.SetPos( 47f, 2f );
			this._guideNE.Generate();
	
			// guide se
			this._guideSE = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 14f );
			this._guideSE.SetTexture( R.drawable.sky_se );
			this._guideSE.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideSE.SetPos( 317f, 2f );
			this._guideSE.Generate();
	
			// guide nw
			this._guideNW = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 28f );
			this._guideNW.SetTexture( R.drawable.sky_nw );
			this._guideNW.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideNW.SetPos( 137f, 2f );
			this._guideNW.Generate();
	
			// guide sw
			this._guideSW = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 28f );
			this._guideSW.SetTexture( R.drawable.sky_sw );
			this._guideSW.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideSW.SetPos( 227f, 2f );
			this._guideSW.Generate();
	
			// guide z
			this._guideZ = new GeoSpacePatch( GLType.DISTANCE + 15, 7f, 28f );
			this._guideZ.SetTexture( R.drawable.sky_z );
			this._guideZ.Set( 22, 1.0f, 1.0f, 1.0f, 1.0f ); // ALPHA
			this._guideZ.SetPos( 0f, 90f );
			this._guideZ.Generate();
			
			// constellation name
			this._consName = new ArrayList<GeoSpacePatch>();
			int i = 0;
			for ( i = 0;i < 87;i++ ) {
				// Names use DISTANCE - 15, smaller than the DISTANCE + 15 used for the direction
				// labels.
				GeoSpacePatch elem = new GeoSpacePatch( GLType.DISTANCE - 15, 5f, 40f );
				// Textures are taken as 87 consecutive drawable ids counting up from sky_tp_are.
				elem.SetTexture( R.drawable.sky_tp_are+i );
				elem.Set( 22, 0.8f, 0.8f, 0.5f, 1.0f ); // ALPHA
				elem.SetPos( HerbConstellPos.getInstance().x( i ), HerbConstellPos.getInstance().y( i ) );
				elem.Generate();
				this._consName.add( elem );
			}
			for ( i = 0;i < 87;i++ ) {
				this._conNames.AddChild( this._consName.get( i ) );
			}
			// sub hierarchy
			this._root.AddChild( this._conNames );
			
			// sub hierarchy
			this._root.AddChild( this._guideFrame );
			this._guideFrame.AddChild( this._guideLine1 );
			this._guideFrame.AddChild( this._guideLine2 );
			this._guideFrame.AddChild( this._guideLine3 );
			this._guideFrame.AddChild( this._guideLine4 );
			this._guideFrame.AddChild( this._guideLine5 );
			this._guideFrame.AddChild( this._guideDec1 );
			this._guideFrame.AddChild( this._guideDec2 );
			this._guideFrame.AddChild( this._guideN );
			this._guideFrame.AddChild( this._guideE );
			this._guideFrame.AddChild( this._guideW );
			this._guideFrame.AddChild( this._guideS );
			this._guideFrame.AddChild( this._guideNE );
			this._guideFrame.AddChild( this._guideSE );
			this._guideFrame.AddChild( this._guideNW );
			this._guideFrame.AddChild( this._guideSW );
			this._guideFrame.AddChild( this._guideZ );
	
			// The whole subtree starts hidden; Show(true) must follow.
			this._root.Show( false );
			return true;
		}
		return false;
	}

	void Generate()
	{
	}

	/**
	 * Both angles are used as radians, since they are combined with DEG2RAD and GLT_PI: dec = 0
	 * gives a code-12 angle of π/2, and dec = π/2 gives 0. Needs Init first, or _guideFrame is
	 * null.
	 */
	public void SetPos( float ra, float dec )
	{
		// Reset comes first so each call sets the orientation afresh instead of adding to the
		// previous one.
		this._guideFrame.Reset();
		// guideframe RA & DEC setting
		this._guideFrame.Set( 12, GLType.DEG2RAD( 90f ) - dec );
		this._guideFrame.Set( 16, GLType.GLT_PI + ra );
		// zenith angle 180 setting
		this._guideFrame.Set( 13, GLType.GLT_PI );
	}

	/**
	 * Any node already taken from GetNode keeps its old children; only the fields here are
	 * replaced.
	 */
	public void RemoveAll()
	{
		this._root = null;
		this._conNames = null;
		this._root = new GLNode();
		this._conNames = new GLNode();
		isInit = false;
	}

	/**
	 * Affects only the root's visibility; the names node keeps its own setEditMode state.
	 */
	public void Show( boolean fset )
	{
		this._root.Show( fset );
	}

	/**
	 * After RemoveAll this returns a different, empty node, so callers must fetch it again.
	 */
	public GLNode GetNode()
	{
		return this._root;
	}
}
