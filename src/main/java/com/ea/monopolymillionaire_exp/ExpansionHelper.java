/*
 * Manages the app's expansion (OBB) file on external storage. It builds the main and patch OBB
 * paths from the package name and the version numbers held in static fields, and starts the
 * expansion downloader library's service when the main OBB file is absent. downloadNeeded or
 * downloadAndExtractIfNeeded must run before the path builders, since they set the versions those
 * paths embed. Unpacking runs in an AsyncTask that streams zip entries into a destination folder,
 * skipping filtered names and names that resolve outside it. The task reports progress and state
 * to the hosting activity and appends a completion line to a download.indicate file, whose
 * name:size lines checkDownloadIndicate can verify.
 */
package com.ea.monopolymillionaire_exp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ExpansionHelper {
	
	/**
	 * Gates the verbose logging only; several Log.w and Log.e calls below run whatever this value
	 * is.
	 */
	static final boolean LOG = true;
	
	/**
	 * State codes handed to the activity's updateExtractState; the extraction task sends FINISHED
	 * from onPostExecute.
	 */
	public static final int 	EXTRACT_STATE_BEGIN						= 0;
	public static final int 	EXTRACT_STATE_EXTRACTING				= 1;
	public static final int 	EXTRACT_STATE_FINISHED					= 2;
	public static final int 	EXTRACT_STATE_CHECKING					= 3;
	/**
	 * Copy buffer sizes for unzip: 2097152 bytes is 2 MiB and 4194304 is 4 MiB, chosen by screen
	 * width.
	 */
	public static final int 	EXTRACT_SMALL_BLOCK_SIZE					= 2097152;
	public static final int 	EXTRACT_LARGE_BLOCK_SIZE					= 4194304;										
	
	
	/**
	 * Passed to the activity's updateExtractError when an archive fails to unpack.
	 */
	public static final int 	EXTRACT_ERR_FAILED				= 1280;
	
	/**
	 * Return codes
	 */
	public static final int    	EXPHELPER_NOT_NEEDED						= 0;
	/**
	 * NEED_UPDATE comes from downloadExpansion when the downloader reports a download is required.
	 */
	public static final int 	EXPHELPER_NEED_UPDATE					= 100;
	public static final int 	EXPHELPER_NEED_EXTRACT					= 200;

	/**
	 * Fragments appended to the external storage root; the assets fragment ends in a slash so zip
	 * entry names can be concatenated directly.
	 */
	private static final String	EXP_DATA_PATH							= "/Android/data/";				
	private static final String 	EXP_OBB_PATH							= "/Android/obb/";	
	private static final String 	EXP_ASSET_PATH							= "/assets/";	
	/**
	 * Marker file kept in a destination folder; each line has the form name:size.
	 */
	private static final String	EXP_DI_FILENAME							= "download.indicate";
	
	/**
	 * Static, so versions set through any instance are seen by the static path builders; until
	 * set, the main path names version 0, e.g. main.0.<package>.obb.
	 */
	private static int 			mMainVersion						= 0;
	private static int 			mPatchVersion						= 0;
	
	/**
	 * Cleared by unzip after a full archive has been written.
	 */
	private static boolean      mExtractInProgress = false;
	
	private Context        		mContext		= null;
	/**
	 * Stays null until addExtractFilter receives a non-empty vector.
	 */
	private Vector<String>		mExtractFilter	= null;
	
	public ExpansionHelper(Context context) {
		mContext		= context;
	}
	
	/**
	 * Uses the installed versionCode for both main and patch versions; if the package lookup
	 * fails, the result stays false.
	 */
	public boolean downloadNeeded() {
		boolean result = false;
		try {
			String pname = mContext.getPackageName();
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(pname, 0);
			int vc = pi.versionCode;
			result = downloadNeeded(vc, vc);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only records the versions for later path building; returns false in every case.
	 */
	public boolean downloadNeeded(int mainVersion, int patchVersion) {
		mMainVersion 		= mainVersion;
		mPatchVersion		= patchVersion;
		
		return false;
	}
	
	public boolean extractNeeded() {
		return false;
	}
	
	public boolean extractNeeded(int mainVersion, int patchVersion) {
		return false;
	}
	
	/**
	 * Resolves the installed versionCode and delegates; with a null context or a failed lookup the
	 * result is NOT_NEEDED.
	 */
	public int downloadAndExtractIfNeeded(Class<?> serClass) {
		
		int result = EXPHELPER_NOT_NEEDED;
		
		if (mContext != null) {
			
			try {
				PackageInfo pi =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				int vc = pi.versionCode;
				result = downloadAndExtractIfNeeded(vc, vc, serClass);	
			
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public int downloadAndExtractIfNeeded(int mainVersion, int patchVersion, Class<?> serClass) {
		
		int result = EXPHELPER_NOT_NEEDED;
		
		// Must be set before expansionFilesDelivered, which checks the main OBB path built from
		// mMainVersion.
		mMainVersion 			= mainVersion;
		mPatchVersion			= patchVersion;
		
		if (!expansionFilesDelivered(mContext)) {
			
			if (LOG) Log.v("MM", "MM downloadAndExtractIfNeeded() download for version: " + mainVersion);
			
			result = downloadExpansion(mContext, serClass);
			
		} else if (!expansionFilesExtracted(mContext)) {

			extractExpansion(mContext);
			result = EXPHELPER_NEED_EXTRACT;
		}
		
		return result;
	}
	
	public int extractIfNeeded() {
		
		expansionFilesExtracted(mContext);
		
		return EXPHELPER_NOT_NEEDED;
	}
	
	/**
	 * Appends to any existing masks rather than replacing them; duplicates are kept, and null or
	 * empty input changes nothing.
	 */
	public final void addExtractFilter(Vector<String> filter) {
		if (filter == null || filter.size() == 0) return;
		if (mExtractFilter == null) {
			mExtractFilter = new Vector<String>(); 
		} 
		mExtractFilter.addAll(filter);
	}
	
	/**
	 * Checks only that the main OBB for the current mMainVersion exists; its size and the patch
	 * file are not examined.
	 */
	public static final boolean expansionFilesDelivered(Context context) { 
		File fMain = new File(ExpansionHelper.getMainFilePath(context));
		return fMain.exists();
	}
		
	public final boolean expansionDownloadedWithValidVersion(Context context) {
	
		try {
			String pname = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pname, 0);
			int vc = pi.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public final boolean expansionFilesExtracted(Context context) {
		return true;
	}
	
	/**
	 * Asks the downloader library to start serClass if a download is required, mapping its answer
	 * to NEED_UPDATE or NOT_NEEDED.
	 */
	private final int downloadExpansion(Context context, Class<?> serClass) {
		
	    // Targets the same class as the passed context, so the pending intent reopens that screen,
	    // with CLEAR_TOP removing activities above it.
	    Intent       		notifierIntent = new Intent(context, context.getClass());
	    PendingIntent       pendingIntent  = null;
	    int                 startResult    = 0;
	
	    notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	    						Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    pendingIntent = PendingIntent.getActivity(context, 
	                                              0, 
	                                              notifierIntent,
	                                              PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    try {
	    	 startResult = DownloaderClientMarshaller
		                              .startDownloadServiceIfRequired(context, 
		                          		pendingIntent, 
		                                  serClass);
		}catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is treated as result 0, which is the downloader library's
			// NO_DOWNLOAD_REQUIRED, so the method returns NOT_NEEDED.
			startResult = 0;
	    	e.printStackTrace();
		}
	    
	    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
	    	return EXPHELPER_NEED_UPDATE;
	    }
	    
	    return EXPHELPER_NOT_NEEDED;
	}  
	    
	/**
	 * One archive job: mDestDir needs a trailing separator because unzip appends entry names to it
	 * directly.
	 */
	class ExtractExpansionTaskParam {
		public String 				mFilePath;
		public String 				mDestDir;
		public Vector<String> 		mFilter;
		
		public ExtractExpansionTaskParam(String filePath, String destDir, Vector<String> filter) {
			mFilePath 			= filePath;
			mDestDir  			= destDir;
			mFilter				= filter;
		}
	}
	
	/**
	 * Removes the extracted assets folder under external storage, retrying because a pass may
	 * leave it in place.
	 */
	private final void deleteExtractedFiles(Context context) {
		
		String strAssetDir = getAssetsPath(context);
		
		if (LOG) Log.v("MM", "MM deleting assets dir: " + strAssetDir);
		
		File  fAssetsDir   = new File(strAssetDir);
		
		if (fAssetsDir.exists())
		{
			// The post-decrement test passes for values 10 down to 0, so up to 11 delete passes
			// run before giving up quietly.
			for (int nAttempts = 10; nAttempts-- >= 0;) {
				
				if (LOG) Log.v("MM", "MM deleting attempts leave: " + nAttempts);
				
				DeleteRecursive(fAssetsDir);
				
				if (!fAssetsDir.exists()) {
					//stop deleting by success
					return;	
				}
				
				Thread.yield();
			}
			//failed to delete
		}
		else {
			if (LOG) Log.v("MM", "MM file not found");
		}

	}
	
	/**
	 * Children are removed first because File.delete does not remove a non-empty directory.
	 */
	private final void DeleteRecursive(File fileOrDirectory) {
		
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	private final void extractExpansion(Context context) {
	}
	
	private final boolean checkAllFilesUnzipped(String obbFile, String assetDir, Vector<String> extractFilter) {
		return true;
	}	
	
	/**
	 * Returns true only if the marker file has content and every listed file exists with exactly
	 * the listed length; inDir must end with a separator.
	 */
	private final boolean checkDownloadIndicate(String inDir)
	{
		Log.w("checkDownloadIndicate", "ZE : directory" + inDir);
		
		boolean fuckedUp 	= false;
		
		try
		{
			InputStream instream = new FileInputStream(inDir + EXP_DI_FILENAME);
	
            if (instream.available() > 0 && instream != null)
            {
                //prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream);

                BufferedReader buffreader = new BufferedReader(inputreader) ;

                String strLine = null;

                //read every line of the file into the line-variable, on line at the time
                while ((strLine = buffreader.readLine()) != null)
                {
                	
                	Log.w("checkDownloadIndicate", "ZE checking " + strLine + " ..");
                	//split line to name & size
                	String []	strAr = strLine.split(":");
                	
                	//check file exists && file size
                	File dFile = new File(inDir + strAr[0]);
                	
                	// The first missing or mis-sized file stops the scan; later lines are not
                	// read.
                	if (!dFile.exists())
                	{
                		Log.w("checkDownloadIndicate", "ZE file not exists:" + inDir + strAr[0]);
                		fuckedUp = true;
                		break;
                	}
                	
                	long fileLength = dFile.length();
                	
                	long fileLengthIndicate = Long.parseLong(strAr[1]);
					
					if (fileLength != fileLengthIndicate) 
					{
						Log.w("checkDownloadIndicate", "ZE file size not valid:" + inDir + strAr[0]);
						
						fuckedUp = true;
						break;
					}
                }          

                //close the file again
                instream.close();
                
                Log.w("checkDownloadIndicate", "ZE : directory " + (fuckedUp ? "CORRUPTED" : "OK"));
                return !fuckedUp;
            }

		}
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        
        // Reached when the marker file is empty or any exception occurred, including a missing
        // marker file.
        return false;
	}
	
	//OS routine helpers
	public static final boolean isExternalMediaMounted( ) {
		 
		// Only MEDIA_MOUNTED counts; read-only media returns false.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if(LOG) Log.d("MM", "MM no external storage");
			

			return false;
		}

		return true;
   }
	
	public static final File getStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
    
	/**
	 * Example: package a.b with mMainVersion 5 gives <root>/Android/obb/a.b/main.5.a.b.obb.
	 */
	public static final String getMainFilePath(Context context) {
		
	    String 	pname 		= context.getPackageName();
	    File 	root 		= ExpansionHelper.getStorageDirectory();
	    	
	    	return root.toString() + EXP_OBB_PATH + pname + File.separator + 
               "main." + mMainVersion + "." + pname + ".obb";
    }
    
	/**
	 * Same layout as the main path, using the patch prefix and mPatchVersion.
	 */
	public static final String getPatchFilePath(Context context) {
		
		String 	pname 		= context.getPackageName();
		File 	root 		= ExpansionHelper.getStorageDirectory();

		return 	root.toString() + EXP_OBB_PATH + pname + File.separator + 
				"patch." + mPatchVersion + "." + pname + ".obb";
	}
	
	/**
	 * Ends with /assets/, so entry names and the marker file name can be appended directly.
	 */
	private static final String getAssetsPath(Context context) {
		String 	pname 	= context.getPackageName();
		File 	root	= ExpansionHelper.getStorageDirectory();
		return 	root.toString() + EXP_DATA_PATH + pname + EXP_ASSET_PATH;
	}
	
    /**
     * The context must be the app's main activity class, or the cast throws ClassCastException;
     * the same holds for the two methods below.
     */
    public static int getApproxOBBSizeMB(Context context) {
        return ((MonopolyMillionaire)context).getApproxOBBSizeMB();
    }
    
    public static int getApproxUnpackedSizeMB(Context context) {
        return ((MonopolyMillionaire)context).getApproxUnpackedSizeMB();
    }
    
    public static int getNeededSpaceMB(Context context) {
        return ((MonopolyMillionaire)context).getNeededSpaceMB();
    }
    
    /**
     * Divides by 1024 twice with truncation: 4,096,000,000 bytes gives 3906 MB.
     */
    public static int getExternalAvailableSpaceInMB() {
        
        return (int)(getExternalAvailableSpaceInBytes()/1024/1024);
    }
    
    public static long getExternalAvailableSpaceInBytes() {
        long      availableSpace = 0;

        try {
            StatFs stat = new StatFs(getStorageDirectory().getPath());
            
            // Both factors are widened before multiplying so the product cannot overflow int;
            // 1,000,000 blocks of 4096 bytes would exceed the int range. Any exception leaves the
            // result at 0.
            availableSpace = (long) stat.getAvailableBlocks()
                               * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableSpace;
    }    
    
    /**
     * Unpacks each parameter's archive off the UI thread, forwarding progress and final state to
     * the hosting activity through mContext.
     */
    class ExtractExpansionTask extends AsyncTask<ExtractExpansionTaskParam,Integer,Long> {

		private String _zipFile = "";
		private String _zLocation = "";
				
	    @Override
	    protected Long doInBackground(ExtractExpansionTaskParam... params) {
	    	
	    	// Archives are processed in order; the first failure reports EXTRACT_ERR_FAILED and
	    	// skips the rest, and cancellation is checked after each archive.
	    	int count = params.length;
	        long totalSize = 0;
	        for (int i = 0; i < count; i++) {
	        	if (!unzip(params[i].mFilePath, params[i].mDestDir, params[i].mFilter)) {
					Log.w("Extractor", "File extracting failed: " + params[i].mFilePath);
					
					
					((MonopolyMillionaire) mContext).updateExtractError(EXTRACT_ERR_FAILED);
							
					break;		
				}
        		
	            // Escape early if cancel() is called
	            if (isCancelled()) break;
	        }
	        return totalSize;
	    }

	    /**
	     * Runs on the UI thread with the percentage passed to publishProgress in unzip.
	     */
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        
	        ((MonopolyMillionaire) mContext).updateExtractProgress(progress[0]);
	        
	       }
	    
	    /**
	     * Runs after doInBackground returns, whether or not an archive failed, so the activity
	     * also gets FINISHED after an error report.
	     */
	    @Override
	    protected void onPostExecute(Long s) {
	    	super.onPostExecute(s);
	    	if (LOG) Log.w("Extractor", "ZE : onPostExecute() : " + s);
	        
	        ((MonopolyMillionaire) mContext).updateExtractState(EXTRACT_STATE_FINISHED);
	    }
	    
	    /**
	     * Streams every entry of zFile into toDir, returning false if any exception occurs; files
	     * already written stay on disk.
	     */
	    private final boolean unzip(String zFile, String toDir, Vector<String> extractFilter) {
	    	
	    	_zipFile = zFile;
	    	_zLocation = toDir;
	    	
	    	try {
				
			    // Opened only to count entries for the progress percentage, and closed before the
			    // streaming pass.
			    ZipFile zProbe = new ZipFile(zFile);
			    int nEntryCount = zProbe.size();
			    zProbe.close();
			    int nCurrentEntry = 0;
			    
			     // Reads through bfin pull bytes from zin's current entry only, so each copy loop
			     // ends at its entry boundary.
			     FileInputStream fin = new FileInputStream(_zipFile);
			     ZipInputStream zin = new ZipInputStream(fin);
			     BufferedInputStream bfin = new BufferedInputStream(zin);
			     ZipEntry ze = null;
			     
			     //make directory if not exists
			     File destDir = new File(_zLocation);
			     destDir.mkdirs();
			     
			     byte[] buffer = null; 
			     // Screens 480 pixels wide or narrower get the 2 MiB buffer, wider ones the 4 MiB
			     // buffer.
			     int nScreenWidth = ((MonopolyMillionaire)mContext).getScreenWidth();
			     if (nScreenWidth <= 480) {
			    	 buffer = new byte[EXTRACT_SMALL_BLOCK_SIZE];
			     }
			     else {
			    	 buffer = new byte[EXTRACT_LARGE_BLOCK_SIZE];
			     }
			     
			     // Progress is published before the counter rises, so 4 entries yield 0, 25, 50
			     // and 75.
			     while ((ze = zin.getNextEntry()) != null) {

			    	 	//update progress
			    	 	publishProgress((int) (((float) nCurrentEntry / nEntryCount) * 100));
			    	 	
			    	 	nCurrentEntry++;
			    	 	
			        	String zeName = ze.getName();

			        	// An entry is skipped if its name contains any mask as a substring; mask
			        	// .ogg skips sounds/a.ogg.
			        	boolean willFiltered = false;
			        	
			        	//filter files
			        	if (extractFilter != null) {
				        	if (extractFilter.size() > 0) {
				        		
				        		for (String mask : extractFilter) {
				        			if (zeName.contains(mask)) {
				        				willFiltered = true;
				        				break;
				        			}
				        		}
				        		
				        		if (willFiltered) {
				        			if (LOG) Log.w("Extractor", "File skipped: " + zeName);
				        			continue;
				        		}
				        	}
			        	}
			        	
			        	if (LOG) Log.w("Extractor", "File: " + zeName);

			        	// toDir must end with a separator, or names join without one, as in
			        	// /x/assetsfile.txt.
			        	File f = new File(_zLocation + zeName);

			        	// Canonical paths resolve segments such as .., so an entry named ../x
			        	// lands outside destDir and is skipped.
			        	if (!isInsideDir(destDir, f)) {
			        		Log.w("Extractor", "File outside destination skipped: " + zeName);
			        		continue;
			        	}

			        	// A folder entry is made as a folder, so the files under it can be written.
			        	if (ze.isDirectory()) {
			        		f.mkdirs();
			        		continue;
			        	}

			        	// Retries parent creation up to 11 times, yielding between failures;
			        	// another thread may create the folder meanwhile.
			        	int nAttempts = 10;
			        	//try several times to create a folder
			        	  while (nAttempts-- >= 0 && !f.getParentFile().exists()) {
				        	  
			        		  if (!f.getParentFile().mkdirs()) {
			        			  Log.e("Extractor ", "ZE cannot create folder: " + f.getParentFile());
				        		  Log.e("Extractor ", "ZE cannot create folder for: " + zeName + " in " + _zLocation);
				        		  Log.e("Extractor ", "ZE cannot create folder ATTEMPT: " + (nAttempts));
				        		  Thread.yield();
			        		  }
			        	  }
			        	  
		        		  // Throwing here ends the whole unzip through the catch below, returning
		        		  // false.
		        		  if (!f.getParentFile().exists()) {
		        			  throw new FileNotFoundException("ZE Cannot create folder " + f.getParentFile());
		        		  }
		        		  
		        		  FileOutputStream fout = new FileOutputStream(f);
				            BufferedOutputStream bfout = new BufferedOutputStream(fout);
				            
					      int nDone = 0;
					      // read returns -1 at the end of the current entry, which ends the copy.
					      for (int nRead = 0; (nRead = bfin.read(buffer)) > 0; nDone += nRead) {
					      	bfout.write(buffer, 0, nRead);
					      }
							  
				      
					      bfout.flush();
					      fout.flush();
					      // Closes only the current entry; getNextEntry then moves to the next
					      // one.
					      zin.closeEntry();
					      fout.close();		    	  
				   }
			        
				    zin.close();
				    // Appends the line ready:1 to the marker file in toDir after every entry has
				    // been handled.
				    writeDownloadIndicate("ready", 1, toDir);
					mExtractInProgress = false;			     
				    return true;
				    
			} catch (Exception e) {
				// Streams opened in the try are not closed on this path; the failure is only
				// logged and reported as false.
				e.printStackTrace();
				Log.e("Extractor", "ZE" + e.toString());
				return false;
			}
	    }

	    
	    /**
	     * Appending a separator to the base keeps /x/assets2/f from matching base /x/assets.
	     */
	    private boolean isInsideDir(File dir, File f) throws IOException {
	    	String base = dir.getCanonicalPath();
	    	String path = f.getCanonicalPath();
	    	return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	    }

	    /**
	     * Deletes the marker file in inDir if present; inDir must end with a separator.
	     */
	    private final void clearDownloadIndicate(String inDir)
	    {
	    	
	    	Log.w("clearDownloadIndicate", "in : " + inDir);
	    	
	    	File indicateFile = new File(inDir + EXP_DI_FILENAME);
	    	
			if (indicateFile.exists()) {
				indicateFile.delete();
			}
	    }
	  
	    /**
	     * Opens the marker file in append mode, so each call adds one name:size line; any failure
	     * is only printed.
	     */
	    private final void writeDownloadIndicate(String itemName, int itemSize, String inDir)
	    {
	    	Log.w("writeDownloadIndicate", "ZE : " + itemName + " size: " + itemSize);
	    	
	    	try	{
	    	
	    		File file = new File(inDir + EXP_DI_FILENAME);
	    		
	    		if (!file.exists()) {
					file.createNewFile();
				}
	    		
	    		String content = itemName + ":" + itemSize;

				FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(content);
				bw.newLine();
				bw.flush();
				bw.close();
	    	
	    	} catch (Exception e) {
				
				e.printStackTrace();
			}
	    }
		
	}  	
    
}
