/*
 * Keeps the user's profile as rows of the profile table through ORMLite, keyed by an id the caller
 * supplies instead of one the database generates. Static helpers read all profiles or one by id,
 * and instance methods create, update or delete the row for this object. String setters map text
 * values onto the Gender enum and the subscription flag, and Gender adds a Persian label for
 * display.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = UserProfile.TABLE_NAME)
public class UserProfile {
    public static final String TABLE_NAME = "tbl_user_profile";
    public static final String COL_Id = "_id";
    public static final String COL_IMAGE_Id = "image_id";
    public static final String COL_IMAGE_URL = "image_url";
    public static final String COL_NAME = "name";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_GENDER = "gender";
    public static final String COL_EMAIL = "email";
    public static final String COL_EMAIL_SUBSCRIBE = "email_subscribe";
    public static final String COL_MOBILE = "mobile";


    /**
     * Not generated: set the id before create, since the insert uses it as the primary key;
     * inserting an id that already exists fails, and RuntimeExceptionDao rethrows that as a
     * RuntimeException.
     */
    @DatabaseField(columnName = COL_Id, id = true, canBeNull = false)
    Long id;
    @DatabaseField(columnName = COL_IMAGE_Id, canBeNull = true)
    Long imageId;
    @DatabaseField(columnName = COL_NAME, canBeNull = true)
    String name;
    @DatabaseField(columnName = COL_LAST_NAME, canBeNull = true)
    String lastName;
    /**
     * New profiles default to male; ORMLite stores the enum by its constant name.
     */
    @DatabaseField(columnName = COL_GENDER, canBeNull = true)
    Gender gender = Gender.male;
    /**
     * Email and mobile start as empty strings, so a profile saved without them holds empty values,
     * not null.
     */
    @DatabaseField(columnName = COL_EMAIL, canBeNull = true)
    String email = "";
    @DatabaseField(columnName = COL_EMAIL_SUBSCRIBE, canBeNull = true)
    boolean emailSubscribe;
    @DatabaseField(columnName = COL_MOBILE, canBeNull = true)
    String mobile = "";
    @DatabaseField(columnName = COL_IMAGE_URL, canBeNull = true)
    String imageUrl;

    public static RuntimeExceptionDao<UserProfile, Long> getDao(Context context) {
        return Static.getHelper(context).getuserProfileDao();
    }

    public static RuntimeExceptionDao<UserProfile, Long> getDao() {
        return Static.getHelper().getuserProfileDao();
    }

    //All profiles
    public static List<UserProfile> all() {
        return getDao().queryForAll();
    }

    //get by id
    public static UserProfile get(Long Id) {
        // queryForId returns null when no row has this id.
        return getDao().queryForId(Id);
    }

    //create
    public UserProfile create() {
        // Inserts this object as a new row and returns it for chaining; the id must already be
        // set.
        getDao().create(this);
        return this;
    }

    //update
    public void update() {
        // Updates the row whose primary key equals this object's id.
        getDao().update(this);
    }

    //delete
    public void delete() {
        getDao().delete(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Accepts only the exact lowercase "male" or "female"; null, "Male" or any other text leaves
     * the current gender unchanged.
     */
    public void setGender(String gender) {
        if (gender != null)
            switch (gender) {
                case "male":
                    this.gender = Gender.male;
                    break;
                case "female":
                    this.gender = Gender.female;
                    break;
            }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailSubscribe() {
        return emailSubscribe;
    }

    public void setEmailSubscribe(boolean emailSubscribe) {
        this.emailSubscribe = emailSubscribe;
    }

    /**
     * Maps "1" to true and "0" to false; null or other text such as "true" leaves the flag
     * unchanged.
     */
    public void setEmailSubscribe(String emailSubscribe) {
        if (emailSubscribe != null)
            switch (emailSubscribe) {
                case "1":
                    this.emailSubscribe = true;
                    break;
                case "0":
                    this.emailSubscribe = false;
                    break;
            }
    }

    /*
  * user Gender
  * */
    public enum Gender {
        male, female;

        /**
         * Returns the constant's name, so male gives "male", the same text setGender(String)
         * accepts.
         */
        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Returns a fixed Persian label for each constant; the empty-string default covers no
         * case, since the enum has only these two constants.
         */
        public String toPersian() {
            switch (this) {
                case male:
                    return "مرد";
                case female:
                    return "زن";
                default:
                    return "";
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    /**
     * @use clear all profiles
     */
    public static void clearAll() {
        // Loads every profile and deletes each one through its own delete call; an empty table
        // does nothing.
        for (UserProfile i : all()) {
            i.delete();
        }
    }
}
