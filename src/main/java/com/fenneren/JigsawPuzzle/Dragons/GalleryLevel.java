/*
 * Shows a strip of puzzle level thumbnails with a large preview, and lets the player choose an
 * unlocked level to play or save its picture as a JPEG. onCreate reads the level list and limits
 * from the intent extras and builds the thumbnails. It then hands the preview image to
 * GalleryView. Each gallery tap repeats that preview path and updates the buttons through
 * setButton. Images below mIntegratedLevels come from the assets' integrated folder and the rest
 * from imagesDirectory, while positions at or above mLevel are drawn dimmed with a close mark.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneren.basics.PlistParser.Plist;
import com.fenneren.basics.PlistParser.PlistNode;
import com.fenneren.basics.PlistParser.PlistNodeType;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GalleryLevel extends Activity implements View.OnClickListener {
	/**
	 * Keys for the intent extras read in onCreate; EXT_Name carries a string list of image file
	 * names, and EXT_Level's value is "MaxLevel", so senders must use the constants rather than
	 * the names.
	 */
	public static final String EXT_Name				= "Name";
	public static final String EXT_Integrated		= "Integrated";
	public static final String EXT_NumLevel			= "NumLevel";
	public static final String EXT_Level			= "MaxLevel";
	public static final String EXT_Directory		= "Directory";
	private GalleryView imgView;
	private Gallery gallery;
	private Button mButtonPlay;
	private Button mButtonSave;
	Bitmap mBitmap;
	/**
	 * One entry per name in mPuzzleName; a slot stays null when its image cannot be opened or
	 * decoded, and the adapter then shows an empty ImageView.
	 */
	private Bitmap mThumbnails[];
	private int mPosition;
	/**
	 * Positions below this count load from the assets' integrated folder, all others from
	 * imagesDirectory.
	 */
	private int mIntegratedLevels;
	private String imagesDirectory;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private Rect mRect;
	/**
	 * Positions below mLevel are unlocked; with mLevel 3, positions 0 to 2 show plainly and
	 * position 3 onward gets the dim overlay and disabled buttons.
	 */
	int mLevel;
	ArrayList<String> mPuzzleName;
	String mPreferencesFileName;
	Canvas canvas;
	private DisplayMetrics mMetrics;
	int mOrientation;
	/**
	 * Side of GalleryView's square preview, fixed once in onCreate from the first preview image
	 * and reused for every later selection.
	 */
	int mSizeArea;
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private MobFoxView mMobFoxView = null;
	/**
	 * True only when info.plist holds a non-empty Server_link string; it allows Save and
	 * suppresses the ad view.
	 */
	private boolean enabledService = false;
	
	private Rect mSmallRect;
	public Bitmap closeImage;
	public Bitmap closeSmallImage;
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Create Gallery
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		//////////////////////////////////////////////////////////////////////////////////////////////////
		mMetrics = new DisplayMetrics();
		// Orientation and display size are read first because resizePicturePuzzle and the fallback
		// preview size depend on mMetrics.
		mOrientation = getResources().getConfiguration().orientation;
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		if( mMetrics != null ){
			if( mOrientation == Configuration.ORIENTATION_LANDSCAPE ){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else if ( (mOrientation == Configuration.ORIENTATION_LANDSCAPE) && (mMetrics.heightPixels == 480) ) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		///////////////////////////////////////////////////////////////////////////////////////////////////
		String promotionIDString = "";
		// A missing or unreadable info.plist is ignored: promotionIDString stays empty and
		// enabledService stays false.
		try {
			InputStream is = getAssets().open("info.plist");
			Plist plist = new Plist(is);
			PlistNode nameNodeValue = plist.get("IdPromotion");
			if ( (nameNodeValue != null) && (nameNodeValue.getType() == PlistNodeType.String) ){
				promotionIDString = nameNodeValue.getStringValue();
			}
			nameNodeValue = plist.get("Server_link");
			if ( (nameNodeValue != null) && (nameNodeValue.getType() == PlistNodeType.String) ){
			    imagesLink = nameNodeValue.getStringValue();
				if( !imagesLink.equals("") ){
					enabledService = true;
				}
			}
			is.close();
		}catch (IOException e) {
		}
		///////////////////////////////////////////////////////////////////////////////////////////////////
		RelativeLayout containerView = (RelativeLayout)findViewById(R.id.mobFoxContainerView);
		// The MobFoxView is added only when no server link was configured.
		if ( containerView != null && enabledService == false ){
			mMobFoxView = new MobFoxView(this, promotionIDString, Mode.LIVE, true, true );
			if( mMobFoxView != null ){
				containerView.addView(mMobFoxView);
				mMobFoxView.layout(0, 0, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
			}
		}
		/////////////////////////////////////////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////////////////////////////////////////
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, and EXT_Name must hold a list, since fillArrayImage calls
		// size() on it.
		mLevel = extras.getInt( EXT_Level );
		mPosition = extras.getInt(EXT_NumLevel);
		mIntegratedLevels = extras.getInt(EXT_Integrated);
		imagesDirectory = extras.getString(EXT_Directory);
		mPuzzleName = extras.getStringArrayList(EXT_Name);
		// Root of external storage; Save writes under its Wallpaper subfolder.
		sdNameDirectory = Environment.getExternalStorageDirectory().toString();
		mButtonPlay = (Button)findViewById(R.id.ButtonGalleryPlay);
		mButtonPlay.setOnClickListener(this);
		mButtonSave = (Button)findViewById(R.id.ButtonGallerySave);
		mButtonSave.setOnClickListener(this);
		// Without a server link Save stays disabled, and setButton never enables it in that case
		// either.
		if( enabledService == false ){
			mButtonSave.setEnabled(false);
		}
        Intent data = getIntent();
        final String INPUT_NAME = "Gallery";
        // The "Gallery" extra names the SharedPreferences file that Play writes to.
        mPreferencesFileName	= (String)(data.getExtras()).get(INPUT_NAME);
		// Two sizes of the same close mark: 200px for the preview overlay and 40px for thumbnails;
		// the overlay offsets in fillArrayImage and getImageForView assume these sizes.
		closeImage			= Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.close), 200, 200, true );
		closeSmallImage		= Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getResources(), R.drawable.close), 40, 40, true );
        // This must run before the adapter is created, because getCount reads mThumbnails.length.
        fillArrayImage();
       	imgView = (GalleryView)findViewById(R.id.galleryView);
       	mBitmap = resizePicturePuzzle( getImageForView(mPosition) );
       	// A level image that cannot be read leaves the square as large as the screen's short side.
       	mSizeArea = ( mBitmap != null ) ? mBitmap.getHeight() : Math.min( mMetrics.widthPixels, mMetrics.heightPixels );
        imgView.startNewLevel( mBitmap, mSizeArea );
        gallery = (Gallery)findViewById(R.id.exampleGallery);
        gallery.setAdapter(new AddImgAdp(this));

        // Scrolls the strip to the starting level; this fires no item click, so setButton is not
        // run for the initial position and the buttons keep their earlier state.
        gallery.setSelection(mPosition, true);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          @SuppressWarnings("unchecked")
          public void onItemClick(AdapterView parent, View v, int position, long id)
          {
              // A tap refreshes the buttons and the preview, and mSizeArea is kept from onCreate.
              mPosition = position;
              setButton(position);
              mBitmap = resizePicturePuzzle( getImageForView(position) );
              imgView.startNewLevel( mBitmap, mSizeArea );
          }
        });
        gallery.setSelection(mPosition, true);
	}
/**
 * setButton	- enables the buttons only for levels that are already unlocked
 */	
public void setButton(int position){
	if ( position < mLevel ){
		mButtonPlay.setEnabled(true);
		if( enabledService == true ){
			mButtonSave.setEnabled(true);
		}
	}else{
		mButtonPlay.setEnabled(false);
		mButtonSave.setEnabled(false);
	}
}
	/**
	 * Server_link value from info.plist; this class only tests whether it is empty.
	 */
	private String imagesLink;
	String sdNameDirectory;

	public void ImageName(){
	}
/**
 * fillArrayImage	- builds the thumbnails, locked levels get a close mark
 *
 */
public void fillArrayImage(){
	InputStream dataStream;
	mThumbnails = new Bitmap[mPuzzleName.size()];
	for( int i = 0; i < mPuzzleName.size(); i++){
		try {
			if ( mPuzzleName != null && mPuzzleName.size() > 0 ) {
				// Same source rule as getImageForView, so a thumbnail and its preview always come
				// from the same file.
				if( i >= mIntegratedLevels ){
					dataStream = new FileInputStream(imagesDirectory + "/" + mPuzzleName.get(i) );	
				}else{
					dataStream = getAssets().open("integrated/" + mPuzzleName.get(i) );
				}
				if ( dataStream != null ) {
					// A locked thumbnail is the 100x90 image with a translucent fill over it and
					// the 40px close mark at (30,30). For example, with width 100: 100/2 - 20 =
					// 30, so the mark is centred horizontally. An image that cannot be decoded
					// leaves its slot empty.
					Bitmap decoded = BitmapFactory.decodeStream(dataStream, null, null);
					dataStream.close();
					if( decoded == null ){
						continue;
					}
					if( i < mLevel ){
						mThumbnails[i] = Bitmap.createScaledBitmap( decoded, 100, 90, true );
					}else{
						Bitmap img = Bitmap.createScaledBitmap( decoded, 100, 90, true );
						mRect		= new Rect( 0, 0, img.getWidth(), img.getHeight() );
						Bitmap drawingBitmap 	= Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
						int x 		= ( (img.getWidth() / 2)-20 );
						canvas 		= new Canvas( drawingBitmap );
						mBitmapPaint		= new Paint();
						mPaint 		= new Paint();
						mPaint.setColor(0xAA000000);
				        mPaint.setStrokeWidth(2);
						canvas.drawBitmap(img, 0, 0, mBitmapPaint);
						canvas.drawRect(mRect, mPaint);
						canvas.drawBitmap(closeSmallImage, x, x, mBitmapPaint);
						mThumbnails[i] = drawingBitmap;
					} 
				}
			}
		} catch (IOException e) {
		}		
	}
}
/**
 * scales the picture to 320x320 on screens with a 320 pixel side
 *
 */
	 private Bitmap resizePicturePuzzle( Bitmap bitmap ){
			// Only a display with a side of exactly 320 pixels gets the 320x320 scaling; every
			// other size, and a null image, is returned unchanged.
			if( bitmap != null && mMetrics != null && ( (mMetrics.widthPixels == 320) || (mMetrics.heightPixels == 320) ) ){
				return Bitmap.createScaledBitmap( bitmap, 320, 320, true );
			}
			return bitmap;
	 }
/**
 * getImageForView
 *
 */
	public Bitmap getImageForView(int position){
		    InputStream image;
		    Bitmap img = null;
			try {
				if ( mPuzzleName != null && mPuzzleName.size() > 0 ) {
					if( position >= mIntegratedLevels ){
						image = new FileInputStream( imagesDirectory + "/" + mPuzzleName.get(position) );	
					}else{
						image = getAssets().open("integrated/" + mPuzzleName.get(position) );
					}
					if ( image != null ) {
						if( position < mLevel ){
						    img = BitmapFactory.decodeStream(image, null, null);
						    image.close();
						}else{
							Bitmap img1 		= BitmapFactory.decodeStream(image, null, null);
							image.close();
							if( img1 == null ){
								return null;
							}
							mRect		= new Rect( 0, 0, img1.getWidth(), img1.getHeight() );
							Bitmap drawingBitmap 	= Bitmap.createBitmap( img1.getWidth(), img1.getHeight(), img1.getConfig() );
							// Offset that centres the 200px mark horizontally and is reused for y;
							// a 480-wide image gives 480/2 - 100 = 140, which is centred
							// vertically only when the image is square.
							int x 		= ( (img1.getWidth() / 2)-100 );
							canvas 		= new Canvas( drawingBitmap );
							mBitmapPaint		= new Paint();
							mPaint 		= new Paint();
							mPaint.setColor(0xAA000000);
					        mPaint.setStrokeWidth(2);
							canvas.drawBitmap(img1, 0, 0, mBitmapPaint);
							canvas.drawRect(mRect, mPaint);
							canvas.drawBitmap(closeImage, x, x, mBitmapPaint);
							img =  drawingBitmap;
						}	
					}
				}
			} catch (IOException e) {
			}
			return img;
		}
/**
 * AddImgAdp
 *
 */
	public class AddImgAdp extends BaseAdapter
	{
	    int GalItemBg;
	    private Context cont;
	    public AddImgAdp(Context c)
	    {
	        cont = c;
	    	// Reads the gallery item background from the GalleryTheme styleable, falling back to 0
	    	// when it is absent; the TypedArray must be recycled after use.
	    	TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
	        GalItemBg = typArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
	        typArray.recycle();
	    }
	    public int getCount()
	    {
	        // mThumbnails must be built before the adapter is attached, which is why
	        // fillArrayImage runs first in onCreate.
	        return mThumbnails.length;
	    }
	    public Object getItem(int position)
	    {       
	        return position;
	    }
	    public long getItemId(int position)
	    {
	        return position;
	    }
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ImageView imgView = new ImageView(cont);
	        imgView.setImageBitmap( mThumbnails[position] );
	        imgView.setLayoutParams(new Gallery.LayoutParams(100, 90));
	        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	          imgView.setBackgroundResource(GalItemBg);
	        return imgView;
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ButtonGallerySave:{
				// Save reloads the image at full size instead of taking the preview, so the JPEG
				// skips the 320 scaling. For a locked position, the saved copy carries the dim
				// overlay and close mark.
				Bitmap bm = getImageForView( mPosition );
				// File names are one-based: position 0 is saved as Level1.jpg, and saving the same
				// level again replaces that file.
				int level = mPosition + 1;
			    try {
			    	// A level image that cannot be read is reported like a failed write.
			    	if( bm == null ){
			    		throw new IOException( mPuzzleName.get( mPosition ) );
			    	}
			    	File wallPaperDirectory = new File( sdNameDirectory + "/Wallpaper/" );
			    	// If the folder cannot be created, opening the stream below throws
			    	// FileNotFoundException, and its message is shown in a toast.
			    	wallPaperDirectory.mkdirs();
			        File file = new File( wallPaperDirectory, "/Level" + level + ".jpg");
		            OutputStream fOut = new FileOutputStream(file);
		            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		            fOut.flush();
		            fOut.close();
			        Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
			    } catch (FileNotFoundException e) {
			        e.printStackTrace();
			        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			    } catch (IOException e) {
			        e.printStackTrace();
			        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			    }
				break;
			}
			case R.id.ButtonGalleryPlay:{
				// Play only acts on an unlocked position; on a locked one the tap does nothing.
				if ( mPosition < mLevel ){
					SharedPreferences settings = getSharedPreferences( mPreferencesFileName, 0);
					if( settings != null ){
						SharedPreferences.Editor editor = settings.edit();
						if( editor != null ){
							// The chosen index goes back through the preferences file, and commit
							// writes it synchronously before finish.
							editor.putInt( "GalleryNumLevel", mPosition);
							editor.commit();
						}
					}
					// The list and thumbnails are released before the activity ends.
					mPuzzleName = null;
					mThumbnails = null;
					finish();
				}
				break;
			}
		}
	}	
}
