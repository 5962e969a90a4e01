package com.obrara.ovjet.Network;

/**
 * A star that a user has put in the sky (object type 10): its id is the id of the user who owns it,
 * and its position is a right ascension and declination in degrees, as StarObject keeps them.
 */
public class MyStarObject extends StarObject {

	public MyStarObject(Integer id, String name) {
		super(id, name);
		mType = 10;
	}

	public float Ra() {
		return _ra;
	}

	public float Dec() {
		return _dec;
	}
}
