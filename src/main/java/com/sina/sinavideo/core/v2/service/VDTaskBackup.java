/*
 * Writes a thread pool's task data to a task.backup file, in one directory for the local service
 * and another for the remote one. getBackupPath resolves the directory through VDFileUtil and
 * creates the file, returning null on any failure. writeBackup then replaces the file's content
 * with a single Java-serialized object. save and saveRemote differ only in which directory they
 * pick.
 */
package com.sina.sinavideo.core.v2.service;

import com.sina.sinavideo.core.v2.util.VDFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public final class VDTaskBackup {

    /**
     * Synchronized on the class, so two callers cannot resolve and create the file at the same
     * moment; the write in writeBackup is outside this lock.
     */
    private static synchronized String getBackupPath(boolean bIsRemoteService) {
        String sDirectory = null;

        try {
            sDirectory = bIsRemoteService ?
                    VDFileUtil.getInstance().getDirectory("remote_service_backup") :
                        VDFileUtil.getInstance().getDirectory("local_service_backup");
        } catch (VDFileUtil.VDIOException e) {
            return null;
        }

        if (sDirectory == null){
            return null;
        }
        String sBackupPath = sDirectory + "/task.backup";

        try {
            VDFileUtil.getInstance().createFile(sBackupPath);
        } catch (VDFileUtil.VDIOException e){
            return null;
        }
        return sBackupPath;
    }
    
    private static void writeBackup(VDPermanentThreadPool.VDPermanentTaskData data, boolean bIsRemoteService) {
    	String sBackupPath = getBackupPath(bIsRemoteService);
    	ObjectOutputStream oos = null;
    	try {
    		// append=false truncates the file, so each save replaces the previous backup. A null
    		// path makes the File constructor throw, and the empty catch absorbs that.
    		oos = new ObjectOutputStream(new FileOutputStream(new File(sBackupPath), false));
    		oos.writeObject(data);
    	}catch (Exception e) {
    		
    	}finally {
    		try {
    			if (oos != null) {
    				oos.flush();
    				oos.close();
    			}
    		} catch (Exception e){
    			e.printStackTrace();
    		}				
    	}
    }

    public static void save(VDPermanentThreadPool.VDPermanentTaskData data) {
        writeBackup(data, false);
    }

    public static void saveRemote(VDPermanentThreadPool.VDPermanentTaskData data) {
        writeBackup(data, true);
    }

}
