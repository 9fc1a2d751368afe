/*
 * Callbacks receiving each fling frame's x/y displacement and its end.
 */
package com.ralnevio.kfwserviceclient.Lib.polites;

public interface FlingAnimationListener {
	public void onMove(float x, float y);
	public void onComplete();
}
