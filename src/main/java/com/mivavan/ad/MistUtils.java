/*
 * Static helpers for the app-ad cache. The JSON ad list is kept in the private file appAdsCache in
 * the files directory, and icons are kept as PNGs named by package in the private imgcache
 * directory. The class also checks connectivity and picks a random ad.
 */
package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.dalritro.ad.AdApp;

public class MistUtils {

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when there is an active network and it reports itself connected.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnected()) ? true : false;
	}

	public static void saveJsonCache(Context ctx,String cacheResource){
		String FILENAME = "appAdsCache";
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any earlier content. The bytes use the platform default
			// charset, which is also what FileReader in readJsonCache uses.
			fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(cacheResource.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	public static boolean checkCacheFileExist(Context ctx) {
		// openFileOutput in saveJsonCache writes into getFilesDir, so this path points to the same
		// file.
		File file = new File(ctx.getFilesDir().getPath()+"/appAdsCache");
		return file.exists();
	}

	public static String readJsonCache(Context ctx) {
		String path = ctx.getFilesDir().getPath()+"/appAdsCache";
		File file = new File(path);
		   StringBuilder text = new StringBuilder();

		    try {
		        BufferedReader br = new BufferedReader(new FileReader(file));
		        String line;

		        // A newline is appended after every line. A missing or unreadable file yields the
		        // text read so far, which is the empty string if nothing was read.
		        while ((line = br.readLine()) != null) {
		            text.append(line);
		            text.append('\n');
		        }
		        br.close();
		    }
		    catch (Throwable e) {
		    	e.printStackTrace();
		    }
		    return text.toString();
	}

	public static File createImageCacheFolder(Context ctx) {
		// getDir creates the directory if it does not exist yet.
		return ctx.getDir("imgcache", Context.MODE_PRIVATE);
	}

	private static File getImageCacheFile(Context ctx, String pkg) {
		File dir = createImageCacheFolder(ctx);
		File file = new File(dir, pkg);
		try {
			// Accepts only paths that resolve inside the cache directory. A package such as ../x,
			// or an empty one that resolves to the directory itself, gives null; saving is then
			// skipped and the icon counts as not cached.
			if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void saveImageCache(Context ctx, Bitmap cacheResource,String pkg) {
		File file = getImageCacheFile(ctx, pkg);
		if (file == null) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value of 100 has no effect. The finally block
				// closes the stream even if compress throws.
				cacheResource.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static boolean checkImageCacheExist(Context ctx,String pkg) {
		File file = getImageCacheFile(ctx, pkg);
		return file != null && file.exists();
	}
	
	public static void clearImageCache(Context ctx){
		File folder = createImageCacheFolder(ctx);
		if(folder.exists()){
			Log.e("AdDebug","FOLDER EXIST TRUE: ");
			String[] listCacheFile = folder.list();
			// Deletes only the entries directly inside the folder.
			for(String aFile : listCacheFile){
				File aCacheFile = new File(folder,aFile);
				aCacheFile.delete();
			}
		}
	}

	public static String getImageCachePath(Context ctx, String pkg) {
		Log.e("AdDebug","GET Image from Cache");
		File file = getImageCacheFile(ctx, pkg);
		return file == null ? null : file.getAbsolutePath();
	}

	public static AdApp randomAppAds(ArrayList<AdApp> listAppAds) {
		// nextInt throws on an empty list; loadIconAppAds checks the size first.
		int index = new Random().nextInt(listAppAds.size());
		return listAppAds.get(index);
	}
}
