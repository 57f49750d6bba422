/*
 * Keeps the learner's per-item state in a local SQLite file: bookmarked entries with their star
 * and remind flag in one table, and per-category star and score in another. The database is opened
 * once in the constructor and held in db. When opening fails, or after closeDatabase, reads return
 * empty lists, the add methods return -1 and isRemind returns false. Writes replace any row with
 * the same id and type by deleting and then inserting, and setBookmark and setCategoryBookMark
 * copy stored values onto lists loaded elsewhere. Statements other than close run under a lock on
 * the class-wide TAG string, so statements from different instances and threads run one at a time.
 */
package com.mivavo.learningjapan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {

	public static final String TAG = BookMarkDB.class.getName();
	/**
	 * Null when opening failed or after closeDatabase; every method checks it before use.
	 */
	SQLiteDatabase db = null;
	/**
	 * Current database version. Make sure the version number is incremented
	 * whenever the database schema is changed.
	 */
	public static final int DATABASE_VERSION = 3;

	/**
	 * Filename for SQLite file. It usually has .db extension, but it's not
	 * required
	 */
	public static final String DATABASE_NAME = "bookmark.db";

	/** Construct a new BookMarkDB and open the database for writing */
	public BookMarkDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		synchronized (TAG) {
			try {
				// getWritableDatabase may itself run onCreate or onUpgrade; any failure is
				// swallowed and leaves db null.
				db = getWritableDatabase();
			} catch (Exception e) {
			}
			
			// Called again on the open database so the tables exist even when the file already
			// existed; the IF NOT EXISTS statements make repeat calls do nothing.
			onCreate(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Null arrives here from the constructor when opening failed.
		if (db == null) {
			return;
		}
		synchronized (TAG) {
			db.execSQL(STR_CREATE_REMIND_TABLE);
			db.execSQL(STR_CREATE_VIDEO_TABLE);
			db.execSQL(STR_CREATE_CATEGORY_TABLE);
		}

	}

	/**
	 * Drops the bookmark tables and creates them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db == null) {
			return;
		}
		synchronized (TAG) {
			// Every stored bookmark and category score is lost when DATABASE_VERSION changes, and
			// onCreate then recreates empty tables.
			db.execSQL(STR_DROP_REMIND_TABLE);
			db.execSQL(STR_DROP_VIDEO_TABLE);
			db.execSQL(STR_DROP_CATEGORY_TABLE);
		}
		onCreate(db);
	}

	public void closeDatabase() {
		// close database
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
		}
		// The instance is not reopened afterwards, so later calls behave as if opening had failed.
		db = null;
	}

	/**
	 * Returns the new row id from insert, which is -1 if insert fails; returns 0 for a null entry,
	 * or -1 when there is no database.
	 */
	public long addBookmarkEntry(GeneralEntry wordEntry) {
		if (wordEntry == null) {
			return 0L;
		}
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();

		values.put("word_id", wordEntry.getId());
		values.put("name", wordEntry.getTitle());
		values.put("trans", wordEntry.getTranslate());
		values.put("pinyin", wordEntry.getPinyin());
		values.put("mp3", wordEntry.getMp3());
		values.put("star", wordEntry.getStar());
		// The boolean is stored as 1 or 0, which the is_remind=1 filter in getAllRemindEntry
		// relies on.
		values.put("is_remind", wordEntry.isRemind());
		values.put("type", wordEntry.getType());
		synchronized (TAG) {
			// Deleting first keeps one row per word_id and type pair, so saving the same entry
			// again updates it and gives it a new, higher autoincrement id.
			db.delete(REMIND_TABLE, "word_id = " + wordEntry.getId()+" and type = " + wordEntry.getType(), null);
			long added_id = db.insert(REMIND_TABLE, null, values);
			return added_id;
		}
	}

	public long addCategoryBookmark(GeneralEntry entry) {
		if (db == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("category_id", entry.getId());
		values.put("star", entry.getStar());
		// The entry's score is kept in the num_correct column.
		values.put("num_correct", entry.getScore());
		values.put("type", entry.getType());
		synchronized (TAG) {
			// The same delete-then-insert replacement, keyed on category_id and type.
			db.delete(CATEGORY_TABLE, "category_id = " + entry.getId()+" and type = " + entry.getType(), null);
			long added_id = db.insert(CATEGORY_TABLE, null, values);
			return added_id;
		}
	}

	/**
	 * Overlays the stored remind flag and star onto the given entries, matching on both id and
	 * type.
	 */
	public void setBookmark(ArrayList<GeneralEntry> listAllPhrases) {
		if (listAllPhrases == null || listAllPhrases.size() == 0) {
			return;
		}
		ArrayList<GeneralEntry> listRemindExist = getAllBookMarkEntry();
		// change all phrases to notbookmark
		for (GeneralEntry allPhrase : listAllPhrases) {
			// Clearing the flag first makes entries with no stored row, or whose row was
			// unflagged, show as not bookmarked; their star is left as it is.
			allPhrase.setRemind(false);
		}
		// The nested scan costs stored rows times list size; for example 50 stored rows over 1,000
		// entries is 50,000 comparisons.
		for (GeneralEntry remindPhrase : listRemindExist) {
			for (GeneralEntry allPhrase : listAllPhrases) {
				if (allPhrase.getId() == remindPhrase.getId() && allPhrase.getType() == remindPhrase.getType()) {
					allPhrase.setRemind(remindPhrase.isRemind());
					allPhrase.setStar(remindPhrase.getStar());
				}
			}
		}
	}

	public void setCategoryBookMark(ArrayList<GeneralEntry> listAllPhrases) {
		if (listAllPhrases == null || listAllPhrases.size() == 0) {
			return;
		}
		ArrayList<GeneralEntry> listRemindExist = getAllCategoryBookMark();
		// Unlike setBookmark, nothing is reset first, so entries without a stored row keep the
		// star and score they already had.
		for (GeneralEntry remindPhrase : listRemindExist) {
			for (GeneralEntry allPhrase : listAllPhrases) {
				if (allPhrase.getId() == remindPhrase.getId() && allPhrase.getType() == remindPhrase.getType()) {
					allPhrase.setStar(remindPhrase.getStar());
					allPhrase.setScore(remindPhrase.getScore());
				}
			}
		}
	}

	public ArrayList<GeneralEntry> getAllCategoryBookMark() {
		ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
		if (db == null) {
			return entries;
		}
		synchronized (TAG) {
			// Ordered by row id, so the most recently saved category comes last, because saving
			// reinserts the row.
			StringBuilder query = new StringBuilder().append("select * from ")
					.append(CATEGORY_TABLE)
					.append(" order by ").append("id").append(" ASC");

			Cursor cursor = db.rawQuery(query.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						GeneralEntry entry = new GeneralEntry();
						entry.setId(cursor
								.getInt(cursor
										.getColumnIndex("category_id")));
						entry.setStar(cursor.getInt(cursor
								.getColumnIndex("star")));
						entry.setScore(cursor.getInt(cursor
								.getColumnIndex("num_correct")));
						entry.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						entries.add(entry);
					} while (cursor.moveToNext());
				}
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return entries;
		}
	}

	public ArrayList<GeneralEntry> getAllRemindEntry() {
		ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
		if (db == null) {
			return entries;
		}
		synchronized (TAG) {
			// Only rows still flagged 1, lowest star first, and among equal stars the most
			// recently saved first.
			StringBuilder query = new StringBuilder().append("select * from ")
					.append(REMIND_TABLE).append(" where ")
					.append("is_remind").append("=1").append(" order by ")
					.append("star").append(" ASC, ")
					.append("id").append(" DESC");

			Cursor cursor = db.rawQuery(query.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						GeneralEntry entry = new GeneralEntry();
						entry.setId(cursor.getInt(cursor
								.getColumnIndex("word_id")));
						entry.setTitle(cursor.getString(cursor
								.getColumnIndex("name")));
						entry.setTranslate(cursor
								.getString(cursor
										.getColumnIndex("trans")));
						entry.setPinyin(cursor.getString(cursor
								.getColumnIndex("pinyin")));
						entry.setMp3(cursor.getString(cursor
								.getColumnIndex("mp3")));
						entry.setStar(cursor.getInt(cursor
								.getColumnIndex("star")));
						entry.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						// Set directly because the where clause admits only flagged rows.
						entry.setRemind(true);
						entries.add(entry);
					} while (cursor.moveToNext());
				}
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return entries;
		}
	}

	/**
	 * Returns every row, including those unflagged by removeRemindEntry, so setBookmark can still
	 * restore their stars.
	 */
	public ArrayList<GeneralEntry> getAllBookMarkEntry() {
		ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
		if (db == null) {
			return entries;
		}
		synchronized (TAG) {
			StringBuilder query = new StringBuilder().append("select * from ")
					.append(REMIND_TABLE).append(" order by ")
					.append("id").append(" ASC");

			Cursor cursor = db.rawQuery(query.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						GeneralEntry entry = new GeneralEntry();
						entry.setId(cursor.getInt(cursor
								.getColumnIndex("word_id")));
						entry.setTitle(cursor.getString(cursor
								.getColumnIndex("name")));
						entry.setTranslate(cursor
								.getString(cursor
										.getColumnIndex("trans")));
						entry.setPinyin(cursor.getString(cursor
								.getColumnIndex("pinyin")));
						entry.setMp3(cursor.getString(cursor
								.getColumnIndex("mp3")));
						entry.setStar(cursor.getInt(cursor
								.getColumnIndex("star")));
						entry.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						if (cursor.getInt(cursor
								.getColumnIndex("is_remind")) == 1) {
							entry.setRemind(true);
						} else {
							entry.setRemind(false);
						}
						entries.add(entry);
					} while (cursor.moveToNext());
				}
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return entries;
		}
	}

	/**
	 * Does not delete the row: it clears the flag on the caller's entry and saves it, keeping the
	 * star, and returns what addBookmarkEntry returns.
	 */
	public long removeRemindEntry(GeneralEntry wordEntry) {
		if (wordEntry == null) {
			return 0L;
		}
		wordEntry.setRemind(false);
		return addBookmarkEntry(wordEntry);
	}

	/**
	 * True when any row has this word_id, whatever its type or is_remind value; false when there
	 * is no database or the query throws.
	 */
	public boolean isRemind(int wordId) {
		if (db == null) {
			return false;
		}

		boolean isRemind = false;
		Cursor cursor;
		synchronized (TAG) {
			try {
				StringBuilder query = new StringBuilder().append("select 1")
						.append(" from ").append(REMIND_TABLE)
						.append(" where ").append("word_id")
						.append("=%d");

				cursor = db.rawQuery(String.format(query.toString(), wordId),
						null);

				if (cursor != null) {
					isRemind = cursor.moveToFirst();
					cursor.close();
				}

			} catch (Exception e) {
			}
		}
		return isRemind;
	}

	public int getCurrentVertion() {
		return DATABASE_VERSION;
	}
}
