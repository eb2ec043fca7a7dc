/*
 * Gson-parsed user profile that also serves as the saved signed-in user. AppPreferences stores it
 * as JSON, and AppDataCenter holds it in memory. Fields without setters, such as vip and language,
 * are filled only by parsing.
 */
package com.brarano.app.logic.videogame.model;

import java.io.Serializable;

/**
 * A user's profile, as the server sends it.
 */
public class UserProfile implements Serializable {

    private String uid;
    private String nickName;
    private String avatar;
    private String birthday;
    private String signature;
    /**
     * An int, 0 until parsed or set, while UpdateProfileRequest sends gender as a string.
     */
    private int gender;
    /**
     * Kept on the object like every other field, so AppPreferences.saveUser writes it into the
     * saved JSON too.
     */
    private String token;
    private String secret;
    private int score;
    private int rank;
    /**
     * Gson matches by field name, so this is filled from a socoNumber key, never from the socoNum
     * key of SocoNumResponse.
     */
    private String socoNumber;
    private int chargeStatus;
    private boolean recharged;
    private boolean vip;
    private String language;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSocoNumber() {
        return socoNumber;
    }

    public void setSocoNumber(String socoNumber) {
        this.socoNumber = socoNumber;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public boolean isRecharged() {
        return recharged;
    }

    public boolean isVip() {
        return vip;
    }

    public String getLanguage() {
        return language;
    }
}
