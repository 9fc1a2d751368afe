/*
 * Callbacks for each zoom step's scale and point, and its completion.
 */
package com.ralnevio.kfwserviceclient.Lib.polites;

public interface ZoomAnimationListener {
	public abstract void onZoom(float scale, float x, float y);
	public abstract void onComplete();
}
