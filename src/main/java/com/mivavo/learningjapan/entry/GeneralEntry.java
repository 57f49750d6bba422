/*
 * A serializable bean for one learnable item, either a phrase or a vocabulary entry, chosen by the
 * type field. Lists of these are put into intents as extras, which relies on this class being
 * Serializable. Every string field starts as "", so getters return "" unless a setter stores null;
 * setTitle is the only setter that maps null back to "".
 */
package com.mivavo.learningjapan.entry;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mivavo.learningjapan.common.Def;

import java.io.Serializable;

public class GeneralEntry implements Serializable {
    /**
     * Values for the type field. Every new entry starts as CONTENT_TYPE_PHRASE until setType
     * changes it.
     */
    public static final int CONTENT_TYPE_PHRASE = 0;
    public static final int CONTENT_TYPE_VOCAB = 1;

    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 and keeps that value until setId is called.
     */
    int id = -1;
    String person = "";
    String title = "";
    String pinyin = "";
    String mp3 = "";
    String vi = "";
    String translate = "";
    String icon = "";
    String vi_ = "";
    String url = "";
    String image = "";
    String urlAudio = "";
    String transcript = "";
    int id_topic = 0;
    int star = 0;
    int score = 0;
    boolean isRemind = false;
    boolean isShowTranslate = false;
    private int type = CONTENT_TYPE_PHRASE;
    private UnifiedNativeAd unifiedNativeAd;

    public GeneralEntry() {
        super();
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public String getVi_() {
        return vi_;
    }

    public void setVi_(String vi_) {
        this.vi_ = vi_;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getVi() {
        return vi;
    }

    public void setVi(String vi) {
        this.vi = vi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title becomes "", and any other title is trimmed, so "  Hello " is stored as
        // "Hello".
        if (title == null) {
            this.title = "";
        } else {
            this.title = title.trim();
        }
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowTranslate() {
        return isShowTranslate;
    }

    public void setShowTranslate(boolean isShowTranslate) {
        this.isShowTranslate = isShowTranslate;
    }

    public int getScore() {
        // Only this getter hides a negative score by reporting 0; the stored value is kept, and
        // getPercent still reads the raw value.
        if (score < 0)
            return 0;
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPercent() {
        // Integer division rounds down, and the result is capped at 100 but has no lower bound.
        // With a maximum of 10, a score of 7 gives 70, a score of 15 gives 150 and then 100, and a
        // score of -2 gives -20.
        int per = score * 100 / Def.NUMBER_SCORE_MAX;
        return per <= 100 ? per : 100;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the value stored by setImage; the getter and setter have different names.
     */
    public String getImageName() {
        return image;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public void setUrlAudio(String urlAudio) {
        this.urlAudio = urlAudio;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public int getIdTopic() {
        return id_topic;
    }

    public void setIdTopic(int id_topic) {
        this.id_topic = id_topic;
    }
}
