/*
 * Single callback receiving x/y values during a move animation.
 */
package com.ralnevio.kfwserviceclient.Lib.polites;

public interface MoveAnimationListener {
	public abstract void onMove(float x, float y);
}
