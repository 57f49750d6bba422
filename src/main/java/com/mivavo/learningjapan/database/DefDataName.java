package com.mivavo.learningjapan.database;

/**
 * Holds the table names and the CREATE and DROP statements that BookMarkDB inherits by
 * implementing this interface; its onCreate runs the creates and its onUpgrade runs the drops.
 */
public interface DefDataName {

	public final static String REMIND_TABLE = "remind_tbl_v1";
	public final static String VIDEO_TABLE = "video_tbl_v3";
	public final static String CATEGORY_TABLE = "category_tbl_v0";

	/**
	 * word_id and type together identify a saved entry, id is the autoincrement row id used for
	 * ordering, and is_remind holds 1 or 0.
	 */
	public final static String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ REMIND_TABLE
			+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, " + "word_id"
			+ " INTEGER, name TEXT, trans TEXT, " + "pinyin"
			+ " TEXT, star INTEGER, is_remind INTEGER, is_record INTEGER, type INTEGER, mp3 TEXT );";

	public final static String STR_CREATE_VIDEO_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_TABLE
			+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "fav_title" + " TEXT, fav_videoId TEXT);";

	/**
	 * category_id together with type identifies a row, and num_correct stores the entry's score.
	 */
	public final static String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ CATEGORY_TABLE
			+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "category_id"
			+ " INTEGER, name TEXT, trans TEXT, "
			+ "star INTEGER, percent INTEGER, num_correct INTEGER, type INTEGER);";

	public final static String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS "
			+ REMIND_TABLE;
	public final static String STR_DROP_VIDEO_TABLE = "DROP TABLE IF EXISTS "
			+ VIDEO_TABLE;

	public final static String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS "
			+ CATEGORY_TABLE;
}
