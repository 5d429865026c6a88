/*
 * Lazily created SQLite helper for cache.db at schema version 1, built from AppContext's
 * application context; onCreate and onUpgrade create and migrate nothing.
 */
package com.sina.sinavideo.core.v2.struct;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.sinavideo.core.v2.util.AppContext;

@SuppressWarnings("unused")
public final class VDCacheDatabase extends SQLiteOpenHelper {

	private static VDCacheDatabase instance;
	public static VDCacheDatabase getInstance() {
		// AppContext must hold its context before the first call.
		if (instance == null) {
			instance = new VDCacheDatabase(AppContext.getInstance().appContext, 
				"cache.db");
		}
		return instance;
	}
	
	private VDCacheDatabase(Context context,  String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
