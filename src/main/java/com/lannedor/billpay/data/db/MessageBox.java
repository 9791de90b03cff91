/*
 * Maps a stored message of table tbl_message_box through ORMLite and offers static helpers that
 * fetch, insert, upsert and delete messages by id. The id is supplied by the caller rather than
 * generated, so createIfNotExists and createOrUpdate first call get(id), then either return or
 * refresh the stored row or insert a new one through create. Messages order by createdDate through
 * compareTo, and getUnreadMessages filters on the status column.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = MessageBox.TABLE_NAME)
public class MessageBox implements Comparable<MessageBox> {
    public static final String TABLE_NAME = "tbl_message_box";
    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE = "message";
    public static final String COL_STATUS = "status";
    public static final String COL_CREATED_DATE = "createdDate";
    public static final String COL_URL = "url";
    public static final String COL_IMAGE_URL = "image_url";
    public static final String COL_TYPE = "type";
    public static final String COL_IS_WEB_VIEW = "is_web_view";

    /**
     * Caller-assigned primary key, not generated: create writes whatever id it is given, and a
     * second create with the same id conflicts with the existing row.
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false)
    public Long id = (long) -1;

    @DatabaseField(canBeNull = true, columnName = COL_TITLE)
    public String title = null;

    @DatabaseField(canBeNull = true, columnName = COL_MESSAGE)
    public String message = null;

    /**
     * New messages start unread; only setStatus followed by update changes this, since
     * createOrUpdate leaves status alone.
     */
    @DatabaseField(canBeNull = true, columnName = COL_STATUS)
    public MessageStatus status = MessageStatus.unRead;

    @DatabaseField(canBeNull = true, columnName = COL_CREATED_DATE)
    public Date createdDate = new Date();

    @DatabaseField(canBeNull = true, columnName = COL_URL)
    public String url = null;

    @DatabaseField(canBeNull = true, columnName = COL_IMAGE_URL)
    public String imageUrl = null;

    @DatabaseField(canBeNull = true, columnName = COL_TYPE)
    public MessageBoxType type = null;

    @DatabaseField(canBeNull = true, columnName = COL_IS_WEB_VIEW)
    public boolean iswebView = true;


    public static RuntimeExceptionDao<MessageBox, Long> getDao(Context context) {
        return Static.getHelper(context).getMessageBoxDao();
    }

    public static RuntimeExceptionDao<MessageBox, Long> getDao() {
        return Static.getHelper().getMessageBoxDao();
    }

    public static List<MessageBox> all() {
        return getDao().queryForAll();
    }

    public static void delete(Long id) {
        getDao().deleteById(id);
    }

    /**
     * Passing this selects the delete(MessageBox) overload, so the row is deleted by the object's
     * id.
     */
    public void delete() {
        delete(this);
    }

    public static void delete(MessageBox message) {
        getDao().delete(message);
    }

    public static MessageBox get(Long ID) {
        return getDao().queryForId(ID);
    }

    /**
     * When the id already exists, the stored row is returned unchanged, and the argument's fields
     * are ignored. Otherwise a new object copied from the argument is inserted and returned, not
     * the argument itself.
     */
    public static MessageBox createIfNotExists(MessageBox m) {
        MessageBox messageBox = get(m.id);
        if (messageBox != null)
            return messageBox;
        else
            return create(m.id, m.title, m.message, m.status, m.url, m.imageUrl, m.type, m.createdDate, m.iswebView);

    }

    /**
     * Refreshes the content fields of an existing row but not its status, so a message already
     * marked read stays read when the same id arrives again.
     */
    public static MessageBox createOrUpdate(MessageBox m) {

        MessageBox messageBox = get(m.id);
        if (messageBox != null) {
            messageBox.setImageUrl(m.getImageUrl());
            messageBox.setUrl(m.getUrl());
            messageBox.setTitle(m.getTitle());
            messageBox.setMessage(m.getMessage());
            messageBox.setCreatedDate(m.getCreatedDate());
            messageBox.setType(m.getType());
            messageBox.setIswebView(m.iswebView);
            messageBox.update();

            return messageBox;
        } else
            return create(m.id, m.title, m.message, m.status, m.url, m.imageUrl, m.type, m.createdDate, m.iswebView);


    }

    /**
     * Builds, inserts and returns a new message; the DAO call throws a runtime exception if the
     * insert fails, for example on a duplicate id.
     */
    public static MessageBox create(long id, String title, String message, MessageStatus status, String url, String imageUrl, MessageBoxType type, Date createdDate, boolean isWebView) {
        MessageBox notification = new MessageBox();
        notification.id = id;
        notification.title = title;
        notification.message = message;
        notification.status = status;
        notification.url = url;
        notification.imageUrl = imageUrl;
        notification.type = type;
        notification.createdDate = createdDate;
        notification.iswebView = isWebView;
        getDao().create(notification);
        return notification;
    }

    public void update() {
        getDao().update(this);
    }

    /**
     * Matches on the stored status name, so rows with a null status are not returned.
     */
    public static List<MessageBox> getUnreadMessages() {
        return getDao().queryForEq(COL_STATUS, MessageStatus.unRead);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public MessageBoxType getType() {
        return type;
    }

    public void setType(MessageBoxType type) {
        this.type = type;
    }

    public boolean isIswebView() {
        return iswebView;
    }

    public void setIswebView(boolean iswebView) {
        this.iswebView = iswebView;
    }


    /**
     * Orders by createdDate, oldest first; a null createdDate on either message throws
     * NullPointerException.
     */
    @Override
    public int compareTo(MessageBox notification) {
        return getCreatedDate().compareTo(notification.getCreatedDate());
    }

    public enum MessageBoxType {
        normal,
        warning,

    }

    public enum MessageStatus {
        read,
        unRead
    }

    /**
     * Loads all messages and deletes them one by one by id; an empty table does nothing.
     */
    public static void clearAll() {
        for (MessageBox n : all()) {
            n.delete();
        }
    }
}
