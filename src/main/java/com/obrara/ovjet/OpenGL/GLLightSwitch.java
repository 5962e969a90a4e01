/*
 * Wraps a GLLight and, at each Render, pushes its own on/off flag, which is off until TurnOn, into
 * that light before rendering it, so this flag overrides the light's own.
 */
package com.obrara.ovjet.OpenGL;

import javax.microedition.khronos.opengles.GL10;

public class GLLightSwitch extends GLNode {
	private GLLight _Light;
	private boolean _turnOn;
	
	public GLLightSwitch(GLLight light) {
		_Light = light;
		_turnOn = false;
	}
	
	@Override
	public void Render(GL10 gl) {
		_Light.Switch(_turnOn);
		_Light.Render(gl);
	}
	
	void TurnOn() {
		_turnOn = true;
	}
	void TurnOff() {
		_turnOn = false;
	}
}
