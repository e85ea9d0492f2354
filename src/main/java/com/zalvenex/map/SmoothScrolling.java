package com.zalvenex.map;

/*
 * A thread to smooth the movement of the view.
 */
class SmoothScrolling extends Thread {

	private Animation animObject;
	private int tempo = 100;

	/**
	 * Registers the Animation instance that is to be animated in a new thread.
	 */
	public void register(Animation anim) {

		// Starts this thread. A Thread can be started only once, so register must be called once
		// per instance.
		animObject = anim;
		start();
	}

	public void stopScrolling() {

	}

	/**
	 * Start the animation sequence.
	 */
	public void run() {

		// animate until the end
		while (!animObject.isAnimFinished()) {

			// animate
			animObject.animate();

			try {
				// One animation step every 100 ms.
				sleep(tempo);
			}
			catch (InterruptedException e) {
				yield();
			}
		}
	}
}
