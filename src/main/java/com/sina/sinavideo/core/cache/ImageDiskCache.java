/*
 * Keeps downloaded thumbnails as files in one directory and indexes them in an access-ordered map
 * from a hashed key to a file path. open picks and checks the directory, and the constructor
 * starts a thread that either loads the files in the internal cache's thumbnails folder into the
 * index or deletes them. put writes a stream to a file and indexes it. For a non-external cache it
 * then evicts the least recently used files. getBitmap looks up an indexed file, or adopts one
 * already on disk, and decodes it, downsampled if targets are given. Every index change runs while
 * holding the map's own lock, and entryCount and totalSize track its entry count and byte total.
 */
package com.sina.sinavideo.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.sinavideo.util.FileUtils;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideo.util.HashUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageDiskCache {
    /**
     * Eviction starts once the index holds more than this many entries.
     */
    private final static int MAX_ENTRIES = 64;
    /**
     * Byte limit checked by put's eviction loop, 5 MB by default; the constructor raises it to 10
     * MB for an external cache.
     */
    private long maxSize = 5 * 1024 * 1024;
    /**
     * Static and set by open from the context, so the last cache opened decides its value.
     */
    public static String packageName;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 70;
    /**
     * With access order (third argument true), each get moves an entry to the end, so the
     * iterator's first entry is the least recently used one, which put evicts first.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    private final File directory;
    private float scale;
    private int entryCount = 0;
    /**
     * Byte total summed from file lengths at index time and reduced as files are evicted or
     * dropped.
     */
    private int totalSize = 0;
    private boolean external;
    
    private ImageDiskCache(final Context context, final File directory, boolean external) {
    	final File file = context.getCacheDir();
        // True when the chosen directory lies under the app's internal cache directory; a null
        // cache directory compares against the empty prefix, which every path starts with.
        final boolean inCache = directory.getAbsolutePath().startsWith(file == null ? "" : file.getAbsolutePath());
        // The disk scan runs on its own thread so opening does not block; until it finishes,
        // lookups can miss files already on disk.
        new Thread() {
        	@Override
        	public void run() {
        		try {
        			if (inCache) {
        				File files = getDiskCacheDir(context, "thumbnails");
        				if (files != null) {
        					File[] temps = files.listFiles();
        					if (temps != null) {
        						// Holding the lock for the whole loop keeps put and getBitmap
        						// waiting until the folder is fully indexed.
        						synchronized(entries) {
        							for (File entry : temps) {
                						if (entry.isFile())
                							putLoadedEntry(entry.getName(), entry.getAbsolutePath());
                					}
        						}
        					}
        				}
        			} else {
        				// When the cache lives outside the internal cache, thumbnails left in the
        				// internal folder are deleted instead of indexed.
        				File files = getDiskCacheDir(context, "thumbnails");
        				if (files != null) {
                    		if (files != null) {
    	                		File[] temps = files.listFiles();
    	        				if (temps != null) {
    	        					for (File entry : temps) {
    	        						if (entry != null && entry.isFile())
    	        							entry.delete();
    	        					}
    	        				}
                    		}
    	                	Logger.debug("DiskLruCache", "Delete file " + files.getAbsolutePath());
                    	}
        			}
        		} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }.start();
        
        this.directory = directory;
        this.external = external;
        if (this.external) {
        	this.maxSize = 10 * 1024 * 1024;
        }
    }
    
    /**
     * Prefers the app's external files folder when external is asked for and falls back to the
     * internal cache thumbnails folder. Returns null if no folder resolves or it is not a writable
     * directory.
     */
    public static ImageDiskCache open(Context context, boolean external) {
    	packageName = context.getPackageName();
    	File cacheDir = null;
    	if (external) {
    		cacheDir = context.getExternalFilesDir("thumbnails");
    	}
    	if (cacheDir == null) {
    		cacheDir = getDiskCacheDir(context, "thumbnails");
    	}
    	if (cacheDir == null) {
    		Logger.warn("DiskLruCache", "openCache == cacheDir is null ... ");
    	} else {
    		// mkdir creates only the last folder, so the parent must already exist.
    		if (!cacheDir.exists())
    			cacheDir.mkdir();
    		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
        		return new ImageDiskCache(context, cacheDir, external);
        	}
    	}
    	 return null;
    }

    /**
     * Only an unindexed url is written; a url already in the index leaves the existing file as it
     * is.
     */
    public final void put(String url, InputStream inputStream, String path) {
    	synchronized(entries) {
    		if (getEntryPath(url) == null) {
            	try {
    				// The entry is added only after writeStream reports a non-empty file.
    				if (writeStream(inputStream, path)) {
    					putEntry(url, path);
    					if (!this.external) {
	    					int gcCounter = 0;
	    		            // At most four eldest entries go per call, so an index far over its
	    		            // limits shrinks over several puts. Example: 66 entries after a put
	    		            // drop to 65 and then 64, and the loop stops.
	    		            while (gcCounter < 4 && (entryCount > MAX_ENTRIES || totalSize > maxSize)) {
	    		            	Map.Entry<String, String> eldest = entries.entrySet().iterator().next();
	    		                File eldestFile = new File(eldest.getValue());
	    		                // The length is read before delete, since a deleted file reports
	    		                // zero and totalSize would not shrink.
	    		                long eldestFileSize = eldestFile.length();
	    		                entries.remove(eldest.getKey());
	    		                eldestFile.delete();
	    		                entryCount = entries.size();
	    		                totalSize -= eldestFileSize;
	    		                gcCounter++;
	    		            }
    					}
    				}
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    				// A download cut off partway leaves no partial file for getBitmap to index.
    				FileUtils.deleteFile(path);
    			}
    		}
    	}
    }

    public final Bitmap getBitmap(final String url, String path) {
    	// Passing -1 for both targets disables downsampling, since calculateSampleSize needs both
    	// to be positive.
    	return getBitmap(url, path, -1, -1);
    }

    /**
     * An indexed url decodes its stored path. Otherwise a non-empty file already at path is
     * indexed under url and then decoded. Returns null when neither holds.
     */
    public final Bitmap getBitmap(String url, String path, final int targetWidth, final int targetHeight) {
		synchronized(entries) {
			String entryPath = getEntryPath(url);
	        if (entryPath != null) {
	        	return decodeFile(entryPath, targetWidth, targetHeight);
	        } else {
	        	final File file = new File(path);
		        if (file.exists()) {
		        	if (file.length() > 0) {
		        		putEntry(url, path);
		        		return decodeFile(path, targetWidth, targetHeight);
		        	}
		        }
	        }
		}
        return null;
    }
    
    /**
     * 返回指定的文件夹。
     * @param context
     * @param path
     * @return null if the cache directory cannot be resolved.
     */
	public static File getDiskCacheDir(Context context, String path) {
        File temp = null;
        try {
            // Builds the path only and does not create the folder; open creates it.
            final String cachePath = context.getCacheDir().getPath();
            temp = new File(cachePath + File.separator + path);
        } catch (Exception e) {
            Logger.error("DiskLruCache", "getDiskCacheDir has execption!", e);
        }
        return temp;
    }

    /**
     * Returns true only when prepareFile accepts the file and the written file is non-empty. A
     * null path or a refused file returns false without reading the stream, but the finally block
     * still closes it, so callers must not reuse inputStream.
     */
    private static boolean writeStream(InputStream inputStream, String localPath) throws IOException, FileNotFoundException {
    	File file = null;
    	int result = 0;
        OutputStream out = null;
        try {
        	if (localPath != null) {
        		file = new File(localPath);
        		if (FileUtils.prepareFile(file))
        			result = 1;
        	}
        	if (result != 0) {
	            out = new BufferedOutputStream(new FileOutputStream(localPath), 8192);
	            byte[] buffer = new byte[8192];
	            int bytesRead = -1;
	            while ((bytesRead = inputStream.read(buffer)) != -1)
	                out.write(buffer, 0, bytesRead);
	            out.flush();
	            // An empty stream leaves a zero-length file, which counts as a failed write.
	            if (file.length() > 0) {
	            	return true;
	            } else {
	            	return false;
	            }
        	}
        } finally {
            if (out != null)
            	out.close();
            inputStream.close();
        }
        return false;
    }
    
    /**
     * Names the file by the hashed key, the same name putLoadedEntry later indexes as is, so files
     * made this way are found again on the next open.
     */
    public final File getFile(String path) {
		return new File(directory, HashUtils.hash(path));
	}
	
    public final void setScale(float scale) {
		this.scale = scale;
	}
    
    // Files found on disk are already named by their hashed key, so the name is stored as is.
    private void putLoadedEntry(String name, String value) {
    	entries.put(name, value);
    	this.entryCount = entries.size();
    	this.totalSize = (int) (totalSize + new File(value).length());
    }
    
    /**
     * The key is hashed here and in getEntryPath, so both sides of the index use the same form.
     */
    private void putEntry(String key, String value) {
    	entries.put(HashUtils.hash(key), value);
    	this.entryCount = entries.size();
    	this.totalSize = (int) (totalSize + new File(value).length());
    }
    
    private String getEntryPath(String path) {
    	return entries.get(HashUtils.hash(path));
    }

    private Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
    	Bitmap bitmap = null;
    	BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass reads only the dimensions, and the second decodes with the sample size. A
        // file that fails to decode is deleted with its entry, so a later put stores it again.
        // OutOfMemoryError yields null.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int w = op.outWidth;
        int h = op.outHeight;
        int size = calculateSampleSize(w, h, reqWidth, reqHeight);
        applyOptions(op, size);
        try {
        	bitmap = BitmapFactory.decodeFile(path, op);
            if (bitmap == null) {
            	// Removes the first entry whose value is this path, so a bad file leaves the index
            	// whichever key pointed to it, and the counters change only if an entry was found.
            	if (entries.values().remove(path)) {
            		entryCount = entries.size();
            		totalSize -= new File(path).length();
            	}
            	FileUtils.deleteFile(path);
            }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Logger.warn("DiskLruCache", "OutOfMemoryError size = " + size + " -- " + reqWidth + "," + reqHeight + " -- " + w + "," + h + " path = " + path);
			System.gc();
		}
        return bitmap;
    }
    
    /**
     * Reads the whole stream into memory because the data is decoded twice, once for bounds and
     * once for pixels, and a stream cannot in general be rewound. Returns null on out of memory or
     * any other failure.
     */
    public static Bitmap decodeStream(InputStream is, int reqWidth, int reqHeight) {
    	Bitmap bitmap = null;
        int w = -1;
        int h = -1;
        int size = -1;
    	try {
    		final byte[] data = readAllBytes(is);
            if (data == null)
            	return bitmap;
    		final BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, op);
            w = op.outWidth;
            h = op.outHeight;
            size = calculateSampleSize(w, h, reqWidth, reqHeight);
            applyOptions(op, size);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Logger.warn("DiskLruCache", "InputStream OutOfMemoryError size = " + size + " -- " + reqWidth + "," + reqHeight + " -- " + w + "," + h);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return bitmap;
    }
    
    /**
     * Clearing inJustDecodeBounds turns the bounds-only options into a full decode at the given
     * sample size.
     */
    private static void applyOptions(BitmapFactory.Options op, int size) {
    	op.inSampleSize = size;
    	op.inPurgeable = true;
    	op.inInputShareable = true;
    	op.inJustDecodeBounds = false;
    }
    
    /**
     * Downsamples only when both source sides exceed positive targets, using the rounded width
     * ratio alone. Example: 800x600 to 200x150 gives round(4.0) = 4, while 800x100 to 200x150
     * gives 1 because the height already fits.
     */
    private static int calculateSampleSize(int orignalWidth, int originalHeight, int destWidth, int destHeight) {
    	int size = 1;
    	if (destWidth > 0 && destHeight > 0 && (orignalWidth > destWidth) && (originalHeight > destHeight)) {
			size = Math.round(((float) orignalWidth / destWidth));
		}
    	return size;
    }
    
    /**
     * Both streams are closed even if reading fails partway.
     */
    private static byte[] readAllBytes(InputStream is) throws Exception {
    	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8 * 1024];
        try {
            int bytesRead = -1;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } finally {
        	baos.close();
        	is.close();
        }
        return baos.toByteArray();
    }
}
