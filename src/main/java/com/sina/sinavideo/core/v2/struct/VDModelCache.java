/*
 * Keeps one VDBaseModel per request key as a Java-serialized file cache/<key>.cache under
 * VDFileUtil's root path. save writes only models from parsed network responses, creating the file
 * and its directories as needed and overwriting any earlier content. load reads the object back
 * and returns null when the file is absent or unreadable.
 */
package com.sina.sinavideo.core.v2.struct;

import com.sina.sinavideo.core.v2.util.VDFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class VDModelCache {
	
	protected VDRequestStruct request = null;
	public VDModelCache(VDRequestStruct request) {
		this.request = request;
	}
	
	/**
	 * Example: key "feed" gives root + "cache/feed.cache", so the root path needs to end with a
	 * separator.
	 */
	private static String cachePath(String key) {
		return VDFileUtil.getInstance().getRootPath()
						+ "cache/" + key + ".cache";
	}
	
	private static VDBaseModel loadModel(String key) throws Exception {
		String path = cachePath(key);
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Only IO errors become null; a ClassNotFoundException or ClassCastException reaches
			// the caller.
			return (VDBaseModel) ois.readObject();
		}catch (IOException e) {
			return null;
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void save(final VDBaseModel baseData) throws Exception {
		// Results loaded from cache, and failed ones, keep parsed false, so only fresh network
		// data is written.
		if (!request.parsed) {
			return;
		}
		
		final String path = cachePath(request.key);
		
		final File file = new File(path);
		// The file is created before baseData is checked, so a null model can leave an empty file
		// behind.
		if (!file.exists()) {
			if (!VDFileUtil.getInstance().createNewFileAndParentDir(file)) {
				throw new Exception("createNewFileAndParentDir error");
			}
		}
		if (baseData == null) {
			throw new Exception("baseData is null");
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(baseData);
			oos.flush();
		}catch (IOException e) {
			
		}finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final VDBaseModel load() throws Exception {
		return loadModel(request.key);
	}
}
