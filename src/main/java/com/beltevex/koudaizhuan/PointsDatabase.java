/*
 * Records which packages have already been credited with points. One copy is kept in app-internal
 * storage and a second under DownloaderTask's cache directory. isPointAdded checks the internal
 * copy first and falls back to the other. recordPoint refuses a package already found; otherwise
 * it inserts into both copies and succeeds if either insert works. Each copy is opened lazily
 * through a static instance and trimmed of rows older than 90 days on first open. Package names
 * are stored only in CryptoUtils-encoded form, so lookups must encode them the same way.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltevex.koudaizhuan.util.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PointsDatabase extends DatabaseHelper {
	public Context context;

	/**
	 * Cached for the process; created on first use and never reset.
	 */
	public static PointsDatabase sdInstance = null;
	public static PointsDatabase internalInstance = null;

	public PointsDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(name, cursorFactory, version);
		this.context = context;
	}

	/**
	 * Returns true if the encoded package name appears in either copy. A failure while reading one
	 * copy counts as not found there, so errors yield false instead of throwing.
	 */
	public static boolean isPointAdded(Context pContext, String packageName) {
		boolean findInApp = false;
		boolean findInSD = false;
		try {
			// Encoded with the platform default charset; recordPoint uses the same call, so stored
			// and searched values match.
			String encodedPackageName = CryptoUtils.encodeBytes( packageName.getBytes() );
			Context appContext = pContext.getApplicationContext();

			try {
				SQLiteDatabase db = PointsDatabase.getInternalDatabase(appContext).getWritableDatabase();
				Cursor cursor = db.query( "D710305596C38C0E",
						new String[] { "M427BD520F212C1B1" }, 
						"M427BD520F212C1B1 = ? " , 
						new String[] { encodedPackageName }, 
						null, null, null );
				if (cursor.getCount() > 0) {
					AppLogger.log("DataBase", "findInApp=true");
					findInApp = true;
				}
				cursor.close();

			} catch (Exception e) {

				AppLogger.log("DataBase", e);
			}

			// A match in the internal copy skips opening the second copy.
			if (findInApp) {
				return true;
			}
			try {
				SQLiteDatabase db = PointsDatabase.getSdDatabase(
						appContext).getWritableDatabase();
				Cursor cursor = db.query( "D710305596C38C0E",
						new String[] { "M427BD520F212C1B1" }, 
						"M427BD520F212C1B1 = ? " ,
						new String[] { encodedPackageName },
						null, null, null);
				if (cursor.getCount() > 0) {
					AppLogger.log("DataBase", "findInSD=true");
					findInSD = true;
				}
				cursor.close();

			} catch (Exception e) {

				AppLogger.log("DataBase", e);
			}
		} catch (Exception e) {
			AppLogger.log("DataBase", e);
		}
		return findInApp || findInSD;
	}

	/**
	 * 存入积分记录到数据库
	 */
	public static boolean recordPoint(Context pContext, String pPackageName,
			long pTimeInMills, int pScore) {
		boolean recordInApp = false;
		boolean recordInSd = false;
		try {
			// Rejecting a package already present in either copy keeps it from being credited
			// twice.
			if (PointsDatabase.isPointAdded(pContext, pPackageName)) {
				AppLogger.log("DataBase", "point has added before");
				return false;
			}
			Date currentTime = new Date(pTimeInMills);
			// Same pattern as deleteExpiredRecords. This fixed-width text sorts in time order, so
			// the string '<' comparison there works as a date comparison.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateString = formatter.format(currentTime);

			// Fills the encoded name, time and score columns; SQLite assigns _id because it is
			// INTEGER PRIMARY KEY.
			String sql =
			"insert into D710305596C38C0E(M427BD520F212C1B1,M4242A94C9FF83503,DCB3BB1FAC7C159E) values('"
					+ CryptoUtils.encodeBytes(pPackageName.getBytes()) + "','"
					+ dateString + "'," + pScore + ");";

			Context appContext = pContext.getApplicationContext();
			AppLogger.log("DataBase", sql);
			try {
				// Each copy is written on its own, so a failure in one still leaves the other
				// recorded.
				PointsDatabase.getInternalDatabase(appContext).getWritableDatabase().execSQL(sql);
				recordInApp = true;
			} catch (Exception e) {
				AppLogger.log("DataBase", e);
			}
			try {
				PointsDatabase.getSdDatabase(appContext).getWritableDatabase().execSQL(sql);
				recordInSd = true;
			} catch (Exception e) {
				AppLogger.log("DataBase", e);
			}
		} catch (Exception e) {
			AppLogger.log("DataBase", e);
		}

		// True if at least one copy accepted the row.
		return recordInApp || recordInSd;
	}

	private static PointsDatabase getInternalDatabase(Context context) {
		if (PointsDatabase.internalInstance == null) {
			// getFileStreamPath resolves the name inside the app's private files directory.
			final File databasePath = context
					.getFileStreamPath("DF323B150B65FC85264CECF4D28DE44");

			AppLogger.log("DataBase", "table path:",
					databasePath.getPath());
			PointsDatabase.internalInstance = new PointsDatabase(
					context, databasePath.getPath(), null, 2);
			// Expired rows are removed once per process, when this copy is first opened.
			PointsDatabase.internalInstance
					.deleteExpiredRecords();
		}
		return PointsDatabase.internalInstance;
	}

	private static PointsDatabase getSdDatabase(Context context) {

		if (PointsDatabase.sdInstance == null) {

			final String dataBaseName = DownloaderTask
					.getCacheDir() + "/DF323B150B65FC85264CECF4D28DE44";
			PointsDatabase.sdInstance = new PointsDatabase(
					context, dataBaseName, null, 2);
			AppLogger.log("DataBase", "table path:", dataBaseName);

			PointsDatabase.sdInstance
					.deleteExpiredRecords();
		}
		return PointsDatabase.sdInstance;

	}

	/**
	 * 删除90天前的过期数据
	 */
	private void deleteExpiredRecords() {
		final SQLiteDatabase db;
		try {
			db = this.getWritableDatabase();

			final Calendar calendar = Calendar.getInstance();
			// The cutoff is 90 days before now; a row stamped 91 days ago sorts below it and is
			// deleted.
			calendar.add(Calendar.DATE, -90);

			Date expiredTime = calendar.getTime();

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateString = formatter.format(expiredTime);

			String sql = "delete from D710305596C38C0E where M4242A94C9FF83503<'"+dateString+"'";
			db.execSQL(sql);
		} catch (Exception e) {

			AppLogger.log("DataBase", e);
		}

	}

	/**
	 * Schema: _id plus a VARCHAR column for the encoded name, a TIMESTAMP column for the time
	 * text, and an INTEGER column for the score.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		AppLogger.log("DataBase", "Table Created");
		StringBuilder sb = new StringBuilder(255);

		sb.append("CREATE TABLE ").append("D710305596C38C0E").append("(_id INTEGER PRIMARY KEY , ")
				.append("M427BD520F212C1B1").append(" VARCHAR,")
				.append("M4242A94C9FF83503")
				.append(" TIMESTAMP,")
				.append("DCB3BB1FAC7C159E").append(" INTEGER);");

		db.execSQL(sb.toString());

	}

	/**
	 * Nothing runs on open; expiry cleanup happens only in getInternalDatabase and getSdDatabase.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
	}

}
