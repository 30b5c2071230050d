package com.tools.garvario;

/**
 * 图片动画
 * */
public class ImageAnimationThread extends Thread {

	private GestureImageView imageView = null;
	private volatile boolean running = false;
	private volatile boolean active = false;
	private volatile FlingAnimator animation;
	private volatile long lastFrameTime = -1;

	public ImageAnimationThread(GestureImageView i, String s) {
		super(s);
		imageView = i;
	}

	/**
	 * 线程运行：活跃时逐帧推进动画，否则等待
	 * */
	@Override
	public void run() {
		running = true;
		while (running) {
			while (active && animation != null) {
				long time = System.currentTimeMillis();
				// The step uses the time elapsed since the previous frame. advance returning false
				// ends the animation.
				active = animation.advance(imageView, time - lastFrameTime);
				imageView.redraw();
				lastFrameTime = time;
				while (active) {
					try {
						// Waits up to 32 ms for the view to draw. The loop ends once drawing is
						// done, or on interrupt, which also stops the animation.
						if (imageView.waitForDraw(32)) {
							break;
						}
					} catch (InterruptedException excep) {
						active = false;
					}
				}
			}
			// Idles until startAnimation or stopAnimation notifies. running and active are checked
			// under the lock, so a stop or start that lands just before never leaves the thread waiting.
			synchronized (this) {
				if (running && !(active && animation != null)) {
					try {
						wait();
					} catch (InterruptedException excep) {
					}
				}
			}
		}
	}

	/**
	 * 停止线程
	 * */
	public synchronized void stopAnimation() {
		running = false;
		active = false;
		notifyAll(); // will allow to run our thread immediately, just dying
	}

	/**
	 * 设置动画并开始
	 * */
	public void setAnimation(FlingAnimator anim) {
		if (active) {
			pauseAnimation();
		}
		animation = anim;
		startAnimation();
	}

	/**
	 * 开始动画
	 * */
	public synchronized void startAnimation() {
		// Resetting the frame time keeps the first step from including the idle period.
		lastFrameTime = System.currentTimeMillis();
		active = true;
		notifyAll();
	}

	/**
	 * 暂停动画
	 */
	public void pauseAnimation() {
		active = false;
	}
}
