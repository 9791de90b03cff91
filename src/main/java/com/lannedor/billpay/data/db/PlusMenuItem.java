/*
 * Stores plus-menu entries, each with text, icon, text color, action, action URL and a web-view
 * flag, keyed by an id the caller supplies rather than one the database generates. Static helpers
 * read all rows or one by id, insert, and delete by id or by entity. createIfNotExists leaves an
 * existing row untouched, while createOrUpdate overwrites it with the incoming values. clearAll
 * removes rows one at a time, and all DAO access goes through the shared helper held by Static.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = PlusMenuItem.TABLE_NAME)
public class PlusMenuItem {
    //Fields
    public static final String TABLE_NAME = "tbl_plus_menu_item";
    public static final String COL_ID = "id";
    public static final String COL_TEXT = "text";
    public static final String COL_ICON = "icon";
    public static final String COL_TEXT_COLOR = "text_color";
    public static final String COL_ACTION = "action";
    public static final String COL_ACTION_URL = "action_url";
    public static final String COL_IS_WEB_VIEW = "is_web_view";


    /**
     * id = true rather than generatedId: the value set before create becomes the primary key, and
     * creating a second row with the same id fails in the database.
     */
    @DatabaseField(id = true ,canBeNull = false, columnName = PlusMenuItem.COL_ID)
    public Long id = -1L;

    @DatabaseField(columnName = PlusMenuItem.COL_TEXT,canBeNull = true)
    public String text = null;

    @DatabaseField(columnName = PlusMenuItem.COL_ICON,canBeNull = true)
    public String icon = null;

    @DatabaseField(columnName = PlusMenuItem.COL_TEXT_COLOR,canBeNull = true)
    public String textColor = null;

    @DatabaseField(columnName = PlusMenuItem.COL_ACTION,canBeNull = true)
    public String action = null;

    @DatabaseField(columnName = PlusMenuItem.COL_ACTION_URL,canBeNull = true)
    public String actionUrl = null;

    /**
     * A nullable wrapper, so a row may read back with null here, while create takes a primitive
     * flag.
     */
    @DatabaseField(columnName = PlusMenuItem.COL_IS_WEB_VIEW,canBeNull = true)
    public Boolean isWebView = false;
    //endregion Fields


    public static RuntimeExceptionDao<PlusMenuItem,Long> getDao(Context context){
        return Static.getHelper(context).getPlusMenuItemDao();
    }

    public static RuntimeExceptionDao<PlusMenuItem,Long> getDao(){
        return Static.getHelper().getPlusMenuItemDao();
    }

    public static List<PlusMenuItem> all(){
        return getDao().queryForAll();
    }


    /**
     * Deletes by primary key without loading the row; an id with no row deletes nothing.
     */
    public static void delete(Long id){
        getDao().deleteById(id);
    }

    public void delete(){
        // Resolves to the delete(PlusMenuItem) overload, not delete(Long), because the argument is
        // a PlusMenuItem.
        delete(this);
    }

    public static void delete(PlusMenuItem entity){
        getDao().delete(entity);
    }

    public static PlusMenuItem get(Long id){
        return getDao().queryForId(id);
    }

    /**
     * When the id exists, returns the stored row and ignores the incoming field values. On the
     * create path item.id and item.isWebView are unboxed, so both must be non-null there.
     */
    public static PlusMenuItem createIfNotExists(PlusMenuItem item){

        PlusMenuItem tmp = PlusMenuItem.get(item.id);
        if(tmp != null)
            return tmp;

        return create(
                item.id,
                item.text,
                item.icon,
                item.textColor,
                item.action,
                item.actionUrl,
                item.isWebView);
    }

    /**
     * Builds and inserts a new entity; both upsert-style helpers insert through here, so their
     * insert paths match.
     */
    public static PlusMenuItem create(
            long id,
            String text,
            String icon,
            String textColor,
            String action,
            String actionUrl,
            boolean isWebView
    ){
        PlusMenuItem entity = new PlusMenuItem();

        // Autoboxes the primitive id into the Long key field.
        entity.id = id;
        entity.setText(text);
        entity.setIcon(icon);
        entity.setAction(action);
        entity.setActionUrl(actionUrl);
        entity.setTextColor(textColor);
        entity.setWebView(isWebView);



        getDao().create(entity);
        return entity;
    }

    /**
     * Looks up by id; if found, copies every field except id onto the stored row and updates it,
     * otherwise inserts through create. Example: stored row 7 with text "A" and incoming item 7
     * with text "B" leave one row 7 with text "B".
     */
    public static PlusMenuItem createOrUpdate(PlusMenuItem item){

        PlusMenuItem tmp = PlusMenuItem.get(item.id);
        if(tmp != null) {
            tmp.setText(item.getText());
            tmp.setIcon(item.getIcon());
            tmp.setActionUrl(item.getActionUrl());
            tmp.setAction(item.getAction());
            tmp.setTextColor(item.getTextColor());
            // Passes the Boolean through unchanged, so on this path a null flag is stored as null.
            tmp.setWebView(item.getWebView());
            tmp.update();
            return tmp;
        }

        return create(
                item.id,
                item.text,
                item.icon,
                item.textColor,
                item.action,
                item.actionUrl,
                item.isWebView);
    }

    public void update(){
        getDao().update(this);
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public Boolean getWebView() {
        return isWebView;
    }

    public void setWebView(Boolean webView) {
        isWebView = webView;
    }



    /**
     * Loads every row and issues one delete per row, so cost grows with table size; an empty table
     * makes no delete calls.
     */
    public static void clearAll(){
        List<PlusMenuItem> rows= all();
        for(PlusMenuItem row:rows){
            row.delete();
        }
    }


}
