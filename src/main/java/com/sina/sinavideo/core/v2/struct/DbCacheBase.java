/*
 * Base for per-request caches in one shared SQLite database: the constructor keeps the request and
 * opens the writable database, and subclasses implement save and load against it through
 * getDatabase.
 */
package com.sina.sinavideo.core.v2.struct;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinavideo.core.v2.util.DebugLog;

public abstract class DbCacheBase {

	protected VDRequestStruct request = null;
	private SQLiteDatabase database = null;

	public DbCacheBase(VDRequestStruct req) {
		// get the cache database.
		this.request = req;
		try {
			database = VDCacheDatabase.getInstance().getWritableDatabase();
		} catch (SQLiteException e) {
			// A failure to open is only logged, so database stays null and getDatabase then
			// returns null to subclasses.
			DebugLog.log("VDCache", e.getMessage());
		}
	}

	public abstract void save(VDBaseModel model) throws Exception;

	public abstract VDBaseModel load() throws Exception;

	protected final SQLiteDatabase getDatabase() {
		return database;
	}

}
