/*
 * Keeps local high scores in a SQLite table and returns them as PlayerScore objects. Callers must
 * call open before any insert, update or query, and close afterwards. Every public method is
 * synchronized on the adapter, so calls from several threads on one instance run one at a time.
 * Rows are written from PlayerScore getters and read back by column position.
 */
package com.lordalin.parkour.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lordalin.parkour.model.PlayerScore;

import java.util.ArrayList;

public class ScoreDBAdapter {

	public static final String KEY_NAME = "name";
	public static final String KEY_SCORE = "score";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_SAVED_ONLINE = "saved_online";
	public static final String KEY_ROWID = "id";

	private static final String DATABASE_TABLE = "scores";

	/**
	 * The column order id, name, score, level, saved_online is the order fetchAllPlayersScore
	 * reads by index; saved_online is the only nullable column.
	 */
	private static final String DATABASE_CREATE = "create table scores (id integer primary key autoincrement, " + "name varchar(255) not null, "
			+ "score integer not null, level varchar(255) not null," + " saved_online integer);";
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public synchronized void onCreate(SQLiteDatabase db) {			
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs when DATABASE_VERSION is raised: the table is dropped and recreated, so every
			// stored score is lost.
			Log.w("ScoreDBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}	
	private static final String DATABASE_NAME = "parkour";
	private static final int DATABASE_VERSION = 2;
	private final Context mCtx;
	

	/**
	 * Database fields
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public ScoreDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Replaces any earlier helper and handle without closing them. On first use,
	 * getWritableDatabase creates the table through onCreate.
	 */
	public synchronized ScoreDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires a prior open; until then mDb is null.
	 */
	public synchronized void close() {		
		mDb.close();
		mDbHelper.close();
	}

	public synchronized long addPlayerScore(PlayerScore ps) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, ps.getName());
		cv.put(KEY_SCORE, ps.getScore());
		cv.put(KEY_LEVEL, ps.getLevel());
		// SQLite stores the Boolean as 1 or 0, which matches the == 1 test used when reading.
		cv.put(KEY_SAVED_ONLINE, ps.isSavedOnline());
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(DATABASE_TABLE, null, cv);
	}

	public synchronized boolean updatePlayerScore(PlayerScore playerScore) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, playerScore.getName());
		cv.put(KEY_SCORE, playerScore.getScore());
		cv.put(KEY_LEVEL, playerScore.getLevel());
		cv.put(KEY_SAVED_ONLINE, playerScore.isSavedOnline());		
		// Matches the row by id and returns true only if at least one row changed, so an id that
		// was never inserted gives false.
		return mDb.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + playerScore.getId(), null) > 0;
	}

	public synchronized boolean updateOnlineStatus(long id, boolean savedOnline) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_SAVED_ONLINE, savedOnline);		
		return mDb.update(DATABASE_TABLE, cv, KEY_ROWID + "=" + id, null) > 0;
	}

	/**
	 * Counts scores at or above the given one across all levels, ties included. For example,
	 * stored 500, 300, 300 and score 300 give 3. The cursor is closed even if getCount throws.
	 */
	public synchronized int getBetterRankings(int score) {
		String query = "select * from " + DATABASE_TABLE + " where " + KEY_SCORE + " >=" + score;
		Cursor cur = mDb.rawQuery(query, null); 
		
		try{
			return cur.getCount();
		}finally{
			cur.close();
		}
	}
	
	public synchronized ArrayList<PlayerScore> fetchAllPlayersScore(String level) {
		String selection = null;
		String[] selectionArgs = null;
		// The literal ALL drops the level filter; any other value must match the level column
		// exactly through a bound argument.
		if(!"ALL".equals(level)) {
			selection = " level=?";
			selectionArgs = new String[] { level };
		}
		ArrayList<PlayerScore> playersScore = new ArrayList<PlayerScore>();
		// Returns at most 20 rows, highest score first.
		Cursor cur = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME, KEY_SCORE, KEY_LEVEL, KEY_SAVED_ONLINE }, selection, selectionArgs, null, null, 
				KEY_SCORE + " desc", String.valueOf(20));
		
		try{
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				PlayerScore ps = new PlayerScore();
				ps.setId(cur.getLong(0));
				ps.setName(cur.getString(1));
				ps.setScore(cur.getLong(2));
				ps.setLevel(cur.getString(3));
				ps.setSavedOnline(cur.getInt(4) == 1);
				playersScore.add(ps);
			}
			return playersScore;
		}finally{
			cur.close();
		}
	}
}
