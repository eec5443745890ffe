package com.fenneren.JigsawPuzzle.Dragons;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * GameThread
 */
class GameThread extends Thread {
	private SurfaceHolder	mSurfaceHolder	= null;
	private GameView		mGameViewPanel	= null;
	private volatile boolean	mRun			= false;
	
	/**
	 * Constructor
	 * 
	 * @param surfaceHolder
	 *            The surface holder that will be used to lock and unlock the
	 *            canvas
	 * @param panel
	 *            The view panel that will be draw canvas
	 */
	public GameThread(SurfaceHolder surfaceHolder, GameView panel) {
		mSurfaceHolder = surfaceHolder;
		mGameViewPanel = panel;
	}

	/**
	 * Set running flag
	 * 
	 * @param run
	 *            The flag
	 */
	public void setRunning(boolean run) {
		// Setting this to false stops the loop only after the current frame and its sleep have
		// finished.
		mRun = run;
	}

	/**
	 * Get game running state
	 * 
	 * @return The flag
	 */
	public boolean getRunning() {
		return mRun;
	}
	/**
	 * Get Surface Holder
	 * @return The surface holder
	 */
	public SurfaceHolder getSurfaceHolder(){
		return mSurfaceHolder;
	}

	@Override
	public void run() {
		Canvas canvas = null;
		
		try {
			while (mRun) {
				
				try {
					canvas = mSurfaceHolder.lockCanvas(null);
					if ( canvas != null && mSurfaceHolder != null && mGameViewPanel != null ) {
						synchronized (mSurfaceHolder) {
							mGameViewPanel.updatePhysics();
							mGameViewPanel.onDraw(canvas);
						} 
					}
				} finally {
					
					// The canvas is posted in finally so an exception during drawing does not
					// leave the surface locked.
					if (canvas != null) {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				
				sleep(300);

			} 
		} catch (Exception e) {
			
		}

	}
}
