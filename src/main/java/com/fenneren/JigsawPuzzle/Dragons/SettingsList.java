/*
 * Shows the puzzle settings as a list and writes each change straight into a SharedPreferences
 * file whose name arrives in the launching intent's "NAME" extra. onCreate reads the stored
 * values, builds a title array and a matching description array, and hands both to
 * TwoLayoutsArrayAdapter. A click on row 0, 2 or 3 opens a single-choice dialog, while a click on
 * row 1 or 4 flips that row's checkbox. Each change is saved at once and also written into the
 * shared description array. On back, returnSettings sends the six values to the caller as an int
 * array, and the pause and leave-hint hooks record an "mCurrentActivity" marker before the
 * activity finishes.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

//=============================================================================
//		SettingsList
//=============================================================================
public class SettingsList extends ListActivity {
	// Variables for storing data
	int mComplexity;				// +++ Define complexity
	int mSound;							// +++ Define sound
	int mMove;							// +++ Define move
	int mRotation;						// +++ Define mRotation
	int mAutoComplexity;				// +++ Define auto complexity
	/**
	 * 1 means on and 0 means off, the same encoding as mSound.
	 */
	int mDownload;
	String[] itemsMove;
	String[] itemsComplexity;
	String[] itemsOrientation;
	/**
	 * The adapter stores this same array without copying it, so when a click handler assigns
	 * descriptions[i], a row that is later filled again shows the new text.
	 */
	String[] descriptions;
	/**
	 * Set in onUserLeaveHint so that onPause, which runs after it, does not overwrite marker 1
	 * with 2.
	 */
	boolean mFlagOnUserLeaveHint; 
	
	/**
	 * When true, the list gets a fifth row for the download setting.
	 */
	boolean mService;
	
	public static final String EXT_Service = "Service";
	
	TwoLayoutsArrayAdapter mAdapter = null;	// ListView adapter
	/**
	 * Every read and write in this class goes through this file name.
	 */
	String mPreferencesFileName;
	
	//------------------------------------------------------------------------
	// onCreate
	//------------------------------------------------------------------------
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mFlagOnUserLeaveHint = false;
		
		setFullScreen();
		
		// The launching intent must carry extras, because getExtras() is dereferenced directly; a
		// missing boolean reads as false.
		mService = getIntent().getExtras().getBoolean(EXT_Service);
		
		// Index 0 is auto, and indexes 1–4 map to mComplexity 3–6 through index = mComplexity - 2,
		// so mComplexity is kept in 2..6.
		itemsComplexity = new String[] { getResources().getString(R.string.auto),
				getResources().getString(R.string.easy), getResources().getString(R.string.normal),
				getResources().getString(R.string.hard), getResources().getString(R.string.very_hard) };
		itemsMove = new String[] { getResources().getString(R.string.Drag),
				getResources().getString(R.string.Touch) };
		itemsOrientation = new String[] { getResources().getString(R.string.auto),
				getResources().getString(R.string.portrait), getResources().getString(R.string.landscape) };
		
		ListView listView = getListView();
		
        setContentView(R.layout.menu);
		
		// Get input data
        Intent data = getIntent();
        final String INPUT_NAME = "NAME";
        mPreferencesFileName = (String)data.getExtras().get(INPUT_NAME);
        
	    // Missing keys fall back to the defaults shown. mAutoComplexity defaults to true, so a
	    // fresh file first shows "auto".
	    SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
   		if (settings != null){
   		    mComplexity = settings.getInt("mComplexity", 3);				// default easy
   		    mSound = settings.getInt("mSound", 1);							// default on
   		    mMove = settings.getInt("mMove", 0);							// default drag
   		    mRotation = settings.getInt("mRotation", 0);					// default auto
   		    boolean temp = settings.getBoolean("mAutoComplexity", true);	// default true
   		    mDownload = settings.getInt("mDownload", 1);					// default on
   		    	   		    
   		    // The flag is stored as a boolean but held as 1/0 so it fits the int[] returned by
   		    // returnSettings.
   		    mAutoComplexity = (temp) ? 1 : 0; 
   		}
       	
   		String[] names;
  		// The adapter takes its row count from names, so there are five rows with mService and
  		// four without; descriptions always holds five entries, and the fifth goes unused when
  		// there are four rows.
  		if(mService)
	   		names = new String[] { getResources().getString(R.string.settings_complexity),
	   			getResources().getString(R.string.settings_sound), getResources().getString(R.string.settings_move),
	   			getResources().getString(R.string.settings_rotation), getResources().getString(R.string.settings_download) };
   		else
	   		names = new String[] { getResources().getString(R.string.settings_complexity),
		   			getResources().getString(R.string.settings_sound), getResources().getString(R.string.settings_move),
		   			getResources().getString(R.string.settings_rotation) };
	   		
   		String on = (mSound == 1)? getResources().getString(R.string.on) : getResources().getString(R.string.off);  		
   		String download = (mDownload == 1)? getResources().getString(R.string.on) : getResources().getString(R.string.off);
   		// Entry i describes list position i, and the click handlers later overwrite entries by the
   		// same index.
   		descriptions = new String[] { getResources().getString(R.string.settings_complexity) + ": " + getComplexity(),
   			getResources().getString(R.string.settings_sound) + "  " + on,
			getResources().getString(R.string.moving) + ": " + itemsMove[mMove], 
			getResources().getString(R.string.Orientation) + ": " + itemsOrientation[mRotation],
			getResources().getString(R.string.settings_download) + "  " + download};
   		
        // use your custom layout
   		mAdapter = new TwoLayoutsArrayAdapter(this, names, descriptions, mSound, mDownload);
   		
   		// The same adapter is also installed through setListAdapter below; both calls target the
   		// activity's list view.
   		listView.setAdapter(mAdapter);
   		
        this.setListAdapter(mAdapter);
        mAdapter.setNotifyOnChange(true);
   		
        // listen for clicks
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> myAdapter,
					View myView, int position, long id) {
				
				// Both row layouts have an R.id.description view, so this lookup works for
				// checkbox rows too; it is null-checked before each use.
				TextView description = (TextView) myView.findViewById(R.id.description);
				
				switch (position) {
					case 0:
						selectComplexity(description);
						break;
					case 1:
						CheckBox checkBox = (CheckBox) myView.findViewById(R.id.check);
						if (checkBox != null){
							// Flipping the visible checkbox comes first, and the new state is read
							// back from it; setChecked then gives the adapter the same state so a
							// recycled or refilled row does not revert.
							checkBox.setChecked(!checkBox.isChecked());
							mSound = checkBox.isChecked() ? 1 : 0;
							saveSharedPreferences("mSound", mSound);
							mAdapter.setChecked(mSound, mDownload);
						}
						// The assignment inside setText also updates the shared descriptions
						// array.
						if (description != null)
				   			description.setText( descriptions[1] = getResources().getString(R.string.settings_sound) 
				   					+ "  " + (mSound == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off)) );
						break;
					case 2:
						selectMove(description);
						break;
					case 3:
						selectRotation(description);
						break;
					case 4:
						// Position 4 exists only when mService is true, so this case cannot fire
						// otherwise.
						CheckBox checkBoxD = (CheckBox) myView.findViewById(R.id.check);
						if (checkBoxD != null){
							checkBoxD.setChecked(!checkBoxD.isChecked());
							mDownload = checkBoxD.isChecked() ? 1 : 0;
							saveSharedPreferences("mDownload", mDownload);
							mAdapter.setChecked(mSound, mDownload);
						}
						if (description != null){
							description.setText( descriptions[4] = getResources().getString(R.string.settings_download)
									+ "  " + (mDownload == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off)) );
						}
						break;
					default:
						break;
				}
			}
        });
        
        mAdapter.notifyDataSetChanged();
	}
	
	//------------------------------------------------------------------------
	// onBackPressed
	//------------------------------------------------------------------------
	  @Override
	  public void onBackPressed() {
		// setResult must run before super.onBackPressed() finishes the activity, or the caller
		// would not receive the data.
		returnSettings();
		super.onBackPressed();
	}
	
	//------------------------------------------------------------------------
	// onUserLeaveHint - when home button is pressed; game does not destroying
	//------------------------------------------------------------------------
	public void onUserLeaveHint(){		
		
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, 0);
   		if(settings != null){		
	    	SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				// onUserLeaveHint runs before onPause, so marker 1 is written first and the flag
				// keeps onPause from replacing it.
				editor.putInt("mCurrentActivity", 1); // Mark that leave actibity.
				mFlagOnUserLeaveHint = true;
				editor.commit();
			}
   		}
		
		super.onUserLeaveHint();
		
		Log.v("Settings", "onUserLeaveHint");
	}
	
	//------------------------------------------------------------------------
	// onPause
	//------------------------------------------------------------------------
	@Override
	public void onPause() {
		super.onPause();	
		
		// Mark the current activity if paused without a leave hint
		if(!mFlagOnUserLeaveHint){
			SharedPreferences settings = this.getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
    		if(settings != null){		
		    	SharedPreferences.Editor editor = settings.edit();
				if(editor != null){
					editor.putInt("mCurrentActivity", 2); // Mark that pause actibity.
					editor.commit();
				}
    		}
		}
		
		Log.v("Settings", "Pause");
		// The activity finishes on every pause, so it is never resumed and must be launched again
		// to reappear.
		finish();	// remove this Activity from the stack
	}
		
	//------------------------------------------------------------------------
	// onStop
	//------------------------------------------------------------------------
	@Override
	public void onStop() {
	   super.onStop();
	   
		Log.v("Settings", "Stop");
		finish();	// remove this Activity from the stack
	}
	
	//------------------------------------------------------------------------
	// returnSettings
	//------------------------------------------------------------------------
	private void returnSettings() {
		 // Prepare data intent 
		final String OUTPUT_PARAMS = "com.fenneren.JigsawPuzzle.Dragons.OUTPUT_PARAMS";
		Intent intent = new Intent();
		// The receiver reads the values by index in this order: complexity, sound, move, rotation,
		// auto flag, download.
		int[] params = { mComplexity, mSound, mMove, mRotation, mAutoComplexity, mDownload };
		intent.putExtra(OUTPUT_PARAMS, params);
		setResult(RESULT_OK, intent);
	}

	//------------------------------------------------------------------------
	// selectComplexity
	//------------------------------------------------------------------------
	private void selectComplexity(final TextView description) {
		int item;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	 	
		builder.setTitle(getResources().getString(R.string.select) + " "
				+ getResources().getString(R.string.settings_complexity).toLowerCase());
	    
	   		// Preselects the current choice; for example, mComplexity 4 gives item 2 ("normal").
	   		// When auto is on, item 0 is preselected no matter what mComplexity holds.
	   		item = mComplexity - 2;   		
	    	if(mAutoComplexity == 1) 
	    		item = 0;
			builder.setSingleChoiceItems(itemsComplexity, item, new DialogInterface.OnClickListener() {
			    // This item parameter shadows the outer local and is the index the user tapped.
			    public void onClick(DialogInterface dialog, int item) {
			    	
			    	if(item == 0) 
			    		mAutoComplexity = 1;
			    	else
			    		mAutoComplexity = 0;
			    	
			    	// Picking auto (item 0) stores mComplexity 2, and "hard" (item 3) stores 5,
			    	// which keeps the index = mComplexity - 2 mapping.
			    	mComplexity = item + 2;
			    	// The two keys are committed separately, one after the other.
			    	saveSharedPreferences("mComplexity", mComplexity);
					saveSharedPreferences("mAutoComplexity", mAutoComplexity);
			    	dialog.cancel();
		   			
		   			if(description != null)
				   		description.setText( descriptions[0] = getResources().getString(R.string.settings_complexity)
				   				 + ": " + getComplexity() );
			    }
			    });
	    
	    AlertDialog alert = builder.create();
		alert.show();		
	}
	
	//------------------------------------------------------------------------
	// getComplexity
	//------------------------------------------------------------------------
	public String getComplexity() {
		// With auto off and mComplexity 6 this returns itemsComplexity[4], "very_hard"; with auto
		// on the stored number is ignored.
		return mAutoComplexity == 1 ? itemsComplexity[0] : itemsComplexity[mComplexity - 2];
	}
	
	//------------------------------------------------------------------------
	// selectMove
	//------------------------------------------------------------------------
	private void selectMove(final TextView description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle(getResources().getString(R.string.select_move));		
			// mMove doubles as the checked index: 0 is drag and 1 is touch.
			builder.setSingleChoiceItems(itemsMove, mMove, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	mMove = item;
			    	saveSharedPreferences("mMove", mMove);
			    	dialog.cancel();
			    	
			    	String descriptionText = itemsMove[mMove]; 
			   		if(description != null && descriptionText != null){
				   		description.setText( descriptions[2] = getResources().getString(R.string.moving) + ": "
				   				+ descriptionText );
			   		}			    	
			    }
			    });			
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//------------------------------------------------------------------------
	// selectRotation
	//------------------------------------------------------------------------
	private void selectRotation(final TextView description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	 	
		builder.setTitle(getResources().getString(R.string.select) + " "
				+ getResources().getString(R.string.Orientation).toLowerCase());
		
	    // mRotation is an index into itemsOrientation: 0 auto, 1 portrait, 2 landscape.
	    builder.setSingleChoiceItems(itemsOrientation, mRotation, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	mRotation = item;
		    	saveSharedPreferences("mRotation", mRotation);
		    	dialog.cancel();
	   		    
		   		if(description != null){
		   			description.setText( descriptions[3] = getResources().getString(R.string.Orientation) + ": "
		   					+ itemsOrientation[mRotation] );
		   		}
		    }
		    });
	    
	    AlertDialog alert = builder.create();
		alert.show();
	}	
	
	//------------------------------------------------------------------------
	// setFullScreen
	//------------------------------------------------------------------------
	private void setFullScreen() {
   		// Orientation is checked once, in onCreate, and portrait keeps the status bar.
   		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
   			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
   		}		
	}
	
	//------------------------------------------------------------------------
	// saveSharedPreferences
	//------------------------------------------------------------------------
	private void saveSharedPreferences(String settingName, int setting){
		SharedPreferences settings = this.getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
		if (settings != null) {  
	    	SharedPreferences.Editor editor = settings.edit();
	    	if(editor != null){
	    		// mAutoComplexity must be written as a boolean because onCreate reads it with
	    		// getBoolean, and SharedPreferences throws ClassCastException when the stored type
	    		// does not match the getter. All other keys are ints.
	    		if(settingName.equals("mAutoComplexity")){
			    	editor.putBoolean(settingName, setting == 1 ? true : false );	    	   	     	                 		
	    		}else{
			    	editor.putInt(settingName, setting);
	    		}
		       // commit() writes synchronously, so the value is on disk before the dialog or row
		       // updates.
		       editor.commit();
		    }
   		}
	}
}
