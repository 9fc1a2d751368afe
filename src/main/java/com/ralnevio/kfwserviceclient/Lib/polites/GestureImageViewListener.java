/*
 * Callbacks for a gesture image view's position, scale and touch coordinates.
 */
package com.ralnevio.kfwserviceclient.Lib.polites;

public interface GestureImageViewListener {
	public abstract void onPosition(float x, float y);
	public abstract void onScale(float scale);
	public abstract void onTouch(float x, float y);
}
