/*
 * Static helpers shared by the app's screens. The main path turns a tap on a TextView into text to
 * translate. touchTranslate maps the tap to a character offset, and getWordOrSentence trims the
 * text and hands it to getWordSentence or getWordSingle. Those scan outward for bounds using the
 * endSentenceChar or specialChar sets, and translate then opens the dictionary screen when online.
 * The rest covers random numbers and indexes, file copying, time formatting, resource lookup,
 * screen width, repeating alarms and a character-shift transform.
 */
package com.mivavo.learningjapan.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.receiver.AlarmLearnDailyReceiver;
import com.mivavo.learningjapan.receiver.AlarmReceiver;
import com.mivavo.learningjapan.translate.DictionaryActivity;

import mivavo.lib.common.UtilDialog;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

    /**
     * Separators for getWordSingle; digits are included, so they split words as spaces do.
     */
    public static char[] specialChar = {' ', '\t', '\n', '`', '+', '\\', '[', ']', ';', ',', '"', '?', '?', '?', '?', '.', '/', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '_', '+', '|', '{', '}', ':', 39, '<', '>', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public static char[] endSentenceChar = {'\t', '\n', ';', '.', '!', '?'};

    /**
     * Shifts each char down by 49 + k % 10 and turns a result of 64 into 32; null or empty input
     * gives an empty string. For k = 13 the shift is 52, so code 100 becomes 48. A negative k
     * keeps its sign under %, so k = -3 shifts by 46.
     */
    public static String decryption(String c, int k) {
        String res = "";
        if (c != null && !c.equals("")) {
            char[] charList = c.toCharArray();
            int number = 48 + 1 + k % 10;
            for (char ig : charList) {
                int p = ig - number;
                if (p == 64)
                    p = 32;
                String temp = Character.toString((char) p);
                res += temp;
            }
        }
        return res;
    }

    /**
     * Creates newLocation if absent and overwrites it from the start, since append is false. A
     * null argument or a missing source throws IOException before anything opens, and any read or
     * write failure is rethrown as a new IOException naming both paths.
     */
    public static void copyFile(File oldLocation, File newLocation) throws IOException {
        if (newLocation != null && oldLocation != null) {
            if (oldLocation.exists()) {
                if (!newLocation.exists()) {
                    newLocation.createNewFile();
                }
                // Both streams are closed whatever happens, and a failure to write out the last bytes
                // on close fails the copy.
                try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldLocation));
                     BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newLocation, false))) {
                    byte[] buff = new byte[mivavo.lib.common.Def.DEFAULT_BUFFER_SIZE];
                    int numChars;
                    while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
                        writer.write(buff, 0, numChars);
                    }
                } catch (IOException ex) {
                    throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
                }

            } else {
                throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
            }
        } else {
            throw new IOException("Old location does not exist when transferring " + oldLocation + " to " + newLocation);
        }
    }

    /**
     * Minutes never wrap into hours: 125 gives "02:05" and 3600 gives "60:00".
     */
    public static String toMinuteString(int sec) {
        String minutes = String.format("%02d", sec / 60);
        String seconds = String.format("%02d", sec % 60);
        return minutes + ":" + seconds;
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable with that name exists in this package.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Cancels the earlier alarm for this receiver, then repeats every numDay days, first firing
     * one full period from now. numDay * 86,400 is computed in int before 1000L widens it.
     * Exceptions are swallowed, so a failure after the cancel leaves no alarm.
     */
    public static void setAlarmLearnDaily(Context context, int numDay) {
        try {
            Intent alarmIntent = new Intent(context, AlarmLearnDailyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
            long firstTime = System.currentTimeMillis();
            long du = numDay * 24 * 60 * 60 * 1000L; // numDay days
            manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + du, du, pendingIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * Uses the same cancel-then-repeat scheme, with the stored interval in 15-minute units, so 2
     * gives 1,800,000 ms. The receiver class differs from the daily alarm's, so cancelling one
     * leaves the other in place.
     */
    public static void setAlarmLearnWordFav(Context context) {
        try {
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
            long firstTime = System.currentTimeMillis();
            int intervalTime = ReferenceControl.getIntervalHaftHourReminder(context);
            long du = intervalTime * 15 * 60 * 1000L; // 15 minutes per interval unit
            manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + du, du, pendingIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns from to to, both inclusive: the product is truncated, so random(0, 9) yields 0 to 9,
     * and the clamps keep the result in range. Beforehand it discards between 0 and 99 draws, the
     * count taken from the current millisecond.
     */
    public static int random(int from, int to) {
        for (int i = 0; i < (System.currentTimeMillis() % 100); i++) {
            Math.random();
        }
        int point = (int) (Math.random() * ((to - from) + 1) + from);
        if (point > to) {
            point = to;
        }
        if (point < from) {
            point = from;
        }
        return point;
    }

    /**
     * Draws until the value differs from index. The range must hold another value, or the loop
     * never ends, as with from = to = index.
     */
    public static int getRandomIndex(int index, int from, int to) {
        while (true) {
            int point = random(from, to);
            if (point != index)
                return point;
        }
    }

    /**
     * Like the three-argument form, but the result also differs from index2.
     */
    public static int getRandomIndex(int index, int index2, int from, int to) {
        while (true) {
            int point = random(from, to);
            if (point != index && point != index2)
                return point;
        }
    }

    /**
     * Replaces the view's touch listener. On finger up, the sentence under the touch is taken from
     * content, every "? " is removed, and a non-empty result is translated. Returning true
     * consumes every event, so the view's own click and selection handling never runs.
     */
    public static void touchTranslate(final Activity activity, final TextView tv, final String content) {
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int idx = tv.getOffsetForPosition(event.getX(), event.getY());
                    String word = Util.getWordOrSentence(content, idx, false);
                    String word2 = word.replace("? ", "");
                    if (word2.length() >= 1) {
                        Util.translate(activity, word2, Def.LANG_CODE_LEARNING);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Trimming happens before the index is applied, so the index counts from the first non-blank
     * char.
     */
    public static String getWordOrSentence(String content, int index, boolean isWord) {
        if (content == null) {
            return "";
        }
        String textContent = content.trim();
        String word;
        if (isWord) {
            word = Util.getWordSingle(textContent, index);
        } else {
            word = Util.getWordSentence(textContent, index);
        }
        return word;

    }

    /**
     * Returns the run of non-separator chars around index. For "ab cd" at index 4, the forward
     * scan stops at the last char (4) and the backward scan finds the space at 2, so the start is
     * 3. The end then widens to 5, giving "cd". An index on a separator, such as 2 here, gives "".
     */
    public static String getWordSingle(String content, int index) {
        int indexEnd = 0, indexStart = 0;

        //find previous and next index
        int offset = index;
        if (offset >= content.length()) {
            offset = content.length() - 1;
        }
        // empty content has no char to start from
        if (offset < 0)
            return "";
        // find next index
        for (int i = offset; i < content.length(); i++) {
            if (Util.isSpecialChar(content.charAt(i)) || i == (content.length() - 1)) {
                indexEnd = i;
                break;
            }
        }

        // find previous index
        for (int i = offset; i >= 0; i--) {
            if (Util.isSpecialChar(content.charAt(i)) || i == 0) {
                // Starts after the separator that was found, even one at position 0. When position
                // 0 is no separator, or the separator is the char under the index, the start stays
                // on it.
                if (Util.isSpecialChar(content.charAt(i)) && i < indexEnd) {
                    indexStart = i + 1;
                } else {
                    indexStart = i;
                }
                break;
            }
        }

        if (indexEnd < indexStart)
            return "";

        // substring's end is exclusive, so a word that ends on the text's last char needs the end
        // moved one past it to keep that char.
        if (((content.length() - 1) == indexEnd) && !Util.isSpecialChar(content.charAt(indexEnd))) {
            indexEnd = content.length();
        }

        String word = content.substring(indexStart, indexEnd);

        return word.trim();
    }

    /**
     * Returns the sentence around index, closing mark included. For "Hi. Yo!" at index 5, the
     * forward scan stops at '!' (6) and the backward scan finds '.' at 2, so the start is 3.
     * substring(3, 7), trimmed, gives "Yo!".
     */
    public static String getWordSentence(String content, int index) {
        String word = "";
        int indexEnd = 0, indexStart = 0;

        //find previous and next index
        int offset = index;
        if (offset >= content.length()) {
            offset = content.length() - 1;
        }
        // empty content has no char to start from
        if (offset < 0)
            return "";
        // find next index
        for (int i = offset; i < content.length(); i++) {
            if (Util.isEndSentence(content.charAt(i)) || i == (content.length() - 1)) {
                indexEnd = i;
                break;
            }
        }

        // find previous index
        for (int i = offset; i >= 0; i--) {
            if (Util.isEndSentence(content.charAt(i)) || i == 0) {
                // A mark at position 0 stays in the result. An index on a mark makes start equal
                // end, so index 6 in the example above returns just "!".
                if (i > 0 && i < indexEnd) {
                    indexStart = i + 1;
                } else {
                    indexStart = i;
                }
                break;
            }
        }

        if (indexEnd >= indexStart)
            word = content.substring(indexStart, indexEnd + 1);

        return word.trim();
    }

    public static boolean isSpecialChar(char c) {
        for (char s : Util.specialChar) {
            if (c == s)
                return true;
        }
        return false;
    }

    public static boolean isEndSentence(char c) {
        for (char s : Util.endSentenceChar) {
            if (c == s)
                return true;
        }
        return false;
    }

    /**
     * ("a", "b") gives "a|b"; a null part appears as "null".
     */
    public static String getPrimaryKey(String key, String key2) {
        return key + "|" + key2;
    }

    /**
     * width is a fraction of the screen's pixel width, truncated: 1080 px at 0.5 gives 540.
     */
    public static int getSreenWidth(Context context, double width) {
        int maxScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (maxScreenWidth * width);
    }


    /**
     * Offline, only a message appears. Otherwise the target language is the app's current language
     * code from UtilLanguage.
     */
    public static void translate(final Activity activity, String word, String fromLang) {
        if (!UtilFunction.isOnline(activity)) {
            UtilDialog.showMessage(activity, activity.getString(R.string.no_internet_connect_translate));
            return;
        }

        Intent myIntent = new Intent(activity, DictionaryActivity.class);
        myIntent.putExtra(Def.EXTRA_WORD_TRANSLATE, word);
        myIntent.putExtra(Def.EXTRA_FROM_TRANSLATE, fromLang);
        myIntent.putExtra(Def.EXTRA_TO_TRANSLATE, UtilLanguage.getLanguageCode(activity));
        activity.startActivity(myIntent);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }

    public static void translate(final Activity activity, String word, String fromLang, String toLang) {
        if (!UtilFunction.isOnline(activity)) {
            UtilDialog.showMessage(activity, activity.getString(R.string.no_internet_connect_translate));
            return;
        }

        Intent myIntent = new Intent(activity, DictionaryActivity.class);
        myIntent.putExtra(Def.EXTRA_WORD_TRANSLATE, word);
        myIntent.putExtra(Def.EXTRA_FROM_TRANSLATE, fromLang);
        myIntent.putExtra(Def.EXTRA_TO_TRANSLATE, toLang);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
    }
}
