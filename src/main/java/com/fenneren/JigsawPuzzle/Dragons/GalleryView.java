/*
 * Shows one preview picture on a grey background through an off-screen square bitmap.
 * startNewLevel replaces that bitmap with an RGB_565 square of the given side and copies the
 * picture into its top-left corner. draw then paints the square at the view's origin, so
 * startNewLevel must run before the first draw.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * GalleryView
 *
 */
public class GalleryView extends SurfaceView {  
	private Bitmap mBitmap;
	private Canvas mCanvas;
	Bitmap mPuzzleBitmap = null;
	private Paint		mBitmapPaint;
	private Context mCntx;
	int mSizeArea;

	public GalleryView(Context context) {
		super(context);
		mCntx = context;
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCntx = context;
	}
	
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCntx = context;
	}
	private void init(){	
		// createBitmap rejects a side of zero or less, so sizeArea must be positive; a picture
		// larger than the square is cropped.
		mBitmap = Bitmap.createBitmap( mSizeArea, mSizeArea, Bitmap.Config.RGB_565);
		mCanvas	= new Canvas( mBitmap );
	}
	@Override  
	public void draw(Canvas canvas){
		canvas.drawColor(0XFFAAAAAA);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	}
	private boolean mDown;
	public void startNewLevel( Bitmap puzzleBitmap, int sizeArea ){
		mPuzzleBitmap = puzzleBitmap;
		mSizeArea = sizeArea;
		init();
		if( mPuzzleBitmap != null )mCanvas.drawBitmap( mPuzzleBitmap, 0, 0, null );
		invalidate();
	}
}
