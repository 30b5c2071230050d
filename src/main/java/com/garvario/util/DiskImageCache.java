/*
 * Stores images as files named by the MD5 hex of a URL or path and decodes them into bitmaps.
 * getBitmap tries the cache file under the cimgpath preference directory, then reads the URL as a
 * local file path with downscaling, and finally downloads it through HttpManager into that
 * directory. compressFile and compressToCache re-encode a local image as JPEG in the app's private
 * files area, lowering quality until it is small enough. Every file name comes from the one shared
 * MessageDigest.
 */
package com.garvario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvario.model.ApiException;
import com.garvario.net.HttpManager;
import com.garvario.net.NetException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Disk image cache. */
public class DiskImageCache implements ImageResources {
	/** MD5 digest algorithm. */
		private MessageDigest md5Digest;
		private Context context;
		
	public DiskImageCache(Context context) {
		this.context = context;
		
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("No MD5 algorithm.");
		}
	}

	/** Converts a MD5 digest to a hex string. */
	private String toHex(MessageDigest digest) {
		// Each byte becomes two lowercase hex digits, high nibble first: byte 0xA3 gives a then 3.
		// A 16-byte MD5 result gives 32 characters, and calling digest also resets the digest for
		// the next key.
		StringBuilder sb = new StringBuilder();

		for (byte b : digest.digest()) {
			sb.append(Integer.toHexString((b >> 4) & 0xf));
			sb.append(Integer.toHexString(b & 0xf));
		}

		return sb.toString();
	}
	
    /** Generate a file name for URL. **/
    public String hashKey(String url) {
        /* Use a key that will be equivalent to the file name */
        md5Digest.update(url.getBytes());
        // Because toHex ends with digest(), which resets the shared digest, each call hashes only
        // this URL and the same URL always maps to the same name.
        return toHex(md5Digest);   
    } 

	private Bitmap loadFromDisk(String url) {
		String fileName = hashKey(url);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		FileInputStream fis = null;
		// The directory string is joined to the name with no separator added, so the stored
		// preference must end with one.
		String filePath = getCacheDir() + fileName;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(filePath);
			// A missing file is the normal miss; a file that will not decode also leaves bitmap
			// null.
			bitmap = BitmapFactory.decodeStream(fis, null, options);
		} catch (FileNotFoundException e) {
			// Image not cached
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}

		
		return bitmap;
	}

	
	public Bitmap loadBitmap(String url) throws NetException, ApiException {
		Bitmap bitmap = null;
		// download the image into the cache directory, then decode the saved file
		String path = saveStream(HttpManager.getInstance().get(url).getContent(), hashKey(url));
		bitmap = BitmapFactory.decodeFile(path);
		return bitmap;
	}

	private String getCacheDir() {
		return AppUtils.getInstance().getPrefString("cimgpath", "");
	}

	/**
	 * Writes an image to disk.
	 * 
	 * @param url
	 *            the image URL
	 * @param bitmap
	 *            the image bitmap
	 */
	private void writeToDisk(String url, Bitmap bitmap, int quality) {
	    // A null bitmap writes nothing. Whenever the stream opened, the bitmap is recycled after
	    // compressing, so the caller cannot draw it afterwards; write errors are ignored.
	    if(bitmap != null){
		BufferedOutputStream bos = null;

		String fileName = hashKey(url);
		try {
			bos = new BufferedOutputStream(context.openFileOutput(fileName,
					Context.MODE_PRIVATE));
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		} catch (IOException e) {
		} finally {
			if (bos != null) {
				try {
					bitmap.recycle();
					bos.flush();
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	    }
	}


	private String saveStream(InputStream is, String bmpName) 
	{
	    BufferedInputStream in = null; 
	    BufferedOutputStream out = null;
	    boolean failed = false;
	    
	    try {
	        //把Bitmap保存到指定目录 
	        in  = new BufferedInputStream(is);
	        out = new BufferedOutputStream(new FileOutputStream(getCacheDir() + bmpName));

            byte[] buf = new byte[1024];
            int    len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
	        
	    } catch (IOException e) { 
	        e.printStackTrace();
	        failed = true;
	    }finally 
	    { 
	        try { 
	        	if(in != null)
	        	   in.close();
	        	if(out != null){
	        	   out.flush(); 
	        	   out.close(); 
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
	            failed = true;
	        }
	    }
	       
	    // A failed copy leaves no file behind and returns null.
	    if (failed) {
	        new File(getCacheDir() + bmpName).delete();
	        return null;
	    }
	    return getCacheDir() + bmpName;
	} 

	/**
	 * Gets an image from the disk cache.
	 * 
	 * @param url
	 *            the image URL
	 */
	public Bitmap getBitmap(String url) throws NetException, ApiException {
		// Lookup order is the cache file, then the url read as a local file path, then a network
		// download; any exception from the local decode just moves on to the download.
		Bitmap bm = loadFromDisk(url);
		if (bm == null) {
			try {
				bm = decodeScaled(new File(url), 80);
			} catch (Exception e) {
			}
		}

		return bm == null ? loadBitmap(url) : bm;
	}
	
	   public File compressFile(File file, int quality)
	   {
	       File fa = compressToCache(file, quality);
	       // Example: starting at 80 while the file stays over 150000 bytes, the passes use 80,
	       // 70, 60, 50, 40 and 30. A missing output file has length 0 and ends the loop.
	       int index = 0;
	       // At most six passes, each 10 lower in quality, stopping once the result is 150000 bytes or less.
	       while(index < 5 && fa.length() > 150000)
	       {
	    	   fa = compressToCache(file, quality -= 10);
	    	   index++;
	       }
	       
	       return fa;
	   }
	   
	   public File compressToCache(File file, int quality)
	   {
	       String url = file.getAbsolutePath();
	       BitmapFactory.Options opts = new BitmapFactory.Options();
	       // The first decode reads only the header, because inJustDecodeBounds fills outWidth and
	       // outHeight without allocating pixels.
	       opts.inJustDecodeBounds = true;
	       BitmapFactory.decodeFile(url, opts);
	       int size = 1;
	       // The size is 2 to the power of log2(longest side / 596), rounded: a 2400-pixel side
	       // gives 4.03, log2 about 2.01, so 4.
	       if (opts.outWidth > 596  || opts.outHeight > 1192) {
	           size = (int)Math.pow(2, (int) Math.round(Math.log(596 / (double)Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
	       }
	       opts.inJustDecodeBounds = false;
	       opts.inSampleSize = size;
	       Bitmap bitmap = BitmapFactory.decodeFile(url, opts);
	       writeToDisk(url, bitmap, quality);
	       String name = hashKey(file.getPath());
	       File fa = this.context.getFileStreamPath(name);
	       return fa;
	   }
	   
	   public Bitmap decodeScaled(File file, int quality)
	   {
	       String url = file.getAbsolutePath();
	       BitmapFactory.Options opts = new BitmapFactory.Options();
	       opts.inJustDecodeBounds = true;
	       BitmapFactory.decodeFile(url, opts);
	       int size = 1;
	       if (opts.outWidth > 596  || opts.outHeight > 1192) {
	           size = (int)Math.pow(2, (int) Math.round(Math.log(596 / (double)Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
	       }
	       opts.inJustDecodeBounds = false;
	       opts.inSampleSize = size;
	       return BitmapFactory.decodeFile(url, opts);
	   }

}
