/*
 * Decays a fling velocity frame by frame. Each frame it reports that frame's displacement to an
 * optional listener, and signals completion once the motion falls below a threshold.
 */
package com.ralnevio.kfwserviceclient.Lib.polites;

public class FlingAnimation implements Animation {
	/**
	 * Per-frame multiplier, so the decay depends on frame count, not elapsed time.
	 */
	private float factor = 0.95f;
	private float threshold = 10.0f;
	
	private float velocityX;
	private float velocityY;
	
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long elapsed) {
		// Displacement uses the velocity before this frame's decay; for example, 16 ms at 1000
		// px/s gives 16.
		float tpf = elapsed / 1000.0f;
		
		float seX = velocityX * tpf;
		float seY = velocityY * tpf;
		
		velocityX = velocityX * factor;
		velocityY = velocityY * factor;
		
		// Stops as soon as either axis falls to the threshold or below; for example, vx=500 and
		// vy=8 decays vy to 7.6 and ends the fling at once.
		boolean active = (Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);
		
		if (listener != null) {
			listener.onMove(seX, seY);
			
			if (!active) {
				listener.onComplete();
			}
		}
		
		return active;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener flingAnimationListener) {
		this.listener = flingAnimationListener;
	}
}
