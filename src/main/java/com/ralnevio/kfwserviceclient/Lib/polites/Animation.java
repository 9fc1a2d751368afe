/*
 * Per-frame animation step on a GestureImageView, given elapsed milliseconds; returns whether it
 * stays active.
 */
package com.ralnevio.kfwserviceclient.Lib.polites;

public interface Animation {
	public boolean update(GestureImageView view, long elapsed);
}
