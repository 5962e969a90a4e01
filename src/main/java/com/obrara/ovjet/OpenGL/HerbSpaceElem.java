/*
 * Wraps a fixed integer ID; SetFocus accepts a flag and ignores it.
 */
package com.obrara.ovjet.OpenGL;

public class HerbSpaceElem {
	private int				_Id;
	
	HerbSpaceElem(int id) {
		_Id = id;
	}
	
	public int		ID()											{ return _Id;				}
	public void		SetFocus(boolean f)							{ return;					}
}
