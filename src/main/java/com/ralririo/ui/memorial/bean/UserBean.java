/*
 * Text holder for the user's profile, filled from JSON keys that match its field names, with
 * accessors for reading and editing. Birth year, month and day are separate strings, so any date
 * arithmetic on them needs parsing first.
 */
package com.ralririo.ui.memorial.bean;

/**
 * The signed-in user's own profile as the friend list reply gives it (data.user), kept as text.
 */
public class UserBean {
    private String name;
    private String mobile_phone;
    private String birth_day;
    private String birth_month;
    private String birth_year;
    /**
     * mobile_phone and birthday_type have setters but no getters, and gender is a public field
     * with neither.
     */
    private String birthday_type;
    private String photo_path;
    public String gender;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getBirth_day() {
        return birth_day;
    }

    public void setBirth_day(String birth_day) {
        this.birth_day = birth_day;
    }

    public String getBirth_month() {
        return birth_month;
    }

    public void setBirth_month(String birth_month) {
        this.birth_month = birth_month;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public void setBirthday_type(String birthday_type) {
        this.birthday_type = birthday_type;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }
}
