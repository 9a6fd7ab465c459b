/*
 * Manages an offline content package kept under the app's files directory. It chooses the
 * download, update or notice dialog from a feature flag, package presence, connectivity and
 * version numbers. It loads the unpacked layout, category and config JSON into app state and reads
 * single model, image and text files from the package. Most packaged files are named by an MD5
 * hash of their logical path, so lookups hash the path first. The zip helpers check that
 * offline_package.zip holds config.json, unpack it while skipping entries that resolve outside the
 * target folder, and delete it.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.evrinex.library.AppResources;
import com.evrinex.library.HomeStylerApplication;
import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.controls.NavigationListAdapter;
import com.evrinex.library.util.actionbar.ActionBarMenuBuilder;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class OfflinePackageHelper {
	/**
	 * Does nothing unless offline mode is allowed and the feature flag, which defaults to true, is
	 * on. With no local package it offers a download when online and shows a notice when offline.
	 * With a package present it offers an update only when online and a newer server version
	 * exists, and loads the local package when offline.
	 */
	public static void showOfflinePackageDialog(Activity activity, ObjectStringCallback packageInfo, ListView listview)
	{
    	boolean offlineModeEnabled = HomeStylerUtils.getConfigBoolean("toggleFeatures", "feature_with_product_package", true);
    	if(AppState.offlineModeAllowed && offlineModeEnabled)
		{            
    		DismissClickListener dismissListener = new DismissClickListener();  
    		
    		DownloadClickListener updateListener = new DownloadClickListener(activity, dismissListener, packageInfo);
    		
            // Refreshed before any dialog appears because DownloadClickListener reads this flag
            // when its button is clicked.
            AppState.offlinePackageExists = hasOfflinePackage(activity);  
            if(!AppState.offlinePackageExists)
            {
                if(!AppState.isOnline())
                {
                    AppUtils.createAlertDialog(activity, AppResources.ThemeStyles.Theme_Sherlock_Light, null, AppResources.StringResources.offline_no_offline_package, AppResources.StringResources.ok, -1, dismissListener, null);
                }               
                else
                {
                    // isOnline can report true while the network type is still OFFLINE; that case
                    // gets the same notice as the offline branch.
                    switch (HomeStylerUtils.getNetworkType(activity)) 
                    {
                    case OFFLINE:
                        AppUtils.createAlertDialog(activity, AppResources.ThemeStyles.Theme_Sherlock_Light, null, AppResources.StringResources.offline_no_offline_package, AppResources.StringResources.ok, -1, dismissListener, null);
                        break;
                                                
                    case WIFI:
                    case OTHER:
                        // Wi-Fi and other connections get a plain offer, with the second button
                        // deferring the download.
                        AppUtils.createAlertDialog(activity, AppResources.ThemeStyles.Theme_Sherlock_Light, null, AppResources.StringResources.offline_offer_offline_package_download, AppResources.StringResources.yes, AppResources.StringResources.offline_design_sync_later, updateListener, dismissListener);
                        break;
                        
                    case MOBILE:
                        // Mobile data gets a titled cost warning before the same download and
                        // later choices.
                        AppUtils.createAlertDialog(activity, AppResources.ThemeStyles.Theme_Sherlock_Light, activity.getString(AppResources.StringResources.offline_download_non_wifi_warning_title), AppResources.StringResources.offline_download_non_wifi_warning_txt, AppResources.StringResources.download_now, AppResources.StringResources.download_later, updateListener, dismissListener);
                        break;
                        
                    }
                }   
            }
            else 
            {
                if(AppState.isOnline())
                {
                    // When no newer version exists, no dialog is shown.
                    if(isUpdateAvailable(activity))
                        AppUtils.createAlertDialog(activity, AppResources.ThemeStyles.Theme_Sherlock_Light, null, AppResources.StringResources.offline_package_update_available, AppResources.StringResources.download_now, AppResources.StringResources.download_later, updateListener, dismissListener);                    
                }
                else
                {
                    // load using the locally stored package
                	loadOfflinePackage(activity, listview);
                }
            }
		
        }    	
	}
	
	/**
	 * Both versions default to 1, so with neither set no update is reported; a server version of 3
	 * against a stored 2 returns true.
	 */
	public static boolean isUpdateAvailable(final Activity activity)
	{
		int offlineServerPkgVersion = HomeStylerUtils.getConfigInt("offlineMode", "version", 1);
		int offlineLocalVersion = HomeStylerUtils.getDefaultPreferences().getInt("pref_offline_pkg_version", 1);
		return offlineServerPkgVersion > offlineLocalVersion;
	}
	
	/**
	 * Counts the package as present only when the unpacked offlinePkg/config.json exists, whatever
	 * the state of the zip; any error yields false.
	 */
	public static boolean hasOfflinePackage(final Activity activity)
	{
		boolean result = false;
		try 
		{
			result = (new File(activity.getFilesDir() + "/offlinePkg/config.json")).exists();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true only when offline_package.zip opens as a zip and has a config.json entry at its
	 * root. Otherwise it throws, either from ZipFile for an unreadable file or with its own
	 * message when the entry is absent, so it never returns false.
	 */
	public static boolean validateOfflineZip(final Activity activity) throws Exception
	{
		boolean isValid = false;
		ZipFile zipFile = null;
		try 
		{ 
			File zip = new File(activity.getFilesDir() + "/offline_package.zip");
			zipFile = new ZipFile(zip);
			
			ZipEntry configEntry = zipFile.getEntry("config.json");
			if(configEntry!= null)
				isValid = true;
			
			if(!isValid)
				throw new Exception("Not a zip / Empty zip");
		}
		finally
		{
			// Closing in finally releases the file handle even when the check throws; close errors
			// are only printed.
			try	{ if(zipFile !=null) zipFile.close(); } catch (Exception e) { e.printStackTrace();	}
		}
		
		return isValid;
	}
	
	/**
	 * Order matters: AppState2 must be set before the version is read back from it. Any
	 * exception stops the remaining steps, so the version preference is written, and
	 * offlinePackageLoaded set, only after every file loaded.
	 */
	public static void loadOfflinePackage(Activity activity, ListView navList)
	{
		try
		{
			// Layouts
			String json = readOfflineFile(activity, "layouts.json");
	        DesignStreamLayout.getInstance().loadConfig(json);
	
	        // Menu
	        json = readOfflineFile(activity, "category.json");	        
	        RemoteApi.getInstance().loadCategories(json);
	        
	        // Config
	        json = readOfflineFile(activity, "config.json");
	        // Only the plist object of config.json becomes the app config; if that key is absent
	        // the call throws and the rest of the load is skipped.
	        AppState2.setConfigJson(new JsonParser().parse(json).getAsJsonObject().get("plist").getAsJsonObject());
	        AppState.setMenuBuilder(new ActionBarMenuBuilder());
	        
	        // Kept in its own try so that a null list, or an adapter of another type, does not
	        // stop the version from being saved.
	        try {
	        	NavigationListAdapter navlistAdapter = ((NavigationListAdapter)navList.getAdapter());
	        	navlistAdapter.setDrawerData(AppState.getMenuBuilder());
	        	navlistAdapter.notifyDataSetChanged();
	        } catch(Exception sec) {sec.printStackTrace();}
	        
	        SharedPreferences.Editor edit = HomeStylerUtils.getPreferences(activity).edit();
	        // Writes the loaded package's version under pref_offline_pkg_version, the same key
	        // isUpdateAvailable reads; commit writes synchronously.
	        edit.putInt("pref_offline_pkg_version", AppState2.getConfigJson().get("version").getAsInt());
	        edit.commit();
	        AppState.offlinePackageLoaded = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Copies the stream to its end in 16 KB chunks; the caller still owns the input stream and
     * must close it. Closing a ByteArrayOutputStream has no effect, so the returned buffer stays
     * usable.
     */
    private static ByteArrayOutputStream readStreamBytes(InputStream inputStream) throws IOException
    {
    	byte[] buffer = new byte[16384];
        int bytesRead = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while((bytesRead = inputStream.read(buffer)) != -1) 
        {
        	byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        
        byteArrayOutputStream.close();
        
        return byteArrayOutputStream;
    }
    
    /**
     * Decodes as UTF-8 and joins lines without their line breaks, so "a\nb" comes back as "ab".
     * The reader is not closed here; callers close the underlying stream.
     */
    private static String readStreamText(InputStream inputStream) throws IOException
    {
    	String str = null;
    	BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = rd.readLine()) != null) 
        {
            sb.append(line);
        }
        
        str = sb.toString();
        
        return str;
    }
    
    /**
     * Model files are stored in offlinePkg/modelFiles as the MD5 hash of the path plus ".dat".
     * Returns null for a null path or any read failure.
     */
    public static byte[] readModelFile(final Context activity, final String path)
    {
    	byte[] data = null;
    	if(path != null)
    	{
    		FileInputStream inputStream = null;
	    	ByteArrayOutputStream byteArrayOutputStream = null;
	    	try
	    	{
	    		String fileName = String.format("%s%s", HomeStylerUtils.hashString("MD5", path), ".dat");
				inputStream = new FileInputStream(activity.getFilesDir() + "/offlinePkg/modelFiles/" + fileName);
		        data = readStreamBytes(inputStream).toByteArray();
	    	}
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    	finally 
	    	{
	    		try 
	    		{
	    			if(inputStream != null)
	    				inputStream.close();
	    			
	    			if(byteArrayOutputStream != null)
	    				byteArrayOutputStream.close();
	    		} catch (Exception e) 
	    		{
					e.printStackTrace();
				}
			}
    	}
    	
    	return data;
    }
    
    /**
     * Unlike the model and image readers, it uses the relative path under offlinePkg as is,
     * without hashing. It returns the text, or null for a null path or any failure.
     */
    public static String readOfflineFile(final Activity activity, final String path)
    {
    	String data = null;
    	if(path != null)
    	{
    		FileInputStream inputStream = null;
	    	
	    	try 
	    	{
				inputStream = new FileInputStream(activity.getFilesDir() + "/offlinePkg/" + path);
		        data = readStreamText(inputStream); 
	    	}
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    	finally 
	    	{
	    		try 
	    		{
	    			inputStream.close();
	    		} catch (Exception e) 
	    		{
					e.printStackTrace();
				}
			}
    	}
    	
    	return data;
    }
    
    /**
     * Returns the JSON text stored as images/<MD5 of path>.json, or null when the path is null or
     * the file cannot be read.
     */
    public static String readImageJson(final Activity activity, final String ppath, final String path)
    {
    	String data = null;
    	
    	if(path != null)
    	{
    		FileInputStream inputStream = null;
	    	try 
	    	{
	    		String fileName = String.format("%s%s", HomeStylerUtils.hashString("MD5", path), ".json");
				inputStream = new FileInputStream(activity.getFilesDir() + "/offlinePkg/images/" + fileName);
		        data = readStreamText(inputStream);
	    	}
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    	finally 
	    	{
	    		if(inputStream != null)
	    		{
	    			try 
	    			{
						inputStream.close();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
	    		}
			}
    	}
    	
    	return data;    	
    }
    
	/**
	 * Matches any file whose name starts with the hash, so the extension need not be known. With
	 * several matches, the first entry from listFiles is taken, and that order is unspecified.
	 * Returns null if the folder is missing, nothing matches, or reading fails.
	 */
	public static ByteArrayOutputStream readImageFile(final Activity activity, final String path)
    {
    	ByteArrayOutputStream byteArrayOutputStream = null;
    	if(path != null)
    	{
    		FileInputStream inputStream = null;
	    	try 
	    	{
	    		String fileName = HomeStylerUtils.hashString("MD5", path);

	    		File imgFolder = new File(activity.getFilesDir() + "/offlinePkg/images");
	    		
	    		PrefixFilenameFilter filter = new PrefixFilenameFilter(fileName);
	    		File[] files = imgFolder.listFiles(filter);
	    		if(files != null && files.length > 0)
	    		{
	    			inputStream = new FileInputStream(files[0]);
			        byteArrayOutputStream = readStreamBytes(inputStream);	    			
	    		}
	    			
	    	}
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    	finally 
	    	{
	    		if(inputStream != null)
	    		{
	    			try 
	    			{
						inputStream.close();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
	    		}
			}
    	}
    	
    	return byteArrayOutputStream;
    }
	
    /**
     * Returns true whenever the zip existed before the delete call.
     */
    public static boolean deleteOfflineZip(final Context activity)
	{
		boolean result = false;
		
		try 
		{ 
			File zip = new File(activity.getFilesDir() + "/offline_package.zip");
			if(zip.exists())
			{
				zip.delete();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Unpacks offline_package.zip from the application's files directory into targetLocation.
	 * Returns true only if every entry was processed without an exception.
	 */
	public static boolean unzipPackage(String targetLocation, String zipname)
    {
		boolean result = false;
		ZipInputStream zin = null;
		
        try  
        {
        	FileInputStream fin = new FileInputStream(HomeStylerApplication.getInstance().getFilesDir() +"/"+ "offline_package.zip");
            zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;
            
            // create the target location folder
            byte[] buffer = new byte[8192];
            String strpath = "";
            File folder = new File(targetLocation);
            // File.delete only removes a file or an empty directory, so a non-empty existing
            // folder keeps its old content and entries overwrite it one by one.
            if(folder.exists())
            	folder.delete();
        	folder.mkdirs();
        	
        	String loc = "";
            while ((ze = zin.getNextEntry()) != null) 
            {      
            	strpath = ze.getName();
            	
            	// Entry names are appended directly to targetLocation, so it must end with a
            	// separator. With "/a/b" and entry "c.json" the path "/a/bc.json" lies outside the
            	// folder and is skipped. Entries such as "../x" are skipped the same way.
            	if(!isInsideFolder(folder, new File(targetLocation + strpath)))
            		continue;
                
            	// sub-dir
            	if(ze.isDirectory())
            	{
            		// Directory entries are created with all missing parents.
            		strpath = targetLocation +"" +strpath;
	                loc = strpath.substring(0, strpath.length());
	                (new File(loc)).mkdirs();
            	}
            	else
            	{
	                // Opening the output assumes the parent folder already exists, which holds
	                // when the zip lists directory entries before their files; otherwise this
	                // throws and ends the whole unpack with false.
	                FileOutputStream fout = new FileOutputStream(targetLocation + strpath);
	                try
	                {
	                int read;
	                while((read = zin.read(buffer)) != -1) 
	                {
	                    fout.write(buffer, 0, read);
	                }
	                }
	                finally
	                {
	                	fout.close();
	                }
	                zin.closeEntry();
            	}
            }
            zin.close();
            // Reached only after the loop has consumed every entry.
            result = true;
       } 
       catch(Exception e) 
       {
           e.printStackTrace();
       }

       finally
       {
           // Closes the stream on the failure path as well; a second close after success has no
           // further effect.
           try { if(zin != null) zin.close(); } catch (Exception e) { e.printStackTrace(); }
       }

       return result;
    }
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Requiring a separator after
	 * the base keeps a sibling such as /data/pkg2 from counting as inside /data/pkg.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
}
