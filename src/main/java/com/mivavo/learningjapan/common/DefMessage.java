/*
 * Intent extra keys shared between screens. Each value equals its constant's name, so sender and
 * receiver match whenever both use the constant.
 */
package com.mivavo.learningjapan.common;

public class DefMessage {

    /**
     * Holds the same string as Def.EXTRA_LESSON_ENTRY, and EXTRA_TYPE_LESSON_LIST matches Def too,
     * so either class's constant reads an extra put with the other's.
     */
    public static final String EXTRA_LESSON_ENTRY = "EXTRA_LESSON_ENTRY";
    public static final String EXTRA_PHRASE_RAN2_ENTRY = "EXTRA_PHRASE_RAN2_ENTRY";
    public static final String EXTRA_PHRASE_RAN3_ENTRY = "EXTRA_PHRASE_RAN3_ENTRY";
    public static final String EXTRA_PHRASE_RAN4_ENTRY = "EXTRA_PHRASE_RAN4_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
    public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
    public static final String EXTRA_GENERAL_ENTRY = "EXTRA_GENERAL_ENTRY";
    public static final String EXTRA_TYPE_LESSON_LIST = "EXTRA_TYPE_LESSON_LIST";
    public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
    public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
    public static final String EXTRA_CONVERSATION_CATEGORY_LEVEL = "EXTRA_CONVERSATION_CATEGORY_LEVEL";
    public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
}
