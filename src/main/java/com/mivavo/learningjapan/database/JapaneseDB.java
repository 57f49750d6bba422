/*
 * Reads lesson content from one of two SQLite files in a data folder on app storage and turns each
 * row into a list of GeneralEntry objects. The constructor resolves the file path once from the
 * type. Every public query then opens its own connection through getWritableDatabase, runs one
 * SELECT, maps the rows, and closes the cursor and connection before returning. Queries hold a
 * lock on the file-name string from getDatabaseName, and many text columns pass through
 * Util.decryption with the row id. A missing file, a failed open or a failed query yields an empty
 * list rather than an exception.
 */
package com.mivavo.learningjapan.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class JapaneseDB {
	protected SQLiteDatabase sqlLiteDB = null;
	/**
	 * Null when no storage folder qualifies, the file is absent, or the type is unknown; every
	 * query then returns an empty list.
	 */
	protected String filePath;
	protected Context context;
	/**
	 * Only used by getDatabaseName to pick the lock string; the path itself is fixed in the
	 * constructor.
	 */
	private int typeDb = 0; // 0 = main database, 2 = vocabulary database

	/**
	 * The path is resolved once here, so if the file appears later this instance keeps a null path
	 * and keeps returning empty lists.
	 */
	public JapaneseDB (Context paramContext, int type) {
		filePath = getDatabasePath(paramContext, type);
		context = paramContext;
		typeDb = type;
	}

	private String getDatabasePath (Context context, int dbType) {
		String databasePath;
		// Picks a storage folder with at least 5 * 1024 * 1024 = 5,242,880 bytes free; null means
		// no folder qualified.
		File dir = UtilStorage.getStorageDirByMinFreeSpace(context, "awabe.learningjapanese",
				5 * 1024 * 1024, true);
		if (dir == null) {
			return null;
		}

		// A path is returned only if the file already exists, so callers never create an empty
		// database by opening a missing file.
		switch (dbType){
			case Def.TYPE_SDCARD_DB:
				File dbFile = new File(dir, "data" + File.separator + "japanese_v11.db");
				if (!dbFile.exists()) {
					return null;
				}
				databasePath = dbFile.getAbsolutePath();
				break;

			case Def.TYPE_SDCARD_DB_VOCAB:
				File vocabFile = new File(dir, "data" + File.separator + "japanese_vocabulary.db");
				if (!vocabFile.exists()) {
					return null;
				}
				databasePath = vocabFile.getAbsolutePath();
				break;

			// Unknown types leave the path null, which turns every query on this instance into an
			// empty result.
			default:
				databasePath = null;
				break;
		}

		return databasePath;
	}

	/**
	 * Any type other than TYPE_SDCARD_DB maps to the vocabulary name, and so to the vocabulary
	 * lock.
	 */
	private String getDatabaseName() {
		if (typeDb == Def.TYPE_SDCARD_DB) {
			return "japanese_v11.db";
		} else {
			return "japanese_vocabulary.db";
		}
	}

	/**
	 * Opens a new connection on each call without a read-only flag, and the caller must close it.
	 * Returns null if the path is null, the file is gone, the existence check throws, or the open
	 * throws.
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (filePath == null) {
			return null;
		}
		File dbFile = new File(filePath);
		try {
			if (!dbFile.exists()) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		SQLiteDatabase db = null;
		// String literals are interned, so all instances of the same type lock the same object and
		// serialize their opens and queries.
		synchronized (this.getDatabaseName()) {
			try {
				db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (Exception e) {
				Log.d("Dev", e.getMessage());
			}
		}

		return db;
	}

	public ArrayList<GeneralEntry> getListCategory() {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		if (localSQLiteDatabase == null) {
			return listData;
		}
		// Categories come back in _id order, which callers see as list order.
		String str = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");
		synchronized (this.getDatabaseName()) {
			Cursor cursor = null;
			try {
				cursor = localSQLiteDatabase.rawQuery(str, null);
			} catch (Exception e) {
			}
			if (cursor != null) {
				while (cursor.moveToNext()) {
					GeneralEntry cat = new GeneralEntry();
					cat.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					// Icon and image come from the same thumbnail column, e.g. thumbnail "food"
					// gives icon "ic_food.png" and image "food".
					cat.setIcon("ic_" + cursor.getString(cursor.getColumnIndex("thumbnail")) + ".png");
					cat.setImage(cursor.getString(cursor.getColumnIndex("thumbnail")));
					cat.setTitle(cursor.getString(cursor.getColumnIndex("japanese")));

					// The translation column is named by the device language code; if reading that
					// column throws, the en column is used instead.
					try {
						cat.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
					} catch (Exception e) {
						cat.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
					}
					listData.add(cat);
				}
			}
			// Closing the cursor before the connection, and both inside the lock, keeps one
			// query's connection from outliving its lock.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			// Each call owns the connection it opened, so it must close it here; nothing is cached
			// between calls.
			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	public ArrayList<GeneralEntry> getListPharse(int catid) {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		if (localSQLiteDatabase == null) {
			return listData;
		}
		// Locale.ENGLISH keeps %d as ASCII digits, e.g. catid 3 gives "WHERE category_id = 3".
		String str = String.format(Locale.ENGLISH, "SELECT * FROM phrase WHERE category_id = %d order by _id asc", catid);
		synchronized (this.getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(str, null);
			} catch (Exception e) {
			}
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry phare = new GeneralEntry();
					phare.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					// The id is set first because title, pinyin and voice are each decrypted with
					// the row id as the second argument.
					phare.setTitle(Util.decryption(localCursor.getString(localCursor.getColumnIndex("japanese")),phare.getId()));
					String pinyin = localCursor.getString(localCursor.getColumnIndex("pinyin"));
					phare.setPinyin(Util.decryption(pinyin, phare.getId()));
					phare.setMp3(Util.decryption(localCursor.getString(localCursor.getColumnIndex("voice")),phare.getId()));

					try {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
					} catch (Exception e) {
						// showTranslate is set only on this English fallback path; it stays at its
						// default when the language column reads fine.
						phare.setShowTranslate(true);
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex("en")));
					}
					listData.add(phare);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	/**
	 * Same mapping as getListPharse but across every category, plus the raw vnRaw column stored
	 * through setVi_.
	 */
	public ArrayList<GeneralEntry> getAllListPharse() {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		if (localSQLiteDatabase == null) {
			return listData;
		}
		String str = String.format(Locale.ENGLISH, "SELECT * FROM phrase order by _id asc");

		synchronized (this.getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(str, null);
			} catch (Exception e) {
			}

			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry phare = new GeneralEntry();
					phare.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					phare.setTitle(Util.decryption(localCursor.getString(localCursor.getColumnIndex("japanese")),phare.getId()));
					String pinyin = localCursor.getString(localCursor.getColumnIndex("pinyin"));
					phare.setPinyin(Util.decryption(pinyin, phare.getId()));
					// vnRaw is stored as read, without decryption.
					phare.setVi_(localCursor.getString(localCursor.getColumnIndex("vnRaw")));
					phare.setMp3(Util.decryption(localCursor.getString(localCursor.getColumnIndex("voice")),phare.getId()));

					try {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
					} catch (Exception e) {
						phare.setShowTranslate(true);
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex("en")));
					}
					listData.add(phare);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	public ArrayList<GeneralEntry> getListRead() {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		if (localSQLiteDatabase == null) {
			return listData;
		}
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM lesson order by _id asc");
		synchronized (this.getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(sql, null);
			} catch (Exception e) {
			}
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry phare = new GeneralEntry();
					phare.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					phare.setTitle(localCursor.getString(localCursor.getColumnIndex("title")));
					phare.setTranscript(Util.decryption(localCursor.getString(localCursor.getColumnIndex("transcript")),phare.getId()));

					try {
						// Uses getLangCodeForDb rather than getLanguageCode, which the category
						// and phrase queries use, to name the translation column.
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
					} catch (Exception e) {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex("en")));
					}
					listData.add(phare);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	public ArrayList<GeneralEntry> getListIdiom() {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		if (localSQLiteDatabase == null) {
			return listData;
		}
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM idiom order by _id asc");
		synchronized (this.getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(sql, null);
			} catch (Exception e) {
			}
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry phare = new GeneralEntry();
					phare.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					phare.setTitle(localCursor.getString(localCursor.getColumnIndex("title")));

					// The transcript column depends on language: transcriptvi for Vietnamese,
					// transcript otherwise; both are decrypted with the row id.
					if (!UtilLanguage.isVietnamese(context)) {
						phare.setTranscript(Util.decryption(localCursor.getString(localCursor.getColumnIndex("transcript")),phare.getId()));
					} else {
						phare.setTranscript(Util.decryption(localCursor.getString(localCursor.getColumnIndex("transcriptvi")),phare.getId()));
					}

					try {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
					} catch (Exception e) {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex("en")));
					}
					listData.add(phare);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	public ArrayList<GeneralEntry> getListConversation() {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();

		if (localSQLiteDatabase == null) {
			return listData;
		}
		String str = String.format(Locale.ENGLISH, "SELECT * FROM topic order by _id asc");
		synchronized (getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(str, null);
			} catch (Exception e) {
			}
			// get results
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry phare = new GeneralEntry();
					phare.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					// The topic title is decrypted with the row id, while the icon column is
					// stored as read.
					phare.setTitle(Util.decryption(localCursor.getString(localCursor.getColumnIndex("topic")),phare.getId()));
					phare.setImage(localCursor.getString(localCursor.getColumnIndex("icon")));

					// For Vietnamese only, the vi column is appended to whatever transcript the
					// new entry already holds.
					if (UtilLanguage.isVietnamese(context)) {
						phare.setTranscript(phare.getTranscript() + localCursor.getString(localCursor.getColumnIndex("vi")));
					}

					try {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
					} catch (Exception e) {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex("en")));
					}
					// Each topic's audio address is a fixed remote prefix plus the id and ".zip",
					// e.g. id 7 ends in "/7.zip".
					String mp3 = "http://203.0.113.10/learningjapanesedjfhuaakruvjgk/conversation/audio/" + phare.getId() + ".zip";
					phare.setUrlAudio(mp3);
					listData.add(phare);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	public ArrayList<GeneralEntry> getListConversationPhare(int topic) {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();

		if (localSQLiteDatabase == null) {
			return listData;
		}
		// Returns the lines of one conversation topic in _id order, keeping id_topic and person on
		// each entry.
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM conversation WHERE id_topic = %d order by _id asc", topic);
		synchronized (getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(sql, null);
			} catch (Exception e) {
			}

			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry phare = new GeneralEntry();
					phare.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					phare.setIdTopic(localCursor.getInt(localCursor.getColumnIndex("id_topic")));
					phare.setPerson(localCursor.getString(localCursor.getColumnIndex("person")));
					phare.setTitle(Util.decryption(localCursor.getString(localCursor.getColumnIndex("title")),phare.getId()));
					String pinyin = localCursor.getString(localCursor.getColumnIndex("pinyin"));
					phare.setPinyin(Util.decryption(pinyin, phare.getId()));
					// set translation by selected language

					try {
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))));
					} catch (Exception e) {
						phare.setShowTranslate(true);
						phare.setTranslate(localCursor.getString(localCursor.getColumnIndex("en")));
					}

					// Audio is a bare file name built from the id, e.g. id 42 gives "42.mp3", not
					// a path or address.
					phare.setMp3(phare.getId() + ".mp3");
					listData.add(phare);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}

	public ArrayList<GeneralEntry> getListCategoryVocab() {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();

		if (localSQLiteDatabase == null) {
			return listData;
		}
		// Topics are ordered by goal rather than _id, so list order follows that column.
		String str = String.format(Locale.ENGLISH, "SELECT * FROM topic order by goal asc");
		synchronized (getDatabaseName()) {
			Cursor localCursor = null;

			try {
				localCursor = localSQLiteDatabase.rawQuery(str, null);
			} catch (Exception e) {
			}
			// get results
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry cat = new GeneralEntry();
					cat.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					cat.setTitle(Util.decryption(localCursor.getString(localCursor.getColumnIndex("japanese")),cat.getId()));
					// The en column is decrypted and trimmed to form the image name; the same
					// column also serves as the fallback translation below.
					String key = localCursor.getString(localCursor.getColumnIndex("en"));
					cat.setImage(Util.decryption(key, cat.getId()).trim());
					// Type 1 is set on every vocabulary category entry, and getVocabsOfCate sets
					// it on every word too.
					cat.setType(1);
					try {
						// Unlike the main-database queries, the translation here is decrypted with
						// the row id, on both the language path and the en fallback.
						cat.setTranslate(Util.decryption(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))),cat.getId()));
					} catch (Exception e) {
						cat.setTranslate(Util.decryption(localCursor.getString(localCursor.getColumnIndex("en")),cat.getId()));
					}

					listData.add(cat);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}

		return listData;
	}

	public ArrayList<GeneralEntry> getVocabsOfCate(int catid) {
		ArrayList<GeneralEntry> listData = new ArrayList<>();
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		if (localSQLiteDatabase == null) {
			return listData;
		}
		// Filters vocabulary by its topic column, which matches the _id values from
		// getListCategoryVocab.
		String str = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary WHERE topic = %d order by _id asc", catid);
		synchronized (getDatabaseName()) {
			Cursor localCursor = null;
			try {
				localCursor = localSQLiteDatabase.rawQuery(str, null);
			} catch (Exception e) {
			}
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					GeneralEntry vocab = new GeneralEntry();
					vocab.setId(localCursor.getInt(localCursor.getColumnIndex("_id")));
					vocab.setTitle(Util.decryption(localCursor.getString(localCursor.getColumnIndex("japanese")),vocab.getId()));
					// Pinyin is stored as read here, unlike the phrase and conversation queries,
					// which decrypt it.
					vocab.setPinyin(localCursor.getString(localCursor.getColumnIndex("pinyin")));
					// As in conversations, audio is the id plus ".mp3", e.g. id 12 gives "12.mp3".
					vocab.setMp3(vocab.getId() + ".mp3");
					vocab.setType(1);
					try {
						vocab.setTranslate(Util.decryption(localCursor.getString(localCursor.getColumnIndex(UtilLanguage.getLangCodeForDb(context))),vocab.getId()));
					} catch (Exception e) {
						vocab.setTranslate(Util.decryption(localCursor.getString(localCursor.getColumnIndex("en")),vocab.getId()));
					}
					listData.add(vocab);
				}
			}
			if (localCursor != null) {
				try {
					localCursor.close();
				} catch (Exception e) {
				}
			}

			try {
				localSQLiteDatabase.close();
			} catch (Exception e) {
			}
		}
		return listData;
	}
}
