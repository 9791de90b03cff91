/*
 * Stores payment cards in an ORMLite table whose primary key is the card number, with an optional
 * title shown by toString. Lookups use queryForId, and createIfNotExists and createOrUpdate
 * combine get with create or update so callers can add a card by number without checking first.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = Card.TABLE_NAME)
public class Card {

    public static final String TABLE_NAME = "tbl_card";
    public static final String COL_NO = "no";
    public static final String COL_TITLE = "title";

    /**
     * Card number used as the id, so get, delete(String) and both upserts key on it.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = COL_NO)
    public String no;

    @DatabaseField(canBeNull = true, columnName = COL_TITLE)
    public String title = null;

    public static RuntimeExceptionDao<Card, String> getDao(Context context) {
        return Static.getHelper(context).getCardDao();
    }

    public static RuntimeExceptionDao<Card, String> getDao() {
        return Static.getHelper().getCardDao();
    }

    public static List<Card> all() {
        return getDao().queryForAll();
    }

    public static void delete(String no) {
        getDao().deleteById(no);
    }

    public static void delete(Card card) {
        getDao().delete(card);
    }

    public static void delete(Collection<Card> collection) {
        getDao().delete(collection);
    }

    public void delete() {
        delete(this);
    }

    public static Card get(String cardNo) {
        return getDao().queryForId(cardNo);
    }

    /**
     * Returns the stored card unchanged when one exists, ignoring the given title; only a missing
     * number creates a row.
     */
    public static Card createIfNotExists(String no, String title) {
        Card card = get(no);
        if (card == null)
            return create(no, title);
        return card;
    }

    public static Card create(String no, String title) {
        Card card = new Card();
        card.title = title;
        card.no = no;
        getDao().create(card);
        return card;
    }

    /**
     * Unlike createIfNotExists, an existing card gets its title replaced by the argument, even
     * when that is null.
     */
    public static Card createOrUpdate(String no, String title) {
        Card card = Card.get(no);
        if (card == null)
            return create(no, title);
        card.update(title);
        return card;
    }

    public void update(String title) {
        this.title = title;
        update();
    }

    /**
     * Uses the DAO's createOrUpdate, so calling update on a card not yet stored inserts it.
     */
    public void update() {
        getDao().createOrUpdate(this);
    }

    @Override
    public String toString() {
        // Falls back to the number when the title is null or empty; a card with title "" prints
        // its number.
        if (title != null && title.length() > 0)
            return title;
        else
            return no;
    }

    enum MobileProviders {
        IRANCELL,
        HAMRAH_AVVAL,
        RIGHTEL
    }
}
