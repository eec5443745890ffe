/*
 * Downloads numbered packages of puzzle images into a folder on external storage, as a bound
 * service driven by Messenger messages. A client sends LOAD_START, LOAD_STOP or LOAD_STATE to
 * mMessenger, and its replyTo becomes the channel for answers. LOAD_START builds the package link
 * from the saved package number and starts a PackageLoader thread. That thread fetches
 * infoDirectory.plist, then each listed file, saving its position in SharedPreferences after every
 * successful file. It posts start, progress and stop events to handler, which updates the shared
 * counters on the service's main thread and forwards them to the client through sendToActivity.
 */
package com.fenneren.JigsawPuzzle.Dragons;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.fenneren.basics.PlistParser.Plist;
import com.fenneren.basics.PlistParser.PlistNode;
import com.fenneren.basics.PlistParser.PlistNodeType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadService extends Service
{
    /**
     * Message codes used in both directions: client to mMessenger, worker thread to handler, and
     * service to client.
     */
    public static final int LOAD_START = 1;
    public static final int LOAD_STOP = 2;
    public static final int LOAD_PROGRESS = 3;
    public static final int LOAD_ERROR = 4;
    public static final int LOAD_STATE = 5;
    /**
     * The replyTo of the first message received while this is null, and cleared in onUnbind; every
     * outgoing message checks it first.
     */
    private Messenger messageToActivity = null;
    private IntentFilter filter = null;
    private String mPreferencesFileName = null;
    /**
     * Volatile because the main thread, the media receiver and onDestroy set it while the worker
     * thread reads it between buffer reads and file iterations.
     */
    private volatile boolean stop = false;
    private String link;
    /**
     * Set only by createDirectory when media is mounted; the delete helpers call equals on it, so
     * createDirectory must run before them.
     */
    private String imagesDirectory;
    /**
     * Non-null from thread start until handler processes a LOAD_STOP, which stops a second start
     * or a remount from launching a parallel loader.
     */
    private Thread fileLoader = null;
    private PackageLoader fileRunnable = new PackageLoader();
    /**
     * Stays true after an aborted run, so a later media-mount broadcast can resume it; handler
     * clears it only on a finished run.
     */
    private boolean loading;
    /**
     * Cleared when the client stops with reason "user", which blocks non-user starts and remount
     * resumes until a start carrying user=true arrives.
     */
    private boolean user = true;
    /**
     * Kept across runs in this service instance; when it is non-null the plist download is skipped
     * and the next run resumes with the existing list.
     */
    private ArrayList<String> nameOfImages = null;
    /**
     * Read from preferences on each LOAD_START, and written back as numPackage + 1 after a
     * complete run so the next start fetches the next package folder.
     */
    private int numPackage;
    /**
     * Last progress posted by the worker, reset to 0 on a new start and replayed to a client that
     * asks for LOAD_STATE.
     */
    private int numProgress;
    private int maxImages;
    
    private ConnectivityManager mConnectivityManager = null;
    
    /**
     * Private function for download one file
     * @param nameFile - will be download
     * @param nameLocalFile - name of local file
     * @return - 0 if everything was success
     */
    private int loadFile(String nameFile, String nameLocalFile)
    {
    	int result = 1;
    	try
    	{
    		// link already ends with the package number and a slash, so with numPackage 3 a name
    		// is fetched from link-base + "3/" + name.
    		URL downloadFile = new URL(link + nameFile);
    		URLConnection toFile = downloadFile.openConnection();
    		toFile.connect();
    		//Open downloading stream
    		InputStream mFileDownload = new BufferedInputStream(downloadFile.openStream()); 
    		//Open local stream
    		OutputStream mLocalFile = new FileOutputStream(imagesDirectory + "/" + nameLocalFile + ".jpg");
    		//Create buffer
    		byte data[] = new byte[4096];
    		while (true)
    		{
    			int count = mFileDownload.read(data, 0, data.length);
    			// Checking stop here ends a transfer between 4096-byte reads, leaving a partial
    			// file that is still recorded as badFile in preferences.
    			if (count < 0 || stop)
    				break;
    			mLocalFile.write(data, 0, count);
    		}
    		mLocalFile.flush();
    		mLocalFile.close();
    		mFileDownload.close();
    		// A stopped transfer reports failure, so the caller does not store it as progress and
    		// deleteBadFile later removes the partial file.
    		if (stop)
    			result = 1;
    		else result = 0;
    	}
    	catch (Exception e)
    	{
    		result = 1;
    	}
    	return result;
    }
    
    /**
     * Private function load infoDirectory.plist
     * @return - 0 if everything was success
     */
    private int loadSettings()
    {
    	int result = 1;
    	try
    	{
    		URL downloadSettings = new URL(link + "infoDirectory.plist");
    		URLConnection toSettings = downloadSettings.openConnection();
    		toSettings.connect();
    		//Open downloading stream
    		InputStream mSettingsStream = new BufferedInputStream(downloadSettings.openStream()); 
    		//Open local stream
    		OutputStream mSettingsFile = new FileOutputStream(imagesDirectory + "/infoDirectory.plist");
    		//Create buffer
    		byte data[] = new byte[1024];
    		while (true)
    		{
    			// Unlike loadFile, this loop ignores stop; stop is consulted only after the whole
    			// plist is written.
    			int count = mSettingsStream.read(data, 0, data.length);
    			if (count < 0)
    				break;
    			mSettingsFile.write(data, 0, count);
    		}
    		mSettingsFile.flush();
    		mSettingsFile.close();
    		mSettingsStream.close();
    		if (stop)
    			result = 1;
    		else result = 0;
    	}
    	catch (Exception e)
    	{
    		result = 1;
    	}
    	return result;
    }
    
    /**
     * Synchronized function for sending message to activity from dowload service
     * @param type - message type
     */
    private synchronized void sendToActivity(int type, int arg, String nameOfLocalFile)
    {
    	// Any failure in sending, such as a client that has gone away, is swallowed so the
    	// worker's events never throw into handler.
    	try
        {
			//Checking if messenger is alive
    		if (messageToActivity != null)
	        {
	        	Bundle data = new Bundle();
		        Message msg = Message.obtain(null, type);
		        // LOAD_START carries arg as maxImages, LOAD_PROGRESS carries it as the progress
		        // count with the user flag, and LOAD_STOP turns it into a reason.
		        switch (type)
	        	{
	        		case LOAD_PROGRESS:
	        			data.putInt("progress", arg);
	        			data.putBoolean("user", user);
	        			if  (nameOfLocalFile != null)
	        				data.putString("lastFile", nameOfLocalFile);
	        			else data.putString("lastFile", "");
	        			break;
	        		case LOAD_START:
	        			data.putInt("maxImages", arg);
	        			break;
	        		case LOAD_STOP:
	        			// handler passes 1 for "complete" and "not_found" and 0 otherwise, so the
	        			// client sees only "complete" or "fail".
	        			if (arg == 1)
	        				data.putString("reason", "complete");
	        			else data.putString("reason", "fail");
	        			break;
	        	}
		        msg.setData(data);
		        //Checking if messenger is alive
		        if (messageToActivity != null)
	        		this.messageToActivity.send(msg);
	        }
        }
        catch (Exception ex){}
    }
	
    /**
     * Delete bad(if need) file.
     * Bad is a file whose download was not completed.
     */
    private void deleteBadFile()
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
			// The preferences name comes from the first LOAD_START or LOAD_STATE message; without
			// it nothing is known about a bad file.
			if (mPreferencesFileName != null)
	        {
	            SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
	            String badFile = settings.getString("badFile", "");
	            // The stored name already includes ".jpg", so it is used as given for the path.
	            if (!badFile.equals("") && !imagesDirectory.equals(""))
	            {
	            	//Bad file is here
	            	File Bad = new File(imagesDirectory + "/" + badFile);
	            	if (Bad.exists())
	            	{
	            		// The key is cleared only after a successful delete, so a file that could
	            		// not be removed is tried again on the next call.
	            		if (Bad.delete())
	            		{
	            			SharedPreferences.Editor editor  = settings.edit();
		            		editor.putString("badFile", "");
		            		editor.commit();
	            		}
	            	}
	            }
	        }
        }
    }
    
    /**
     * Delete infoDirectory.plist file
     */
    private void deleteSettings()
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
			if (!imagesDirectory.equals(""))
	        {
	            	//Delete infoDirectory.plist
	            	File Settings = new File(imagesDirectory + "/infoDirectory.plist");
	            	if (Settings.exists())
	            	{
	            		Settings.delete();
	            	}
	        }
        }
    }
    
    
    /**
     * Create directory for application, witch created new directory for images
     */
    private void createDirectory()
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
	    	// The result is two nested folders, each created if absent; mkdir makes one level,
	    	// which is why the parent is created first.
	    	imagesDirectory = Environment.getExternalStorageDirectory().toString() + "/JigSaw_Puzzles";
	    	File tempDir = new File(imagesDirectory);
	    	if (!tempDir.exists()) 
	    	{
	    		tempDir.mkdir();
	    	}
			String nameOfFolder = this.getResources().getString(R.string.app_name);
			// Only the first word of the app name is used, so an app name of "Puzzle Pack" gives
			// the folder "Puzzle", and a name without a space is used whole.
			int indexOfSpace = nameOfFolder.indexOf(" ");
			if (indexOfSpace == -1)
				indexOfSpace = nameOfFolder.length();
			nameOfFolder = nameOfFolder.substring(0, indexOfSpace);
			//Now we create directory
			imagesDirectory = imagesDirectory + "/" + nameOfFolder;
			
			tempDir = new File(imagesDirectory);
	    	if (!tempDir.exists()) 
	    	{
	    		tempDir.mkdir();
	    	}
        }
    }
    
    /**
     * Check is net connection
     * @return true if an active network is available and connected
     */
    private boolean checkNetConnection()
    { 
    	boolean result = false;
        // Returns false once onDestroy has cleared the manager, so no new download starts after
        // that.
        if (mConnectivityManager != null) 
        { 
        	if (mConnectivityManager.getActiveNetworkInfo() != null &&
        			mConnectivityManager.getActiveNetworkInfo().isAvailable() && 
        			mConnectivityManager.getActiveNetworkInfo().isConnected())
        		result = true;
        	else result = false;
        }
   	 return result;
    }

    /**
     * Runnable that downloads the current package in a background thread
     */
    class PackageLoader implements Runnable
    {
        public void run ()
        {
            try
            {
            	boolean runFurther = false;
            	// Runs on the worker thread; all events go through handler so the shared counters
            	// are written on the main thread.
            	SharedPreferences settings = getSharedPreferences(mPreferencesFileName,
                        Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor  = settings.edit();
            	//First delete bad file
            	deleteBadFile();
            	//Get number of complete file in this package
            	int numberProgress = settings.getInt("progress", -1);
            	// The saved progress is the index of the last completed file, with -1 meaning
            	// none, so a saved 2 resumes at index 3 and a fresh package starts at 0.
            	numberProgress++;
            	//Get global number of files
            	int indexLast = settings.getInt("lastFile", 0);
            	if (nameOfImages == null)
            	{
            		//Need download all from the scratch
            		//Load infoDirectory.plist
            		if (loadSettings() == 0)
            		{
            			nameOfImages = new ArrayList<String>();
            			//Setting file loading
            			Plist mPlist = new Plist(new File(imagesDirectory + "/infoDirectory.plist"));
            			//Get maximum images
            			PlistNode maxImg = mPlist.get("maxImages");
            			// If the key is absent or not an integer, maxImages keeps its previous
            			// value and bounds the name loop.
            			if ((maxImg != null) && (maxImg.getType() == PlistNodeType.Integer))
            			{
            				maxImages = maxImg.getIntegerValue();
            			}
            			//Get name of each file
            			for (int i = 0; i < maxImages; i++)
            			{
            				// Names are looked up by the keys "0" through maxImages - 1.
            				PlistNode node = mPlist.get(Integer.toString(i));
            				if ((node != null) && (node.getType() == PlistNodeType.String))
            				{
            					//Add to array
            					nameOfImages.add(node.getStringValue());
            				}
            			}
            			//Now we don't need infoDirectory.plist
            			deleteSettings();
            			// The worker's LOAD_START and a LOAD_PROGRESS with the resume index are
            			// posted before any file is fetched, so the client can size its progress
            			// display.
            			runFurther = true;
            			//From the beginning
            			Message messToClass = Message.obtain(null, LOAD_START);
                        Bundle mData = new Bundle();
                        mData.putInt("maxImages", maxImages);
                        messToClass.setData(mData);
                        handler.sendMessage(messToClass);
                        mData = new Bundle();
                        messToClass = Message.obtain(null, LOAD_PROGRESS);
                        mData.putInt("progress", numberProgress);
                        mData.putInt("lastFile", -1);
                        messToClass.setData(mData);
                        handler.sendMessage(messToClass);
            		}
            		else
            		{
            			//infoDirectory.plist could not be loaded
            			Message messToClass = Message.obtain(null, LOAD_STOP);
                        Bundle mData = new Bundle();
                		mData.putString("reason", "not_found");
                        messToClass.setData(mData);
                        handler.sendMessage(messToClass);
            		}
            	}
            	else
            	{
            		//All things are prepared
            		//Delete infoDirectory.plist
        			deleteSettings();
        			runFurther = true;
        			//Continue from the saved position
        			Message messToClass = Message.obtain(null, LOAD_START);
                    Bundle mData = new Bundle();
                    mData.putInt("maxImages", maxImages);
                    messToClass.setData(mData);
                    handler.sendMessage(messToClass);
                    mData = new Bundle();
                    messToClass = Message.obtain(null, LOAD_PROGRESS);
                    mData.putInt("progress", numberProgress);
                    mData.putInt("lastFile", -1);
                    messToClass.setData(mData);
                    handler.sendMessage(messToClass);
            	}
            	if (runFurther)
            	{
            		// Stops at the end of the list or when stop is set, and indexLast advances
            		// even for a failed file, so that local number is then left unused.
            		for (int i = numberProgress; i < nameOfImages.size() && !stop; i++, indexLast++)
	            	{
	            		// Entries in nameOfImages follow plist key order, but keys whose node is
	            		// missing or not a String are skipped, so the list can be shorter than
	            		// maxImages and the loop ends at its last entry.
	            		String nameOfFile = nameOfImages.get(i);
	            		//Local name is padded with zeros to 5 digits
	            		String localName = Integer.toString(indexLast);
	            		int j = localName.length();
	            		// Pads to five digits, so indexLast 42 becomes "00042" and the file is
	            		// saved as "00042.jpg"; numbers of five or more digits are left as they
	            		// are.
	            		for (; j < 5; j++)
	            			localName = "0" + localName;
						// The name is committed before the download starts, so a file cut short by
						// a stop, eject or crash is known and deleted on the next run.
						editor.putString("badFile", localName + ".jpg");
						editor.commit();
	            		//Load File
	            		int downloadResult = loadFile(nameOfFile, localName);
	            		if (downloadResult == 0)
	            		{
	            			// Progress is stored only on success; a failed file is not retried in
	            			// this run, and a later success moves the saved index past it.
	            			editor.putInt("progress", i);
	            			editor.putInt("lastFile", indexLast + 1);
	            			editor.putString("badFile", "");
	            			editor.commit();
	            		}
	            		// The posted count is i + 1, the number of entries handled so far, with an
	            		// empty lastFile marking a failed file.
	            		if (!stop)
	            		{	
		            		Bundle mData = new Bundle();
			            	//Send message which was loaded
		                    Message messToClass = Message.obtain(null, LOAD_PROGRESS);
		                    mData.putInt("progress", i + 1);
		                   	if (downloadResult == 0)
		                   		mData.putString("lastFile", localName);
		                   	else mData.putString("lastFile", "");
		                    messToClass.setData(mData);
		                    handler.sendMessage(messToClass);
	            		}
	            	}
            	}
            	else
            	{
            		nameOfImages = null;
            	}
        		//Fully complete or need to stop
        		Message messToClass = Message.obtain(null, LOAD_STOP);
        		Bundle mData;
                // Only an unstopped run that reached the file loop is complete; it resets progress
                // to -1 and advances numPackage, so the next start fetches a fresh plist from the
                // next folder.
                if (!stop && runFurther)
                {
                	nameOfImages = null;
	            	mData = new Bundle();
	                mData.putString("reason", "complete");
	                editor.putInt("progress", -1);
	                editor.putInt("numPackage", numPackage + 1);
	                editor.commit();
                }
                else 
                {
                	mData = new Bundle();
                	// A stopped run keeps its saved progress and nameOfImages, so a restart
                	// resumes where it left off.
                	mData.putString("reason", "abort");
                }
                messToClass.setData(mData);
                handler.sendMessage(messToClass);
            }
            catch (Exception ex)
            {
            	// The stop is still posted, so fileLoader is cleared and a later start runs again.
            	Message messToClass = Message.obtain(null, LOAD_STOP);
            	Bundle mData = new Bundle();
            	mData.putString("reason", "abort");
            	messToClass.setData(mData);
            	handler.sendMessage(messToClass);
            }
        }       
    }
    
	@Override
	public void onCreate() 
	{
		super.onCreate();
		//Set loading false
    	loading = false;
		// Media broadcasts carry a file: data URI, so the filter needs the "file" scheme to match
		// them.
		mConnectivityManager = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mEnvironmentChange, new IntentFilter(filter));
	}
	
	@Override
	public void onDestroy() 
	{
		// Setting stop makes a running worker leave its loops at the next check and post an abort
		// stop.
		stop = true;
		mConnectivityManager = null;
		unregisterReceiver(mEnvironmentChange);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Every client talks to the service through the same Messenger.
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		messageToActivity = null;
        if (!loading)
        	stopSelf();
		// Returning true makes the system call onRebind for later clients, and the service keeps
		// running if a download is in progress.
		return true;
	}
	@Override
	public void onRebind(Intent intent) 
	{
	}

	private Messenger mMessenger = new Messenger(new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        { 
        	// Only the first sender's replyTo is kept until onUnbind clears it; a message without
        	// replyTo leaves it null, and the reply sends then throw into the catch below.
        	if (messageToActivity == null)
	            messageToActivity = msg.replyTo;
	        try
	        {
	        	Bundle mData = new Bundle();
		        switch (msg.what)
                {                                    
                    
                    case LOAD_START:
                    	boolean reload = false;
                    	if (msg.getData().getBoolean("user"))
	                    {
                    		user = true;
                    		reload = true;
	                    }
                    	// Parsed as (!loading && user) || reload, so a start marked user=true
                    	// always proceeds, while a non-user start needs an idle service and no
                    	// earlier user stop.
                    	if (!loading && user || reload)
	                    {
                    		user = true;
                    		//Set variable stop false
                    		stop = false;
                    		if (mPreferencesFileName == null)
                    		{
                    			mPreferencesFileName = msg.getData().getString("storage");
                    		}
                    		SharedPreferences settings = getSharedPreferences(mPreferencesFileName,
                                    Context.MODE_PRIVATE);
                    		numPackage = settings.getInt("numPackage", 0);
                    		link = msg.getData().getString("link");
	                    	// Appends the saved package number, so each package lives in its own
	                    	// numbered folder under the given link.
	                    	link += Integer.toString(numPackage) + "/";
	                    	//Check is SDCard avciliable
	                	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	                	    {
	        	    			createDirectory();
	        	    			//Now maybe net is unavailable
	        	    			if (checkNetConnection())
	        	    			{
	        	    				//Set loading true
	        	    				loading = true;
	        	    				// A new thread is created only when no loader is running;
	        	    				// otherwise the running one continues with stop cleared.
	        	    				numProgress = 0;
		        	        		//Now run the thread on the background
		        	            	if (fileLoader == null)
		        	            	{
		        	            		//Create new fileLoader
		        	            		fileLoader = new Thread(fileRunnable);
		        	                    fileLoader.setPriority(Thread.NORM_PRIORITY);
		        	                    fileLoader.start();
		        	            	}
	        	    			}
	                	    }
	                    }
                    	break;
                     case LOAD_STOP:
                    	 //Stop loading
                	     String type = msg.getData().getString("reason"); 
                    	 //Set global stop variable
                    	 stop = true;
                    	 // A missing reason throws here and is swallowed by the catch below, so
                    	 // the stop flag is set but no reply is sent.
                    	 if (type.equals("user"))
                    	 {
                    		 //We must know that this is user stop
                    		 user = false;
                    	 }
                    	 mData.putString("reason", type);
                    	 Message mess = Message.obtain(null, LOAD_STOP);
                    	 mess.setData(mData);
                    	 //Checking if messanger is alive
                         if (messageToActivity != null)
		                    	 messageToActivity.send(mess);
                    	 break;
                     case LOAD_STATE:
                    	 if (mPreferencesFileName == null)
	                    {
                    		 mPreferencesFileName = msg.getData().getString("storage");
	                    }
                    	 //Checking is we are loading or not
                    	 mData.putBoolean("loading", loading);
                    	 // maxImages is meaningful only while loading, so it is included only
                    	 // then.
                    	 if (loading)
                    	 {
                    		 mData.putInt("maxImages", maxImages);
	                    }
                    	 //Create new message
                    	 Message mess2 = Message.obtain(null, LOAD_STATE);
                        mess2.setData(mData);
                        {
                         messageToActivity.send(mess2);
                         // A client reconnecting during a download gets the last known start and
                         // progress replayed; otherwise leftover plist and partial files are
                         // removed.
                         if (loading && checkNetConnection())
                         {
                        	 sendToActivity(LOAD_START, maxImages, null);
                        	 sendToActivity(LOAD_PROGRESS, numProgress, null);
	                     }
                         else
                         {
	                         //Delete old settings(if we use programm again from the beginning)
	                         createDirectory();
	                    	 deleteSettings();
	                    	 deleteBadFile();
                         }
                        }
                    	 break;
                	     default: 
		                     super.handleMessage(msg); 
	                 }
	        }
	        catch (Exception ex){}
        }
    });
    
	  private BroadcastReceiver mEnvironmentChange = new BroadcastReceiver()
	  {
		  @Override
		  //Called when a media eject or mount broadcast is received
		  public void onReceive(Context cont, Intent intent)
		  {
			  //Check action
			  if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT))
			  {
				  // Ejecting media only stops the worker; loading stays true so a later mount can
				  // resume the same run.
				  stop = true;
			  }
			  if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
			  {
				  // Resumes only a run the user has not stopped, and only if the previous worker's
				  // stop has already cleared fileLoader.
				  if (loading && user)
				  {
				      stop = false;
		        	  if (fileLoader == null)
		        	  {
		        		  //Create new fileLoader
		        		  fileLoader = new Thread(fileRunnable);
		                  fileLoader.setPriority(Thread.NORM_PRIORITY);
		                  fileLoader.start();
		        	  }
				  }
			  }
		  }
		};
    
    /**
     * Created on the service's main thread, so worker events and client commands are handled on
     * one thread.
     */
    final Handler handler = new Handler() 
    {
    	  public synchronized void handleMessage(Message msg) 
    	  {
    		  switch(msg.what) 
    		  {                 
    		  case LOAD_START: 
    			  //Load started maxImages will be send by extra
    			  maxImages = msg.getData().getInt("maxImages");
    			  sendToActivity(LOAD_START, maxImages, null);
    			  break;
    		  case LOAD_PROGRESS:
    			  numProgress = msg.getData().getInt("progress");
    			  String nameOfLocalFile = msg.getData().getString("lastFile");
    			  sendToActivity(LOAD_PROGRESS, numProgress, nameOfLocalFile);
    			  break;
    		  case LOAD_STOP:
    			  //Need to delete bad file
    			  fileLoader = null;
    			  boolean result = false;
    			  deleteBadFile();
    			  String type = msg.getData().getString("reason");
    			  if (type.equals("complete") || type.equals("not_found"))
    			  {
	 				 result = true;
    			  }
    			  // An aborted or stopped run leaves loading true, which lets LOAD_STATE and the
    			  // mount receiver treat it as resumable.
    			  if (!stop && result)
    				  loading = false;
    			  int resultSend = 1;
    			  if (result)
    				  resultSend = 1;
    			  else
    				  resultSend = 0;
    			  sendToActivity(LOAD_STOP, resultSend, null);
    			  deleteBadFile();
    			  // If no client is bound and the run ended without a stop request, nothing else
    			  // will use the service, so it ends itself.
    			  if (messageToActivity == null && !stop)
    			  {
    				  stopSelf();
    			  }
    			  break;
    		  default: 
                  super.handleMessage(msg); 
    		  }
    	  }
    };
}
