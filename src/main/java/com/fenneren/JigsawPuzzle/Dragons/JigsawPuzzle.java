/*
 * Runs one jigsaw game screen: it builds a level list from images bundled in the assets folder
 * plus image files on external storage, decodes the current level's image and hands it to the
 * GameView with a grid size. The current level, the highest level reached, the piece arrangement
 * and the settings are kept in SharedPreferences named after the activity; onStart restores or
 * reshuffles the arrangement, and onPause saves it. When info.plist gives a server link, the
 * activity binds to DownloadService and exchanges Messenger messages with it, showing a progress
 * bar and a pause button while more images download. The single bottom button cycles between
 * preview, exit-preview and next-level states.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.shell.custom.Facade;
import com.fenneren.basics.PlistParser.Plist;
import com.fenneren.basics.PlistParser.PlistNode;
import com.fenneren.basics.PlistParser.PlistNodeType;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * View controller. 
 */
public class JigsawPuzzle extends Activity implements OnClickListener, GameComponentCallBack 
{	
	private static final String TAG = "JigsawPuzzle";
	
	/* Menu option */
	int mCurrentActivity;
	
	/* Content view */
	private GameView mGameView;

	/* State game button */
	private int mStateButton;
	
	/* For changing the phone orientation */
    int[] mPuzzlePieces;
    /**
     * Length of mPuzzlePieces and the loop bound in savePuzzlePartition; the stored value -1 means
     * no arrangement has been saved.
     */
    int mPuzzleSize;
    /**
     * Captured once in onCreate; the level text views are only updated when this is not landscape.
     */
    int mOrientation;
    /**
     * 0 while downloading (pause icon shown), 1 while paused (play icon shown).
     */
    int mButtonPause = 0;
    private ProgressBar mProgressBar = null;
    Button buttonPause = null;
	/**
	 * True after each creation, so the first LOAD_PROGRESS reply resyncs the pause button icon
	 * with the service's "user" flag; it is then cleared.
	 */
	private boolean mAfterRotate;	
	/**
	 * The activity's local class name, used as the SharedPreferences file name and also passed to
	 * the settings, gallery and download service.
	 */
	String mPreferencesFileName;
	private DisplayMetrics mMetrics;
	
	/* General information */
	private boolean mPreviewFlag;
	/**
	 * When true, the grid size follows the level's position in the list; otherwise it comes from
	 * the "mComplexity" preference.
	 */
	private boolean mAutoComplexity;
	private boolean mAllLevelCompleted;
	/**
	 * 1-based index into mPuzzleName.
	 */
	private int mNumOfLevel;
	private int mMaxLevel;
	/**
	 * Zero-based level picked in the gallery and handed over through preferences; -1 means no pick
	 * is pending.
	 */
	private int GalleryNumLevel;
	/**
	 * Grid side length, so a level has mComplexity squared pieces.
	 */
	private int mComplexity;
	private int mRotation;
	private int mSound;
	private int mDownload;
	private int mMove;
	/**
	 * Number of bundled asset images; levels up to this count load from assets, and higher levels
	 * load from imagesDirectory.
	 */
	private int mIntegratedLevels;
	/**
	 * True while the service reports a download in progress, which keeps onLevelComplete from
	 * starting another one.
	 */
	private boolean loading;
	
	/* Files information */
	private String imagesDirectory;
	/**
	 * Server link from info.plist followed by the first word of the app name and "/"; a non-empty
	 * link enables the download service.
	 */
	private String imagesLink;
	/**
	 * Asset names first, then sorted downloaded file names, then names appended as downloads
	 * finish, so the order matches level numbers.
	 */
	private ArrayList<String>	mPuzzleName;   
							   							  
	/**
	 * Created only when the download service is disabled.
	 */
	private MobFoxView mMobFoxView = null;
	
	/**
	 * Sounds 1, 2 and 3 are registered in onCreate and played through playSound.
	 */
	SoundManager mSoundManager;
	
	@Override
	protected void onResume ()
	{		 
		Facade.getInstance().init(this);	
		
		super.onResume();
		Facade.getInstance( ).onResume( );		

		// Cleared here because onServiceConnected sends LOAD_STATE, and the reply sets it again
		// from the service.
		loading = false;
		
		// Binding uses the same condition as unbinding in onPause, so each bind is matched by an
		// unbind.
		if(enabledService && mDownload!=0)	
			bindService(new Intent(this, DownloadService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		
		if (mMobFoxView != null) 
		{	
			mMobFoxView.resume();
		}
		
		Log.v(TAG, "RESUME");		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		Facade.getInstance().release();
	}

	/**
	 * Reads info.plist before deciding whether to create the ad view, because the ad view depends
	 * on enabledService. It then builds the level list and loads the saved level and flags.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        mPreferencesFileName = this.getLocalClassName();
        mOrientation = this.getResources().getConfiguration().orientation;
        mAfterRotate = true;
       
        mMetrics = new DisplayMetrics();   
        this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        
        if(mMetrics != null)
        {
        	Log.v(TAG, "METRICS:" 	
		    		+ "\n densityDpi= " + mMetrics.densityDpi
		    		+ "\n density = " + mMetrics.density        		
		    		+ "\n width = " + mMetrics.widthPixels
		    		+ "\n height = " + mMetrics.heightPixels       			    		
		    	);
        	
        	// Landscape goes fullscreen only at 160 dpi or on screens that are 480 pixels tall.
        	if( mOrientation == Configuration.ORIENTATION_LANDSCAPE) 
            { 	         
	            if( mMetrics.densityDpi == 160)
	            	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            else if (mMetrics.heightPixels == 480)
	            	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }  
        }
    	    	        	        
        setContentView(R.layout.main);
        
        // These defaults stay empty when the plist cannot be read or a key is missing or is not a
        // string.
        String gameName = "";
        String promotionIDString = "";
        
        try
        {
	        // An IOException is logged, and the keys not yet read keep their defaults.
	        InputStream plistInputStream = this.getAssets().open("info.plist");	     	        	   
	    	Plist plist = new Plist(plistInputStream);
	    	
	        PlistNode node = plist.get("Name");        
	        if (node != null && node.getType() == PlistNodeType.String)             
	        	gameName  = node.getStringValue(); 
	    
	        Log.v(TAG, gameName);

	        PlistNode nodePromotion = plist.get("IdPromotion");        
	        if (nodePromotion != null && nodePromotion.getType() == PlistNodeType.String)             
	        	promotionIDString  = nodePromotion.getStringValue(); 
	        
	        Log.v(TAG, promotionIDString);
	        
	        PlistNode server_link = plist.get("Server_link");	       
	        if (server_link != null && server_link.getType() == PlistNodeType.String)  
	        {	
	        	imagesLink = server_link.getStringValue();  		        
	        	
	        	// For example, an app name of "Dragons Jigsaw" appends "Dragons/" to the link, and
	        	// a name with no space is appended whole.
	        	if(!imagesLink.equals(""))
	        	{		        	
	        		enabledService = true;
	        		String appName = getResources().getString(R.string.app_name);
	        		int stopIndex = appName.indexOf(" ");
	        		if(stopIndex==-1)
	        			stopIndex = appName.length();
			       
	        		imagesLink += appName.substring(0,stopIndex) + "/";   
	        	}
	        }
	        else
	        	imagesLink = "";	     
	        plistInputStream.close();
        }
        catch (IOException e) 
        {
        	Log.e(TAG, "IOException = " + e.getMessage());
        }
         
        // We create a layout in the XML for our ad
        RelativeLayout containerView = (RelativeLayout)findViewById(R.id.mobFoxContainerView);	                 
        
       
        // Ads are shown only when the download service is off, because the same container also
        // holds the progress bar.
        if(containerView != null && !enabledService)
        {
	        // Create the MobFox Ad View
	    	mMobFoxView = new MobFoxView(this, promotionIDString, Mode.LIVE, true, true);
	    	
	    	if(mMobFoxView != null)
	    	{
	    		mMobFoxView.layout(0, 0, -1, -1);
	    	}
        }
    	
        // Must run before any level is loaded, because level numbers index mPuzzleName and depend
        // on mIntegratedLevels.
        setPuzzleName();

        Button button = (Button)findViewById(R.id.Button); 
		button.setOnClickListener(this);
		mStateButton = 1;		
		
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);	
		
		mNumOfLevel = settings.getInt("mNumOfLevel", 1);
		mAllLevelCompleted = settings.getBoolean("mAllLevelCompleted", false);
		mCurrentActivity = settings.getInt("mCurrentActivity", 1);
		
		if (mCurrentActivity == 2)
			menuOptions();
		else if (mCurrentActivity == 3)
		{
		}
		
		mAutoComplexity = settings.getBoolean("mAutoComplexity", true);
		mMaxLevel = settings.getInt("mMaxLevel", 1);
		
		// Cleared on each creation, so a reshuffle request left over from an earlier run does not
		// force a new arrangement.
		SharedPreferences.Editor editor = settings.edit();			
		editor.putBoolean("needNewPartition", false);   		
		editor.commit();
		
		mSoundManager = new SoundManager();
	    mSoundManager.initSounds(getBaseContext());
	    mSoundManager.addSound(1, R.raw.sound);	    
	    mSoundManager.addSound(2, R.raw.sound2);	
	    mSoundManager.addSound(3, R.raw.win);		 
	}
	
	/**
	 * Applies the saved orientation, then either restores the saved piece arrangement or makes a
	 * new one, and starts the level.
	 */
	@Override
	protected void onStart() 
    {
        super.onStart();        

        SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
		mRotation = settings.getInt("mRotation", 0);
		
		// 0 follows the user's orientation, 1 forces portrait, and 2 or any other value forces
		// landscape, in the order SettingsList lists them.
		switch (mRotation)
		{
			case 0:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				break;
			case 1:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}
		
        mGameView = (GameView)findViewById(R.id.GameView);
        
        if(mGameView != null)
        {  
	        mPreviewFlag = false;
	        mGameView.setPreview(mPreviewFlag);
	            	      
			// getCurrentComplexity may itself reshuffle and save the pieces when the saved size
			// does not fit the grid.
			mComplexity = getCurrentComplexity(mNumOfLevel);
			mSound = settings.getInt("mSound", 1);
			mMove = settings.getInt("mMove", 0);
			mDownload = settings.getInt("mDownload", 1);
			mGameView.setDragOnClick( (mMove == 1)? true : false );
	    		        	        	
	        // A pending gallery pick overrides the current level; for example, GalleryNumLevel 4
	        // selects level 5. The pick is reset to -1 so it applies only once.
	        int temp = mNumOfLevel;
			GalleryNumLevel = settings.getInt("GalleryNumLevel", -1);
			
			if(GalleryNumLevel != -1) 
			{
				temp = GalleryNumLevel + 1;			
				SharedPreferences.Editor editor = settings.edit();   
		
				if (editor != null)
				{
					editor.putInt("GalleryNumLevel", -1);		    												
					editor.commit();
				}
			}
				
			mPuzzleSize = settings.getInt("mPuzzleSize", -1);
			
			// The saved arrangement is reused only if one exists and the level did not change; for
			// example, a size of 16 reads piece0 to piece15, defaulting each to its own index.
			if(mPuzzleSize!=-1 && mNumOfLevel==temp)
			{		
				mPuzzlePieces = new int [mPuzzleSize];
								
				for (int i=0; i<mPuzzleSize; i++)
					mPuzzlePieces[i] = settings.getInt("piece"+i, i);			
			}
			else
			{		
				// A new level gets its complexity recomputed and a fresh random arrangement, which
				// is saved at once.
				mNumOfLevel = temp;
				mComplexity = getCurrentComplexity(mNumOfLevel);				
				mPuzzlePieces = mGameView.stateRandom(mComplexity);
				
				if(mPuzzlePieces != null)
				{	mPuzzleSize = mPuzzlePieces.length;			
					savePuzzlePartition(mPuzzlePieces);	
				}
			}
						
			mGameView.setPuzzlePieces(mPuzzlePieces);
			startNewLevel();		          
        }
        
        if(mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        { 
        	TextView text = (TextView) findViewById(R.id.MaxLevel);
	        if(text != null && mPuzzleName != null) 
	        {
				text.setText("  "+Integer.toString(mPuzzleName.size()));
	        }	                        	
        }
        
        updateLevelInformation();
   
        Log.v(TAG, "START"); 
    }
	
	/**
	 * Unbinds under the same condition used for binding, then saves the level and arrangement. The
	 * editor holding mCurrentActivity and mNumOfLevel is committed only when mGameView exists.
	 */
	@Override
	protected void onPause() 
	{		
		super.onPause();	
		
		if(enabledService && mDownload!=0)	
		{
			unbindService(mServiceConnection);
			mService = null;
		}
				
		if (mMobFoxView != null) 
		{	
			mMobFoxView.pause();
		}
		
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
		
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();   
			if (editor != null)
			{
				editor.putInt("mCurrentActivity", 1);
					
				if (mGameView != null)
				{	
					editor.putInt("mNumOfLevel", mNumOfLevel);

					mPuzzlePieces = mGameView.getPuzzlePieces();
					if(mPuzzlePieces != null)
					{					
						mPuzzleSize = mPuzzlePieces.length;			
						// savePuzzlePartition commits its own editor, separately from the one
						// committed below.
						savePuzzlePartition(mPuzzlePieces);	
					}		
	
					editor.commit();
				}	
			}			
		}		
		Log.v(TAG, "PAUSE");
	}
	
	@Override
	protected void onStop() 
	{		
		super.onStop();	
		Log.v(TAG, "STOP");
	}
	
	@Override
	protected void onRestart() 
	{		
		super.onRestart();	
		Log.v(TAG, "RESTART");		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.icon_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		boolean result = false;
	    switch (item.getItemId()) 
	    {   	
	        case R.id.menuSettings:
            	menuOptions();
            	result = true;
	            break;
            case R.id.menuMorePuzzle:
            	menuMorePuzzle();
            	result = true;
	            break;

            case R.id.menuGallery:
            	menuGallery();
            	result = true;
	            break;
	        case R.id.menuQuit:
	        	menuQuit();
	        	result = true;
	            break;	            	   
	        default:
	        	result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
	/**
	 * Uses request code 1; onActivityResult reads the chosen settings when the screen returns.
	 */
	private void menuOptions()
	{
		int settingsTag = 1;		
		String INPUT_NAME = "NAME";

		Intent intent = new Intent(this, SettingsList.class);			    				       
		intent.putExtra("Service", enabledService);
		intent.putExtra(INPUT_NAME, mPreferencesFileName);

		startActivityForResult(intent, settingsTag);		
	}
	
	private void menuMorePuzzle()
	{				
		finish();		
	}
	
	/**
	 * Confirming either asks the service to stop, in which case finishing waits for its LOAD_STOP
	 * "exit" reply, or finishes at once when the service is disabled.
	 */
	private void menuQuit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        builder.setMessage(R.string.questionExit)
               .setCancelable(false)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   if(enabledService)
                		   removeService();
                	   else
                		   finish();                   
                   }
               })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();	
	}
	
	/**
	 * With downloads on, the service is told to stop with reason "exit". The activity then
	 * finishes when the service replies with LOAD_STOP.
	 */
	private void removeService()
	{
		if(enabledService)
    	{
    		// With downloads turned off nothing is bound, so the activity finishes directly.
    		if(mDownload!=0)
    		{
    			sendMessage(DownloadService.LOAD_STOP, 1);
    			stopService(new Intent(this, DownloadService.class)); 
    		}
    		else finish();
    	}    	
	}
	
	/**
	 * The current level is passed zero-based, and the gallery's choice comes back through the
	 * GalleryNumLevel preference read in onStart.
	 */
	private void menuGallery()
	{
		String INPUT_NAME = "Gallery";
		
		Intent intent = new Intent(this, GalleryLevel.class);			    				       
		intent.putExtra("MaxLevel", mMaxLevel);
		intent.putExtra("NumLevel", mNumOfLevel-1);
		intent.putExtra("Integrated", mIntegratedLevels);
		intent.putExtra("Directory", imagesDirectory);
		intent.putExtra("Name", mPuzzleName);		
		intent.putExtra(INPUT_NAME,  mPreferencesFileName);

		startActivity(intent);		
	}
	
	/**
	 * Any returning activity is handled here regardless of request code. params[4] carries the
	 * auto-complexity flag and params[0] the chosen grid size.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);		
		Log.v(TAG, "I return!!!!!!!!!!!!!");
		String OUTPUT_PARAMS = "com.fenneren.JigsawPuzzle.Dragons.OUTPUT_PARAMS";
		
				
		if (mStateButton==2)
			changeButton(R.drawable.button_preview, 1);	
		
		if (resultCode == RESULT_OK && data != null)
		{																	    		
			int[] params = (int[]) data.getExtras().get(OUTPUT_PARAMS);
			if (params != null)
			{
	    		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
	    		
	    		if (settings != null)
	    		{
		    		SharedPreferences.Editor editor = settings.edit();   
		    		if (editor != null)
		    		{
			    		mAutoComplexity = (params[4] == 1)? true : false;
			    			    		
			    		// A changed grid size sets needNewPartition, so the next
			    		// getCurrentComplexity call reshuffles the pieces.
			    		if (params[0] != mComplexity)
			    		{
				    		editor.putBoolean("needNewPartition", true);
				    		changeButton(R.drawable.button_preview, 1);		    			
			    		}	    		
			    		else editor.putBoolean("needNewPartition", false);			    			

			    		editor.commit();
		    		}
	    		}
			}	
	    }		
	}

	/**
	 * Level n reads name n-1; for example, with 20 asset images, level 21 opens the first
	 * downloaded file from imagesDirectory. If the image fails to decode, no level is started.
	 */
	private void startNewLevel()
	{
		InputStream dataStream = null;
		Bitmap puzzleBitmap = null; 
		
		try
		{
			if(mPuzzleName != null && mPuzzleName.size()>0 && mPuzzleName.size()>=mNumOfLevel)
			{					
				if(mNumOfLevel > mIntegratedLevels)
					dataStream = new FileInputStream(imagesDirectory + "/" + mPuzzleName.get(mNumOfLevel-1)) ;
				else
					dataStream = this.getAssets().open("integrated/"+mPuzzleName.get(mNumOfLevel-1))  ;	
				
				if(dataStream != null)
				{
					puzzleBitmap = BitmapFactory.decodeStream(dataStream, null, null);    			
					puzzleBitmap = resizePicturePuzzle(puzzleBitmap);			
					dataStream.close();
				}
			}
		}
		catch (IOException e) 
		{
			Log.e(TAG, "IOException = " + e.getMessage());
		}   		
		
		if(puzzleBitmap != null && mGameView != null && mMetrics != null)
			mGameView.startNewLevel(this, puzzleBitmap, mComplexity, mMetrics.widthPixels);
	}
		
	public void onClick(View v) 
	{
		Button button = (Button)findViewById(R.id.Button); 
		if(button != null)
		{	
			if(mStateButton==1)
				clickPreviewButton();
			else if(mStateButton==0)
				clickNextButton();
			else 
				clickEndPreviewButton();
		}
	}
	
	/**
	 * The parameter shadows the field. For example, with 20 asset images and auto mode on: levels
	 * 1 to 2 give 3, levels 3 to 8 give 4, levels 9 to 14 give 5, and levels 15 and above
	 * (including downloaded levels) give 6. Once all levels are completed, every level gives 6.
	 */
	private int getCurrentComplexity(int mNumOfLevel) 
	{
		int currentComplexity = 3;
		
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
		
		if(mAutoComplexity)
		{	
			mAllLevelCompleted = settings.getBoolean("mAllLevelCompleted", false);

			if(mAllLevelCompleted)
				currentComplexity = 6;	     		
    		else
    		{
    			if (mPuzzleName != null && mNumOfLevel<mIntegratedLevels) 
    			{				    	
    					if(mNumOfLevel>mIntegratedLevels*0.1 && mNumOfLevel<=0.4*mIntegratedLevels)
    						currentComplexity = 4;				    		
    					else if(mNumOfLevel>0.4*mIntegratedLevels && mNumOfLevel<=0.7*mIntegratedLevels)
					    	currentComplexity = 5;	
					    else if(mNumOfLevel>0.7*mIntegratedLevels)
					    	currentComplexity = 6;
    			} 
    			else
    				currentComplexity = 6;		    	
    		}
		}
		else currentComplexity = settings.getInt("mComplexity", 3);
		
		// Reshuffles when a new grid size was requested, or when the saved size is not the new
		// size squared; the default of 9 matches a grid of 3. This relies on mGameView being
		// non-null.
		boolean needNewPartition = settings.getBoolean("needNewPartition", false);
		int currentSize = settings.getInt("mPuzzleSize", 9);
	
		if( (needNewPartition && currentComplexity!=mComplexity) || (currentSize!=(currentComplexity*currentComplexity))) 
		{	
			mPuzzlePieces = mGameView.stateRandom(currentComplexity); 
			mPuzzleSize = mPuzzlePieces.length;				
			mGameView.setPuzzlePieces(mPuzzlePieces);
			savePuzzlePartition(mPuzzlePieces);			
		}	
			
		return currentComplexity;
	}

	/**
	 * mIntegratedLevels is set from the asset list before downloaded files are appended.
	 */
	private void setPuzzleName()
	{		
		try 
		{			
			mPuzzleName  = new ArrayList<String>(Arrays.asList(this.getAssets().list("integrated")));                    		
			mIntegratedLevels = mPuzzleName.size();    			
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "IOException = " + e.getMessage());
		} 
	
		addDownloadedLevels();
	}
	
	/**
	 * The directory is external storage/JigSaw_Puzzles/ followed by the first word of the app
	 * name. Stored bookkeeping files are deleted before listing, so only images remain to be added
	 * as levels.
	 */
	private void addDownloadedLevels()
	{
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			imagesDirectory = Environment.getExternalStorageDirectory().toString() + "/" + 
					"JigSaw_Puzzles";
        	
        	
        	String appName = getResources().getString(R.string.app_name);
    		int stopIndex = appName.indexOf(" ");
    		
    		if(stopIndex==-1)
    			stopIndex = appName.length();

        	
        	appName = appName.substring(0,stopIndex);           	
        	imagesDirectory += "/" + appName ;        	
        	
            File directory = new File(imagesDirectory);
              
            if(directory.exists())
            {	
            	deleteSettings();
            	deleteBadFile();
            	String[] listFiles = directory.list();
            	Arrays.sort(listFiles);
            	            	
            	for(String oneFile : listFiles)
            	{            		
            		mPuzzleName.add( oneFile);
 
            	}            		
            }
		}		
	}
	
	/**
	 * The "badFile" preference names a file in imagesDirectory. The preference is cleared only
	 * after a successful delete, so a failed delete is retried on the next creation.
	 */
	private void deleteBadFile()
    {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) 
    	{	
    		if(mPreferencesFileName != null)
			{
	    		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
	    		String badFile  = settings.getString("badFile", "");  
	    		
	    		if(!badFile.equals("") && !imagesDirectory.equals(""))
	    		{
	    			File toDelete = new File(imagesDirectory+"/"+badFile);

	    			if( toDelete.exists() &&	toDelete.delete() )
		    		{
		    			Editor editor = settings.edit();
		    			editor.putString("badFile", "");
		    			editor.commit();
		    		}   	    				    			    			
	    		} 
			}    		
    	}    	
    }
	
	private void deleteSettings()
    {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state) && !imagesDirectory.equals("")) 
    	{		
    		File toDelete = new File(imagesDirectory+"/infoDirectory.plist");            	
    		
    		if(toDelete.exists())
	    		toDelete.delete();
    	}
    }
	
	/**
	 * Advances with wraparound. For example, with 30 levels, level 7 goes to 8, and level 30 marks
	 * all levels completed and goes to 30 % 30 + 1 = 1. If mPuzzleName is null, the level becomes
	 * 0.
	 */
	public void clickNextButton()
	{		
		if (mPuzzleName != null)
		{
			if (mNumOfLevel==mPuzzleName.size()) // hemos llegado a cambiar el estado
			{				
				mMaxLevel = mPuzzleName.size();
				mAllLevelCompleted = true;
				SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
				if (settings != null)
				{	
					SharedPreferences.Editor editor = settings.edit();   
			    	if (editor != null)
			    	{
			    		editor.putBoolean("mAllLevelCompleted", mAllLevelCompleted);
			    		editor.commit();
			    	}
				}	
			}
					
			mNumOfLevel = mNumOfLevel%mPuzzleName.size() + 1;
					
			// mMaxLevel only grows and is persisted on each advance.
			if (mMaxLevel < mNumOfLevel)
			{
				mMaxLevel = mNumOfLevel; 
			}	
					    		    		  
			SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
			if (settings != null)
			{	
				SharedPreferences.Editor editor = settings.edit();   
				if (editor != null)
				{
					editor.putInt("mMaxLevel", mMaxLevel);
	
					editor.commit();
				}
			}	
		}
		else
			mNumOfLevel = 0;
			
		mComplexity = getCurrentComplexity(mNumOfLevel);
					
		if (mGameView != null)
		{
			mPuzzlePieces = mGameView.stateRandom(mComplexity);	
			if(mPuzzlePieces != null)
			{					
				mPuzzleSize = mPuzzlePieces.length;				
				mGameView.setPuzzlePieces(mPuzzlePieces);
				savePuzzlePartition(mPuzzlePieces);
					
				SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);	
				if (settings != null)
				{
					SharedPreferences.Editor editor = settings.edit();
					if (editor != null)
					{
						editor.putInt("mNumOfLevel", mNumOfLevel);						 
					}						
	    		}
			}	
		}
			
		updateLevelInformation();		
		// The new level starts in preview-button state.
		changeButton(R.drawable.button_preview, 1);
			
		startNewLevel();		
	}
	
	/**
	 * Shows the full picture and switches the button to exit-preview (state 2).
	 */
	private void clickPreviewButton()
	{		
		mPreviewFlag = true;
		
		if (mGameView != null)	
			mGameView.setPreview(mPreviewFlag);
		
		changeButton(R.drawable.button_exit_preview, 2);				
	}
		
	private void clickEndPreviewButton()
	{		
		mPreviewFlag = false;
		
		if (mGameView != null)
			mGameView.setPreview(mPreviewFlag); 
		
		changeButton(R.drawable.button_preview, 1);			
	}

	/**
	 * Also called from onServiceConnected. Downloads start only when no download is running,
	 * downloads are on, and at most 10 levels remain beyond mMaxLevel; for example, 40 names with
	 * a max of 32 leaves 8, so a download starts.
	 */
	public void onLevelComplete() 
	{		
		if(enabledService && !loading && (mPuzzleName.size()-mMaxLevel)<=10 && mDownload!=0)
		{
			startService(new Intent(this, DownloadService.class));
			sendMessage(DownloadService.LOAD_START, 0);
		}
	}
	
	/**
	 * State 0 makes the next button press call clickNextButton.
	 */
	public void changeButtonToNext()
	{
		changeButton(R.drawable.button_next, 0);
	}
	
	private Bitmap resizePicturePuzzle(Bitmap bitmap)
	{		
		// 320-pixel screens get the image scaled to exactly 320x320, ignoring the image's aspect
		// ratio. An image that could not be decoded stays null.
		if(bitmap != null && mMetrics != null && (mMetrics.widthPixels==320 || mMetrics.heightPixels==320))
			return(Bitmap.createScaledBitmap(bitmap, 320, 320, true));
		else
			return(bitmap);		
	}
	
	/**
	 * Portrait only, since mOrientation is fixed at creation.
	 */
	private void updateLevelInformation()
	{
		if(mOrientation != Configuration.ORIENTATION_LANDSCAPE)
		{ 
			TextView text = (TextView) findViewById(R.id.CurrentLevel);
			if(text != null) 
				text.setText("  "+mNumOfLevel+"  ");
			
			text = (TextView) findViewById(R.id.MaxLevel);
			if(text != null) 
				text.setText(" "+Integer.toString(mPuzzleName.size()));			                        	
		}
	}
	
	/**
	 * Sound ids are those registered in onCreate; a mSound value other than 1 mutes the game.
	 */
	public void playSound(int num)
	{
		if(mSound==1)
			mSoundManager.playSound(num);
	}
	
	/**
	 * Writes the first mPuzzleSize entries, so callers set mPuzzleSize to state.length first,
	 * which every caller here does.
	 */
	private void savePuzzlePartition(int[] state)
	{
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
		if(settings != null)
    	{
			SharedPreferences.Editor editor = settings.edit(); 
			if(editor != null)
	    	{
				for (int i=0; i<mPuzzleSize; i++)
					editor.putInt("piece"+i, state[i]);
				
				editor.putInt("mPuzzleSize", state.length);
				editor.commit(); 
	    	}
    	}
	}
	
	/**
	 * The state changes even if the button or drawable cannot be found.
	 */
	private void changeButton(int idButtonBackground, int stateButton)
	{    	
    	Button button = (Button)findViewById(R.id.Button); 
		Drawable drawable = this.getResources().getDrawable(idButtonBackground);	      	
    	
    	if(button!= null && drawable != null)    	
    		button.setBackgroundDrawable(drawable); 
		
		mStateButton = stateButton;    		
    }
	
	/**
	 * Creates the 30-pixel pause button and the horizontal bar only when they are missing, then
	 * adds them to the ad container, or else to the separate horizontal and button containers.
	 * Pressing pause sends LOAD_STOP with reason "user", and pressing play sends LOAD_START with
	 * user set.
	 */
	private void createProgressBar(int maxImages)
	{
		if(buttonPause == null)
		{
			buttonPause = new Button(this);
			buttonPause.setBackgroundResource(R.drawable.pause);
			buttonPause.setLayoutParams(new RelativeLayout.LayoutParams(30, 30));			
			buttonPause.layout(0, 0, -1, -1);
			
			buttonPause.setOnClickListener(new OnClickListener() 
	    	{
	    		public void onClick(View v) 
	    		{		
	    			if(buttonPause != null)
	    			{
		    			if(mButtonPause == 0)
		    			{	
		    				sendMessage(DownloadService.LOAD_STOP, 0);
		    				buttonPause.setBackgroundResource(R.drawable.play);
		    				mButtonPause = 1;
		    			}
		    			else
		    			{
		    				sendMessage(DownloadService.LOAD_START, 1);
		    				buttonPause.setBackgroundResource(R.drawable.pause);
		    				mButtonPause = 0;
		    			}			            			
	    			}
	    		}			  
	    	});
		}
		
		if(mProgressBar == null)
		{
			mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
		    																30));										
			mProgressBar.layout(0, 0, -1, -1);	
			mProgressBar.setMax(maxImages);
		}			
		
		RelativeLayout containerView = (RelativeLayout)findViewById(R.id.mobFoxContainerView);	 
		
		if(containerView != null )
		{			
			if(mProgressBar != null)
				containerView.addView(mProgressBar);

			if(buttonPause != null)
				containerView.addView(buttonPause);
		}
		else
		{
			containerView = (RelativeLayout)findViewById(R.id.containerHorizontally);
			if(containerView != null )
			{			
				if(mProgressBar != null)
					containerView.addView(mProgressBar);
			}
			
			containerView = (RelativeLayout)findViewById(R.id.containerButton);
			if(containerView != null )
			{			

				if(buttonPause != null)
					containerView.addView(buttonPause);
			}
		}
		
		if(mProgressBar != null)
		{
			buttonPause.invalidate();
			mProgressBar.invalidate();			
		}
	}
	
	/**
	 * Nulls both views so the next createProgressBar builds new ones; it does nothing unless both
	 * exist.
	 */
	private void closeProgressBar()
	{
		if(mProgressBar != null && buttonPause != null)
		{
			mProgressBar.setVisibility(View.INVISIBLE);
			buttonPause.setVisibility(View.INVISIBLE);
			mProgressBar = null;
			buttonPause = null;
		}
	}
	
	/**
	 * On connect, asks for the loading state and then may start a download through
	 * onLevelComplete.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection()
    {
       public void onServiceConnected(ComponentName className, IBinder service) 
       {
            mService = new Messenger(service);
            sendMessage(DownloadService.LOAD_STATE, 0); //Initialice flag service
            onLevelComplete(); //Start service
       }
 
       public void onServiceDisconnected(ComponentName className) 
       {
            mService = null;
       }
    };
    
    /**
     * Null while unbound; sendMessage skips sending when it is null.
     */
    private Messenger mService = null;
    private boolean enabledService = false;	
    /**
     * Receives replies from the download service on the main thread: LOAD_START download started,
     * LOAD_STATE loading state, LOAD_PROGRESS progress with an optional newly finished file,
     * LOAD_STOP download ended, LOAD_ERROR ignored.
     */
    private Messenger mMessenger = new Messenger(new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
	            case DownloadService.LOAD_START:
	            {	
	            	loading = true;
	            	
	            	if(enabledService && mDownload!=0)
		            	if(mProgressBar == null)
		            	{
		            		closeProgressBar();		            		
		            		createProgressBar(msg.getData().getInt("maxImages"));
		            	}
	                break;
	            }	
	            // The reply's "loading" flag decides whether the bar is shown or closed.
	            case DownloadService.LOAD_STATE:
	            {		            	
	            	loading = msg.getData().getBoolean("loading");	    
	            	
	            	if(loading && mProgressBar == null)
	            	{	
	            		closeProgressBar();	            		
	            		createProgressBar(msg.getData().getInt("maxImages"));	            		
	            	}	
	            	
	            	if(!loading)
		            	closeProgressBar();
	                break;
	            }	            
	            case DownloadService.LOAD_PROGRESS:
	            {		            	
	            	if(mAfterRotate)
	            	{	
	            		mAfterRotate = false;
	            		
	            		if(msg.getData().getBoolean("user"))
	            		{		            			            			
	            			// buttonPause is assumed to exist here because a progress bar was
	            			// created by an earlier LOAD_START or LOAD_STATE message; a LOAD_PROGRESS first
	            			// would throw.
	            			buttonPause.setBackgroundResource(R.drawable.pause);	            			
	            			mButtonPause = 0;
	            		}            			
	            		else
	            		{	buttonPause.setBackgroundResource(R.drawable.play);
            				mButtonPause = 1;
	            		}		            		
	            	}
	            	
	            		
	            	// A non-empty name is a newly finished image, added with ".jpg" as the new
	            	// last level.
	            	String lastFile = msg.getData().getString("lastFile");
	            	
	            	if(!lastFile.equals(""))
	            	{	
	            		mPuzzleName.add(lastFile+".jpg");
	            		updateLevelInformation();
	            	}
	            	
	            	if(mProgressBar != null)
	            	{
	            		mProgressBar.setProgress(msg.getData().getInt("progress"));
	            	}	            		            	
	                break;
	            }	
	            case DownloadService.LOAD_STOP:
	            {
	            	// "complete" closes the bar, and "exit" (sent by removeService) finishes the
	            	// activity. "user" leaves the bar visible so play can resume.
	            	String reason = msg.getData().getString("reason");
	            	loading = false;
	            	
	            	if(mProgressBar != null && reason.equals("complete"))
	            	{
	            		closeProgressBar();	            		
	            	}	            		
	            	
	            	if(reason.equals("exit"))
	            		finish();
	            	
	                break;
	            }       
	            case DownloadService.LOAD_ERROR:
	            	break;
              
                default:
                	super.handleMessage(msg);
            }
        }
    });
	    
    /**
     * Builds a request for the download service; LOAD_START starts or resumes downloading,
     * LOAD_STOP stops it, LOAD_STATE asks for the current loading state. Replies arrive on mMessenger. If the service is
     * not bound, the message is silently dropped.
     */
    private void sendMessage(int action, int user)
    {
    	Bundle bundle = new Bundle();
        Message msg = Message.obtain(null, action);
        
        // For LOAD_STOP, user 1 gives reason "exit" and any other value gives "user". For
        // LOAD_START, user 1 marks the start as user-requested.
        switch(action)
        {
        	case DownloadService.LOAD_STOP:
        	{	        		
        		switch(user)
        		{
        			case 1:
        				bundle.putString("reason", "exit");
        				break;
        				
        			case 0:
        			default:
        				bundle.putString("reason", "user");        			
        				break;
        		}
        		        		
        		break;
        	}
        	case DownloadService.LOAD_START:
        	{	
        		if(user == 1)
        		{
        			bundle.putBoolean("user", true);
        		}
        		else
        			bundle.putBoolean("user", false);

        		bundle.putString("storage", mPreferencesFileName);
        		bundle.putString("link", imagesLink);
        		
        		break;
        	}
        	case DownloadService.LOAD_STATE:
    		{
    			bundle.putString("storage", mPreferencesFileName);
    			break;
    		}
        }
        
        try 
        {
        	msg.setData(bundle);
            // Replies reach the handler in mMessenger. A RemoteException from send is caught and
            // ignored.
            msg.replyTo = mMessenger;            
            if(mService != null)
            	mService.send(msg);
            
        } 
        catch (RemoteException e) 
        {
        }
    }    
}
