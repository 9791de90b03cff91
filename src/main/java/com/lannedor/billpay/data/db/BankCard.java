/*
 * Maps a saved bank card onto an ORMLite table and wraps its DAO in static helpers for listing,
 * lookup by id or by card number, create, update and delete. The lookups by number all go through
 * getCard, which get, createIfNotExists and createOrUpdate build on. As a result, the card number
 * acts as the working key, even though the generated _id is the primary key. getAutoBank picks a
 * Bank from a card number's six-character prefix, and getAutoRes maps a Bank to an icon resource,
 * so chaining the two turns a number into an icon. The nested Bank enum supplies each bank's
 * display name through toString.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Iterator;
import java.util.List;

/**
 * this class impl. some options regards to user credit cards ....
 */
@DatabaseTable(tableName = BankCard.TABLE_NAME)
public class BankCard {
    /**
     * The annotations below and the queryForEq call in getCard reuse these table and column names,
     * so renaming a constant renames the stored column.
     */
    public static final String TABLE_NAME = "tbl_bank_card";
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_CARD_NUMBER = "number";
    public static final String COL_CVV2 = "cvv2";
    public static final String COL_MONTH = "month";
    public static final String COL_YEAR = "year";
    public static final String COL_SP_CARD_ID = "sp_card_id";


    /**
     * This stays 0 until create inserts the row. ORMLite then writes the new generated key back
     * into this field, and update and delete locate the row by it.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;
    /**
     * This is the only column declared non-null, so inserting or updating a card whose CardTitle
     * is null makes the DAO throw a runtime exception.
     */
    @DatabaseField(columnName = COL_TITLE, canBeNull = false)
    public String CardTitle = null;
    @DatabaseField(columnName = COL_CARD_NUMBER, canBeNull = true)
    public String CardNumber = null;
    @DatabaseField(columnName = COL_CVV2, canBeNull = true)
    public String Cardcvv2 = null;
    @DatabaseField(columnName = COL_MONTH, canBeNull = true)
    public String CardMonth = null;
    @DatabaseField(columnName = COL_YEAR, canBeNull = true)
    public String CardYear = null;
    @DatabaseField(columnName = COL_SP_CARD_ID, canBeNull = true)
    public long spCardId = 0;


    /**
     * This overload reaches the DAO through a Context. Every other helper in this class uses the
     * no-argument overload below.
     */
    public static RuntimeExceptionDao<BankCard, Integer> getDao(Context context) {
        return Static.getHelper(context).getBankCardRuntimeDao();
    }

    public static RuntimeExceptionDao<BankCard, Integer> getDao() {
        return Static.getHelper().getBankCardRuntimeDao();
    }

    /**
     * Loads every row into memory in one call; an empty table gives an empty list.
     */
    public static List<BankCard> all() {
        return getDao().queryForAll();
    }

    /**
     * Looks the card up by its generated _id; ORMLite returns null when no row has that id.
     */
    public static BankCard get(int id) {
        return getDao().queryForId(id);
    }

    /**
     * returns the card with the given "cardNumber" only if exactly one such card exists, otherwise null
     *
     * @param cardNumber card number to look up
     * @return the matching card or null
     */
    public static BankCard get(String cardNumber) {
        // For example, two saved cards sharing one number give a list of size 2, so the result is
        // null, exactly as when nothing matches.
        List<BankCard> query = getCard(cardNumber);
        if (query != null) {
            if (query.size() == 1) {
                return query.get(0);
            } else {
                return null;
            }
        } else {
            return null;

        }
    }

    /**
     * This is an exact match on the number column. The result may hold zero, one or several cards,
     * because the column carries no uniqueness constraint.
     */
    public static List<BankCard> getCard(String cardNumber) {
        return getDao().queryForEq(BankCard.COL_CARD_NUMBER, cardNumber);
    }

    /**
     * If a stored card already has the same CardNumber, that first match is returned unchanged and
     * nothing is copied from object. Only when no card matches is object inserted and returned
     * with its new ID.
     */
    public static BankCard createIfNotExists(Context context, BankCard object) {
        Iterator<BankCard> iterator = getCard(object.CardNumber).iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return create(object);
    }


    /**
     * Inserts unconditionally, even when a card with the same number already exists. It returns
     * the same instance, whose ID now holds the generated key.
     */
    public static BankCard create(BankCard object) {
        getDao().create(object);
        return object;
    }


    /**
     * Writes every column of this instance to the row whose _id equals ID.
     */
    public void update() {
        getDao().update(this);
    }

    /**
     * Removes the row identified by this instance's ID.
     */
    public void delete() {
        getDao().delete(this);
    }

    /**
     * The result starts as the generic card icon, so any Bank without its own case keeps it. Every
     * current constant has a case, and ShetabiCard maps back to that same default. A new constant
     * added without a case would silently get the default. A null bank throws NullPointerException
     * at the switch, because switching on a null enum does so.
     */
    public static int getAutoRes(Bank bank) {
        int res = R.mipmap.bank_icon_shetab;

        switch (bank) {
            case Tejarat:
                res = R.mipmap.bank_icon_tejarat;
                break;
            case Mellaat:
                res = R.mipmap.bank_icon_mellat;
                break;
            case Saman:
                res = R.mipmap.bank_icon_saman;
                break;
            case Saderat:
                res = R.mipmap.bank_icon_saderat;
                break;
            case Keshavarzi:
                res = R.mipmap.bank_icon_keshavarzi;
                break;
            case Sepah:
                res = R.mipmap.bank_icon_sepah;
                break;
            case Melli:
                res = R.mipmap.bank_icon_melli;
                break;
            case Markazi:
                res = R.mipmap.bank_icon_markazi;
                break;
            case Parsian:
                res = R.mipmap.bank_icon_parsian;
                break;
            case Maskan:
                res = R.mipmap.bank_icon_maskan;
                break;
            case EghtesadeNovin:
                res = R.mipmap.bank_icon_eghtesad_novin;
                break;
            case Refah:
                res = R.mipmap.bank_icon_refah;
                break;
            case SanatoMadan:
                res = R.mipmap.bank_icon_sanat_madan;
                break;
            case ToseeSaderat:
                res = R.mipmap.bank_icon_tose_saderat;
                break;
            case EtebarieTosee:
                res = R.mipmap.bank_icon_moasese_tose;
                break;
            case KarAfarin:
                res = R.mipmap.bank_icon_karafarin;
                break;
            case Ansar:
                res = R.mipmap.bank_icon_ansar;
                break;
            case Sarmaye:
                res = R.mipmap.bank_icon_sarmayeh;
                break;
            case Sina:
                res = R.mipmap.bank_icon_sina;
                break;
            case PostBank:
                res = R.mipmap.bank_icon_post_bank;
                break;
            case Shahr:
                res = R.mipmap.bank_icon_shahr;
                break;
            case ToseeTaavon:
                res = R.mipmap.bank_icon_tose_taavon;
                break;
            case Ayande:
                res = R.mipmap.bank_icon_ayandeh;
                break;
            case Day:
                res = R.mipmap.bank_icon_dey;
                break;
            case MehreEghtesad:
                res = R.mipmap.bank_icon_mehr_eghtesad;
                break;
            case Pasargad:
                res = R.mipmap.bank_icon_pasargad;
                break;
            case Resalat:
                res = R.mipmap.bank_icon_resalat;
                break;
            case KhavarMiane:
                res = R.mipmap.bank_icon_khavarmiyaneh;
                break;
            case Ghavamin:
                res = R.mipmap.bank_icon_ghavamin;
                break;
            case IranZamin:
                res = R.mipmap.bank_icon_iran_zamin;
                break;
            case HekmatIranian:
                res = R.mipmap.bank_icon_hekmat_iranian;
                break;
            case Gardeshgari:
                res = R.mipmap.bank_icon_gardeshgari;
                break;
            case MehreIran:
                res = R.mipmap.bank_icon_mehr_iran;
                break;
            case EtebarieKosar:
                res = R.mipmap.bank_icon_kosar;
                break;
            case Melal:
                res = R.mipmap.bank_icon_melal;
                break;
            case ShetabiCard:
                res = R.mipmap.bank_icon_shetab;
                break;
        }


        return res;
    }

    /**
     * Prefixes are tested top to bottom, and the first one that matches wins. A null number, or
     * one matching no prefix, yields ShetabiCard. For example, "6219861234567890" fails the first
     * two tests and stops at the third. "1234567890123456" falls through every test and keeps the
     * default. Every prefix is six characters long, so a number shorter than six characters never
     * matches.
     */
    public static Bank getAutoBank(String cardNumber) {
        Bank bank = Bank.ShetabiCard;

        if (cardNumber != null) {
            if (cardNumber.startsWith("627353") || cardNumber.startsWith("585983")) {
                // Each trailing number equals the idValue of the constant assigned on that line.
                bank = Bank.Tejarat;//1
            } else if (cardNumber.startsWith("610433")) {
                bank = Bank.Mellaat;//2
            } else if (cardNumber.startsWith("621986")) {
                bank = Bank.Saman;//3
            } else if (cardNumber.startsWith("603769")) {
                bank = Bank.Saderat;//4
            } else if (cardNumber.startsWith("603770")) {
                bank = Bank.Keshavarzi;//5
            } else if (cardNumber.startsWith("589210")) {
                bank = Bank.Sepah;//6
            } else if (cardNumber.startsWith("603799")) {
                bank = Bank.Melli;//7
            } else if (cardNumber.startsWith("936450") || cardNumber.startsWith("636795")) {
                bank = Bank.Markazi;//8
            } else if (cardNumber.startsWith("622106")) {
                bank = Bank.Parsian;//9
            } else if (cardNumber.startsWith("628023")) {
                bank = Bank.Maskan;//10
            } else if (cardNumber.startsWith("627412")) {
                bank = Bank.EghtesadeNovin;//11
            } else if (cardNumber.startsWith("589463")) {
                bank = Bank.Refah;//12
            } else if (cardNumber.startsWith("627961")) {
                bank = Bank.SanatoMadan;//13
            } else if (cardNumber.startsWith("627648") || cardNumber.startsWith("207177")) {
                bank = Bank.ToseeSaderat;//14
            } else if (cardNumber.startsWith("628157")) {
                bank = Bank.EtebarieTosee;//15
            } else if (cardNumber.startsWith("627488")) {
                bank = Bank.KarAfarin;//16
            } else if (cardNumber.startsWith("627381")) {
                bank = Bank.Ansar;//17
            } else if (cardNumber.startsWith("639607")) {
                bank = Bank.Sarmaye;//18
            } else if (cardNumber.startsWith("639346")) {
                bank = Bank.Sina;//19
            } else if (cardNumber.startsWith("627760")) {
                bank = Bank.PostBank;//20
            } else if (cardNumber.startsWith("502806") || cardNumber.startsWith("504706")) {
                bank = Bank.Shahr;//21
            } else if (cardNumber.startsWith("502908")) {
                bank = Bank.ToseeTaavon;//22
            } else if (cardNumber.startsWith("636214")) {
                bank = Bank.Ayande;//23
            } else if (cardNumber.startsWith("502938")) {
                bank = Bank.Day;//24
            } else if (cardNumber.startsWith("606737") || cardNumber.startsWith("639370")) {
                bank = Bank.MehreEghtesad;//25
            } else if (cardNumber.startsWith("502229") || cardNumber.startsWith("639347")) {
                bank = Bank.Pasargad;//26
            } else if (cardNumber.startsWith("504172")) {
                bank = Bank.Resalat;//27
            } else if (cardNumber.startsWith("585947")) {
                bank = Bank.KhavarMiane;//28
            } else if (cardNumber.startsWith("639599")) {
                bank = Bank.Ghavamin;//29
            } else if (cardNumber.startsWith("505785")) {
                bank = Bank.IranZamin;//30
            } else if (cardNumber.startsWith("636949")) {
                bank = Bank.HekmatIranian;//31
            } else if (cardNumber.startsWith("505416")) {
                bank = Bank.Gardeshgari;//32
            } else if (cardNumber.startsWith("606373")) {
                bank = Bank.MehreIran;//33
            } else if (cardNumber.startsWith("505801")) {
                bank = Bank.EtebarieKosar;//34
            } else if (cardNumber.startsWith("606256")) {
                bank = Bank.Melal;//35
            }
        }
        return bank;

    }

    public long getSpCardId() {
        return spCardId;
    }

    /**
     * Takes an int, which is widened into the long spCardId field.
     */
    public void setSpCardId(int spCardId) {
        this.spCardId = spCardId;
    }

    /**
     * The most Bank_Types in Iran
     */
    public enum Bank {
        /**
         * Each constant pairs a display name with an idValue. The ids run from 0 for ShetabiCard
         * up to 35 without gaps, in declaration order, so idValue always equals ordinal(). A new
         * constant is only ever returned by getAutoBank if a prefix test is added there, and it
         * only gets its own icon if getAutoRes has a case for it.
         */
        ShetabiCard("کارت شتابی", 0),
        Tejarat("بانک تجارت", 1),
        Mellaat("بانک ملت", 2),
        Saman("بانک سامان", 3),
        Saderat("بانک صادرات", 4),
        Keshavarzi("بانک کشاورزی", 5),
        Sepah("بانک سپه", 6),
        Melli("بانک ملی", 7),
        Markazi("بانک مرکزی", 8),
        Parsian("بانک پارسیان", 9),
        Maskan("بانک مسکن", 10),
        EghtesadeNovin("بانک اقتصادنوین", 11),
        Refah("بانک رفاه کارگران", 12),
        SanatoMadan("بانک صنعت و معدن", 13),
        ToseeSaderat("بانک توسعه صادرات", 14),
        EtebarieTosee("موسسه توسعه", 15),
        KarAfarin("بانک کارآفرین", 16),
        Ansar("بانک انصار", 17),
        Sarmaye("بانک سرمایه", 18),
        Sina("بانک سینا", 19),
        PostBank("پست بانک", 20),
        Shahr("بانک شهر", 21),
        ToseeTaavon("بانک توسعه تعاون", 22),
        Ayande("بانک آینده", 23),
        Day("بانک دی", 24),
        MehreEghtesad("بانک مهراقتصاد", 25),
        Pasargad("بانک پاسارگاد", 26),
        Resalat("بانک رسالت", 27),
        KhavarMiane("بانک خاورمیانه", 28),
        Ghavamin("بانک قوامین", 29),
        IranZamin("بانک ایران زمین", 30),
        HekmatIranian("بانک حکمت ایرانیان", 31),
        Gardeshgari("بانک گردشگری", 32),
        MehreIran("بانک مهر ایران", 33),
        EtebarieKosar("موسسه کوثر", 34),
        Melal("موسسه ملل", 35),

        ;


        private String farsiValue;
        private int idValue;

        Bank(String farsiValue, int idValue) {
            this.farsiValue = farsiValue;
            this.idValue = idValue;
        }

        /**
         * Returns the display name instead of the constant name, so string concatenation, and
         * anything else that relies on toString, shows the name.
         */
        @Override
        public String toString() {
            return farsiValue;
        }

    }

    /**
     * Works by CardNumber. With no stored match, the given object is inserted and receives its ID.
     * Otherwise only the first match is changed, and object itself is never persisted or given an
     * ID. Any further cards sharing the same number stay untouched.
     */
    public static void createOrUpdate(BankCard object) {
        List<BankCard> matches = BankCard.getCard(object.CardNumber);
        // A null result and an empty result are both treated as no match.
        BankCard card = (matches == null || matches.isEmpty()) ? null : matches.get(0);
        if (card == null) {
            BankCard.getDao().create(object);
        } else {
            //copy all fields except cvv2 to the stored card
            card.CardNumber = object.CardNumber;
            card.spCardId = object.spCardId;
            card.CardTitle = object.CardTitle;
            card.CardMonth = object.CardMonth;
            card.CardYear = object.CardYear;
            // The stored card is saved under its own ID, so the row keeps its original _id as well
            // as its old Cardcvv2.
            card.update();
        }
    }

    /**
     * Deletes one row per DAO call, after loading every card first; an empty table deletes
     * nothing.
     */
    public static void clearAll() {
        List<BankCard> bankCards = all();
        for (BankCard cards : bankCards) {
            cards.delete();
        }

    }
}
