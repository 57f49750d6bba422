/*
 * Holds the app's shared constants: storage folder and file names, download locations, result
 * codes, intent extra keys, scoring and timing values, message ids for background requests, and
 * type codes for tests and screens. Several groups reuse the same numbers; 0, for instance, is
 * TYPE_BUY_FULL, TYPE_SDCARD_DB and MESS_ID_CHECK_DB_ON_START_UP. A value therefore means
 * something only within its own group.
 */
package com.mivavo.learningjapan.common;

public class Def {

    /**
     * Util.touchTranslate passes this to Util.translate as the language to translate from.
     */
    public static final String LANG_CODE_LEARNING = "ja";
    public static final String SDCARD_FOLDER = "awabe.learningjapanese";
    public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
    public static final String SDCARD_MP3_FOLDER = "mp3";
    public static final String SDCARD_MP3_VOCAB_FOLDER = "mp3/vocab";
    public static final String SDCARD_DB_OLD = "japanese_v10.db";
    public static final String SDCARD_DB_NEW = "japanese_v11.db";
    public static final String SDCARD_DB_VOCAB = "japanese_vocabulary.db";
    public static final int MAX_TYPE = 11;
    public static final String SDCARD_DATA_FOLDER = "data";
    public static final String TYPE_MP3_NAME = ".m4a";
    public static final String TYPE_MP3_NAME_CONVERSATION = ".mp3";
    public static final String AUDIO_ZIP_FILENAME = "audio.zip";
    public static final String URL_DATA_VOCABULARY = "https://www.dropbox.com/s/example/japanese_vocabulary.db?dl=1";
    public static final String URL_IMAGE_CATEGORY = "http://203.0.113.10/learningjapanese/image/category/";
    public static final String URL_AUDIO_TOPIC = "http://203.0.113.10/learningjapanese/conversation/audio/";
    /**
     * Result codes are plain values, not a range: success is 200 and the two failures are 1 and
     * 300, so only an exact match with a constant identifies a result.
     */
    public static final int RST_CODE_OK = 200;
    public static final int RST_CODE_FAIL = 1;
    public static final int RST_CODE_FAIL_SDCARD = 300;
    public static final String EXTRA_LESSON_ENTRY = "EXTRA_LESSON_ENTRY";
    public static final String EXTRA_TYPE_LESSON_LIST = "EXTRA_TYPE_LESSON_LIST";
    /**
     * Util.setAlarmLearnDaily counts its numDay in days, so a value of 1 there repeats every
     * 86,400,000 ms.
     */
    public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;
    public static final long DUR = 300;
    public static final long DUR_MEDIUM = 600;
    public static final int NUM_SCORE_CORRECT = 5;
    public static final int NUM_SCORE_INCORRECT = -3;
    public static final int NUMBER_SCORE_MAX = 300;
    public static final String EXTRA_READ_ENTRY = "EXTRA_READ_ENTRY";
    /**
     * Util.translate sends these three keys to DictionaryActivity, carrying the word, the source
     * language and the target language.
     */
    public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";
    public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
    public static final String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";
    public static final int TYPE_BUY_FULL = 0;
    public static final int TYPE_BUY_VOICE = 1;
    public static final int TYPE_SDCARD_DB = 0;
    public static final int TYPE_SDCARD_DB_VOCAB = 2;

    /**
     * Message ids are distinct within this group but listed out of numeric order, and 1 is
     * unassigned, so check the whole list before adding an id.
     */
    public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
    public static final int MESS_ID_GET_LIST_CATEGORY = 2;
    public static final int MESS_ID_GET_LIST_PHRASE_OF_TOPIC = 3;
    public static final int MESS_ID_GET_ALL_LIST_PHRASE = 4;
    public static final int MESS_ID_GET_LIST_CATEGORY_VOCAB = 9;
    public static final int MESS_ID_GET_LIST_VOCAB_OF_TOPIC = 10;
    public static final int MESS_ID_UNZIP_MP3 = 11;
    public static final int MESS_ID_GET_ALL_LIST_CATEGORY_CONVERSATION = 7;
    public static final int MESS_ID_GET_LIST_CONVERSATION_PHRASE_OF_CATE = 8;
    public static final int MESS_ID_GET_ALL_LIST_IDIOM = 6;
    public static final int MESS_ID_GET_ALL_LIST_READ = 5;

    /**
     * Test types run 0 to 9 in order. The fragment codes (7 and 6) and TYPE_CHANGE_OPEN_WRITING
     * (3) reuse numbers from that range.
     */
    public static final int TYPE_TEST_LISTENING_CHOOSE_KOREAN = 0;
    public static final int TYPE_TEST_LISTENING_CHOOSE_NATIVE = 1;
    public static final int TYPE_TEST_LISTENING_CHOOSE_PRONOUNCE = 2;
    public static final int TYPE_TEST_KOREAN_CHOOSE_NATIVE = 3;
    public static final int TYPE_TEST_KOREAN_CHOOSE_PRONOUNCE = 4;
    public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN = 5;
    public static final int TYPE_TEST_WORD_COMPLETE = 6;
    public static final int TYPE_TEST_WORD_COMPLETE_2 = 7;
    public static final int TYPE_TEST_WORD_COMPLETE_3 = 8;
    public static final int TYPE_TEST_WRITING = 9;
    public static final int TYPE_FRAGMENT_GRAMMAR = 7;
    public static final int TYPE_FRAGMENT_IDIOM = 6;
    public static final int TYPE_CHANGE_OPEN_WRITING = 3;
}
