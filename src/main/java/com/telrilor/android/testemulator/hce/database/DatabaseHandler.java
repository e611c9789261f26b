/*
 * Keeps the emulator's card configuration in one SQLite database, reached through the single
 * shared helper that getHelper returns. Add methods write lists of keys, card data, GPO,
 * read-record, CDOL and GenAC rows, most inside one transaction per batch, and get methods turn
 * the rows back into record objects, often filtered by AID; several return null rather than an
 * empty list when nothing matches. getReadRecord and getGenACRecordWithCommandAndP1 pick one
 * stored response from command parameters, while isPasscodeValid, getATC and updateATC read and
 * update per-card state. onUpgrade and onNewCardRegistration drop and recreate every table except
 * the ATC table, so transaction counters survive both.
 */
package com.telrilor.android.testemulator.hce.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrilor.android.testemulator.hce.javacard.TransactionMode;
import com.telrilor.android.testemulator.util.StringByteUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_EITHER;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_EMV;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_MAGSTRIPE;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PIN_VALID_UNTIL;

/**
 * Android database implementation to hold and handle all application database
 * read/writes/updates
 */
public final class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHandler.class.getSimpleName();
    private static final String DATABASE_NAME = "AMX";
    /**
     * The one helper built lazily by getHelper; every caller shares this object and the database
     * state it manages.
     */
    private static DatabaseHandler instance;
    /**
     * Table names; TABLE_ATC is the only table that onUpgrade and onNewCardRegistration never
     * drop.
     */
    private static final String TABLE_RSA_KEYS = "rsaKeys";
    private static final String TABLE_SYMMETRIC_KEYS = "symmetricKeys";
    private static final String TABLE_READ_RECORDS = "readRecords";
    private static final String TABLE_CARD = "cardTable";
    private static final String TABLE_GPO = "gpoTable";
    private static final String TABLE_REGISTRATION = "registrationTable";
    private static final String TABLE_ATC = "atcTable";
    private static final String TABLE_CDOL = "cdolTable";
    private static final String TABLE_GEN_AC = "genACTable";
    private static final String TABLE_PPSE = "ppse";
    /**
     * Column names. Several constants share one string: COL_ATC, COL_SESSION_ATC and
     * COL_APPLICATION_TRANSACTION_COUNTER are all "atc", and the mode and dataKey/dataValue names
     * repeat across tables, so a column can be created under one constant and read back under
     * another.
     */
    private static final String COL_KEY_NAME = "keyName";
    private static final String COL_KEY_VALUE = "keyValue";
    private static final String COL_KEY_MODULUS = "keyModulus";
    private static final String COL_KEY_PRIVATE_EXPONENT = "keyPrivateExponent";
    private static final String COL_KEY_EXPONENT = "keyExponent";
    private static final String COL_SFI = "keySFI";
    private static final String COL_RECORD = "keyRecord";
    private static final String COL_RESPONSE = "keyResponse";
    private static final String COL_RECORD_MODE = "txnMode";
    private static final String COL_CARD_DATAKEY = "dataKey";
    private static final String COL_CARD_DATAVALUE = "dataValue";
    private static final String COL_ID = "id";
    private static final String COL_AID = "aid";
    private static final String COL_CARD_NAME = "cardName";
    private static final String COL_BIT_PATTERN = "bitPattern";
    private static final String COL_GPO_TERMINAL_TYPE = "terminalType";
    private static final String COL_GPO_AIP = "aip";
    private static final String COL_GPO_AFL = "afl";
    private static final String COL_MOBILE_CVM = "mobileCVM";
    private static final String COL_CURR_LIMIT_UPPER = "upperLimit";
    private static final String COL_CURR_LIMIT_LOWER = "lowerLimit";
    private static final String COL_CDOL_VALUE = "cdol";
    private static final String COL_CURR_LIMIT_CVM = "cvmLimit";
    private static final String COL_CURR_LIMIT_CURR = "currency";
    private static final String COL_REGISTRATION_MODE = "mode";
    private static final String COL_REGISTRATION_DATAKEY = "dataKey";
    private static final String COL_REGISTRATION_DATAVALUE = "dataValue";
    private static final String COL_REGISTRATION_SENDFLAG = "sendFlag";
    private static final String COL_TXN_RECEIPT = "receipt";
    private static final String COL_DAILY_MODE = "mode";
    private static final String COL_DAILY_DATAKEY = "dataKey";
    private static final String COL_DAILY_DATAVALUE = "dataValue";
    private static final String COL_SESSION_KEY = "sessionKey";
    private static final String COL_SESSION_KEY_ENC = "sessionKeyEnc";
    private static final String COL_SESSION_KEY_IAD = "additionalIAD";
    private static final String COL_SESSION_ATC = "atc";
    private static final String COL_CRYPTOGRAM_INFORMATION_DATA = "cid";
    private static final String COL_APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String COL_APPLICATION_CRYPTOGRAM = "ac";
    private static final String COL_SIGNED_DYNAMIC_DATA = "sda";
    private static final String COL_IAD_PREAMBLE = "iadPreamble";
    private static final String COL_CDOL_TYPE = "cdolType";
    private static final String COL_P1_BIT_PATTERN = "p1_pattern";
    private static final String COL_RESPONSE_FORMAT = "responseFormat";
    private static final String COL_DATA_LENGTH = "dataLength";
    private static final String COL_ATC = "atc";
    private static final StringByteUtil stringByteUtil = new StringByteUtil();
    /**
     * Used by isPasscodeValid; Locale.US keeps parsing the same whatever the device locale, and
     * SimpleDateFormat reads the time in the device's default time zone.
     */
    private final DateFormat sqliteDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Fragments joined by createDatabaseTables. Each column fragment except the last ends with ",
     * " and the _LAST_ fragments close the column list, so a table's final column must use a
     * _LAST_ fragment or the statement is malformed.
     */
    private static final String SQL_NOT_EXISTS_FGMT = " IF NOT EXISTS ";
    private static final String SQL_VARCHAR_UNIQUE_FGMT = " VARCHAR UNIQUE, ";
    private static final String SQL_INTEGER_AUTO_INCREMENT_FGMT = " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
    private static final String SQL_VARCHAR_FGMT = " VARCHAR, ";
    private static final String SQL_VARCHAR_LAST_FGMT = " VARCHAR)";
    private static final String SQL_CREATE_FGMT = "CREATE TABLE ";
    private static final String SQL_INTEGER_FGMT = " INTEGER, ";
    private static final String SQL_INTEGER_LAST_FGMT = " INTEGER)";
    private static final String SQL_DROP_FGMT = "DROP TABLE IF EXISTS ";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds every table except the ATC table and so loses their rows.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * getRSAKeys and getSymmetricKeys return a list only when their table holds exactly this many
     * rows.
     */
    private static final int NUMBER_OF_KEYS = 3;

    /**
     * Private Constructor
     *
     * @param context
     */
    private DatabaseHandler(Context context) {
        // A null CursorFactory gives the platform's default cursors. The file is only opened on
        // the first getReadableDatabase or getWritableDatabase call, which runs onCreate if the
        // database does not exist yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * Method to create all of the database tables that are used by the application
     */
    private void createDatabaseTables(SQLiteDatabase db, boolean upgrade) {
        // Card data is key/value pairs with an optional AID; no column is unique, so the
        // addCardDataRecord methods delete an earlier row before they insert.
        String createTableCardData =
                SQL_CREATE_FGMT + TABLE_CARD + "(" + COL_CARD_DATAKEY + SQL_VARCHAR_FGMT
                        + COL_AID + SQL_VARCHAR_FGMT
                        + COL_CARD_DATAVALUE + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableCardData);

        // The autoincrement id records insertion order, which getAllGPORecords sorts by.
        String createTableGPO =
                SQL_CREATE_FGMT + TABLE_GPO
                        + "(" + COL_ID + SQL_INTEGER_AUTO_INCREMENT_FGMT + COL_AID + SQL_VARCHAR_FGMT
                        + COL_GPO_TERMINAL_TYPE + SQL_VARCHAR_FGMT + COL_BIT_PATTERN + SQL_VARCHAR_FGMT
                        + COL_CARD_DATAVALUE + SQL_VARCHAR_FGMT + COL_GPO_AIP + SQL_VARCHAR_FGMT
                        + COL_GPO_AFL + SQL_VARCHAR_FGMT + COL_MOBILE_CVM + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableGPO);

        // keyName is UNIQUE here and in the symmetric key table, so a second key with the same
        // name cannot be inserted.
        String createTableRSA =
                SQL_CREATE_FGMT + TABLE_RSA_KEYS + "(" + COL_KEY_NAME
                        + SQL_VARCHAR_UNIQUE_FGMT + COL_KEY_EXPONENT
                        + SQL_INTEGER_FGMT
                        + COL_KEY_MODULUS + SQL_VARCHAR_FGMT + COL_KEY_PRIVATE_EXPONENT + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableRSA);

        String createTableSymmetric =
                SQL_CREATE_FGMT + TABLE_SYMMETRIC_KEYS + "(" + COL_KEY_NAME
                        + SQL_VARCHAR_UNIQUE_FGMT
                        + COL_KEY_VALUE + SQL_VARCHAR_LAST_FGMT;
        // Read records are found by SFI, record number, mode and AID, all stored as text, so
        // getReadRecord must format its byte arguments exactly as the stored strings.
        String createTableRead =
                SQL_CREATE_FGMT + TABLE_READ_RECORDS + "(" + COL_AID + SQL_VARCHAR_FGMT
                        + COL_SFI + SQL_VARCHAR_FGMT + COL_RECORD
                        + SQL_VARCHAR_FGMT + COL_RESPONSE + SQL_VARCHAR_FGMT + COL_RECORD_MODE + SQL_VARCHAR_FGMT
                        + COL_CDOL_VALUE + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableSymmetric);
        db.execSQL(createTableRead);
        // Registration rows are matched on mode and dataKey, with AID as an optional extra filter
        // in getRegistrationRecord.
        String createTableRegister =
                SQL_CREATE_FGMT + TABLE_REGISTRATION
                        + "(" + COL_REGISTRATION_MODE + SQL_VARCHAR_FGMT + COL_REGISTRATION_DATAKEY
                        + SQL_VARCHAR_FGMT
                        + COL_REGISTRATION_DATAVALUE + SQL_VARCHAR_FGMT + COL_REGISTRATION_SENDFLAG + SQL_VARCHAR_FGMT + COL_AID + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableRegister);
        // Only this table uses IF NOT EXISTS. It is never dropped, so createDatabaseTables would
        // fail on it when rerun after onUpgrade or onNewCardRegistration without the clause.
        // updateATC relies on cardName being UNIQUE to detect an existing row.
        String createTableATC = SQL_CREATE_FGMT + SQL_NOT_EXISTS_FGMT + TABLE_ATC + "(" + COL_CARD_NAME
                + SQL_VARCHAR_UNIQUE_FGMT + COL_ATC
                + SQL_INTEGER_LAST_FGMT;
        db.execSQL(createTableATC);
        // getCDOLRecords reads only the type and value columns back.
        String createTableCDOL = SQL_CREATE_FGMT + TABLE_CDOL + "("
                + COL_ID + SQL_INTEGER_AUTO_INCREMENT_FGMT + COL_AID + SQL_VARCHAR_FGMT
                + COL_CDOL_TYPE + SQL_VARCHAR_FGMT
                + COL_CARD_DATAVALUE + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableCDOL);
        // One row per possible GenAC response, matched in Java by data length and P1 pattern; the
        // autoincrement id fixes the order in which rows are tried.
        String createTableGenAC =
                SQL_CREATE_FGMT + TABLE_GEN_AC + "(" + COL_ID + SQL_INTEGER_AUTO_INCREMENT_FGMT
                        + COL_AID + SQL_VARCHAR_FGMT
                        + COL_REGISTRATION_MODE + SQL_VARCHAR_FGMT
                        + COL_DATA_LENGTH + SQL_INTEGER_FGMT
                        + COL_RESPONSE_FORMAT + SQL_INTEGER_FGMT
                        + COL_IAD_PREAMBLE + SQL_VARCHAR_FGMT
                        + COL_CRYPTOGRAM_INFORMATION_DATA + SQL_VARCHAR_FGMT + COL_APPLICATION_TRANSACTION_COUNTER + SQL_VARCHAR_FGMT
                        + COL_APPLICATION_CRYPTOGRAM + SQL_VARCHAR_FGMT + COL_SIGNED_DYNAMIC_DATA + SQL_VARCHAR_FGMT
                        + COL_P1_BIT_PATTERN + SQL_VARCHAR_LAST_FGMT;
        db.execSQL(createTableGenAC);
    }

    /**
     * Method to access the application database
     *
     * @param context
     * @return Syncronized instance of the Database class
     */
    public static synchronized DatabaseHandler getHelper(Context context) {
        // Synchronized so that two threads cannot both see null and build two helpers; only the
        // context from the first call is used.
        if (null == instance) instance = new DatabaseHandler(context);
        return instance;
    }

    // Maps the numeric transaction mode to the mode key stored in the read records table
    private String getModeKeyFromTransactionMode(int transactionMode) {
        // Any value other than MODE_EMV or MODE_MAGSTRIPE maps to the either-mode key, so both
        // lookups in getReadRecord then run the same query.
        switch (transactionMode) {
            case TransactionMode.MODE_EMV:
                return KEY_MODE_EMV;
            case TransactionMode.MODE_MAGSTRIPE:
                return KEY_MODE_MAGSTRIPE;
            default:
                return KEY_MODE_EITHER;
        }
    }

    /**
     * Method to add all RSA keys to the database
     *
     * @param keyList List of RSA keys to add to database
     */
    public void addRSAKeys(ArrayList<RSAKey> keyList) {
        // All inserts share one transaction: if anything throws before setTransactionSuccessful,
        // endTransaction rolls back the whole list.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (RSAKey key : keyList) {
                ContentValues values = new ContentValues();
                values.put(COL_KEY_NAME, key.getName());
                values.put(COL_KEY_EXPONENT, key.getExponent());
                values.put(COL_KEY_MODULUS, key.getModulus());
                values.put(COL_KEY_PRIVATE_EXPONENT, key.getPrivateExponent());
                // insert returns -1 rather than throwing when keyName already exists, so that key
                // is skipped, the earlier row stays, and the rest of the batch still commits.
                db.insert(TABLE_RSA_KEYS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Method to add a Registration record to database
     *
     * @param registrationRecord to write to database
     */
    public void addRegistrationRecord(RegistrationRecord registrationRecord) {
        // A single record in its own transaction; addRegistrationRecords is the batch form and
        // commits a whole list at once.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_REGISTRATION_MODE, registrationRecord.getMode());
            values.put(COL_REGISTRATION_DATAKEY, registrationRecord
                    .getDataKey());
            values.put(COL_REGISTRATION_DATAVALUE, registrationRecord
                    .getDataValue());
            values.put(COL_REGISTRATION_SENDFLAG, registrationRecord
                    .getSendFlag());
            // The AID may be null. Such rows are still found by getRegistrationRecord when it is
            // called with a null aid, because that query does not filter on AID.
            values.put(COL_AID, registrationRecord.getAid());
            db.insert(TABLE_REGISTRATION, null, values);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Method to add multiple Registration records to database
     *
     * @param registrationRecordList list to write to database
     */
    public void addRegistrationRecords(ArrayList<RegistrationRecord> registrationRecordList) {
        // One transaction covers the whole list, so all records commit together, and an exception
        // part way rolls every one of them back.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (RegistrationRecord registrationRecord : registrationRecordList) {
                ContentValues values = new ContentValues();
                values.put(COL_REGISTRATION_MODE, registrationRecord.getMode());
                values.put(COL_REGISTRATION_DATAKEY, registrationRecord
                        .getDataKey());
                values.put(COL_REGISTRATION_DATAVALUE, registrationRecord
                        .getDataValue());
                values.put(COL_REGISTRATION_SENDFLAG, registrationRecord
                        .getSendFlag());
                values.put(COL_AID, registrationRecord.getAid());
                db.insert(TABLE_REGISTRATION, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * Method to add all symmetric keys to the database
     *
     * @param symmetricKeyList List of symmetric keys to add to database
     */
    public void addSymmetricKeys(ArrayList<SymmetricKey> symmetricKeyList) {
        // keyName is UNIQUE, so a name already stored makes that insert return -1 and keeps the
        // old value; the other keys are still committed.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SymmetricKey key : symmetricKeyList) {
                ContentValues values = new ContentValues();
                values.put(COL_KEY_NAME, key.getKeyName());
                values.put(COL_KEY_VALUE, key.getKeyData());
                db.insert(TABLE_SYMMETRIC_KEYS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();

    }

    /**
     * Method to read the ATC info from the database
     *
     * @param cardName the card name to look up
     * @return the ATC info
     */
    public ATC getATC(String cardName) {
        SQLiteDatabase db = this.getReadableDatabase();

        // LIMIT 1 is enough because cardName is UNIQUE in this table.
        Cursor cursor = db.query(TABLE_ATC, new String[]{COL_CARD_NAME, COL_ATC},
                COL_CARD_NAME + "=?", new String[]{cardName}, null, null, null, "1");
        ATC atcObj;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            atcObj = new ATC(cardName, cursor.getInt(1));
        } else
            atcObj = new ATC(cardName, 0);
        cursor.close();
        db.close();
        return atcObj;
    }

    /**
     * Returns the GPO rows for one AID in insertion order, or null when there are none. Rows
     * stored by the addGPORecords overload without an AID have a NULL AID and never satisfy aid=?.
     */
    public ArrayList<GPORecord> getAllGPORecords(String aid) {
        String[] args = {aid};
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_GPO, new String[]{COL_GPO_TERMINAL_TYPE, COL_CARD_DATAVALUE, COL_GPO_AIP, COL_GPO_AFL,
                        COL_BIT_PATTERN, COL_MOBILE_CVM, COL_AID},
                COL_AID + "=?", args, null, null, COL_ID + " ASC", null);
        ArrayList<GPORecord> gpoRecords = null;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            gpoRecords = new ArrayList<GPORecord>();
            while (!cursor.isAfterLast()) {
                // Columns are passed by position in the projection's order, so the projection and
                // this constructor call must change together.
                gpoRecords.add(new GPORecord(cursor.getString(0), cursor
                        .getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return gpoRecords;
    }

    /**
     * Method to get all read record data
     *
     * @return list of read record data
     */
    public ArrayList<ReadRecord> getAllReadRecords() {
        // Reads every read record, whatever its AID or mode.
        String[] columns = {COL_SFI, COL_RECORD, COL_RESPONSE, COL_RECORD_MODE, COL_CDOL_VALUE, COL_AID};
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_READ_RECORDS, columns, null, null, null, null,
                null);

        // Stays null, not an empty list, when the table has no rows.
        ArrayList<ReadRecord> readRecords = null;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            readRecords = new ArrayList<ReadRecord>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                readRecords.add(new ReadRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return readRecords;
    }

    /**
     * Method to get all cdol record data
     *
     * @return list of cdol record data
     */
    public ArrayList<CDOLRecord> getCDOLRecords() {
        ArrayList<CDOLRecord> cdolRecordList;
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads the CDOL rows of every AID together, without their AID or id.
        Cursor cursor = db.query(TABLE_CDOL, new String[]{COL_CDOL_TYPE, COL_CARD_DATAVALUE},
                null, null, null, null, null, null);
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            cdolRecordList = new ArrayList<CDOLRecord>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                cdolRecordList.add(new CDOLRecord(cursor.getString(0), cursor.getString(1)));
                cursor.moveToNext();
            }
        } else
            cdolRecordList = null;
        cursor.close();
        db.close();
        return cdolRecordList;
    }

    /**
     * Returns the first GenAC row for the AID whose data length equals dataLength and whose P1
     * pattern matches p1, or null when none does.
     */
    public GenACRecord getGenACRecordWithCommandAndP1(int dataLength, byte p1, String aid) {
        GenACRecord result = null;
        // p1 & 0xFF maps the signed byte to 0..255, since toBinaryString of a negative byte gives
        // 32 bits; %8s then left-pads with spaces that become zeros. Example: p1 0x40 gives
        // "1000000", padded to "01000000"; (byte) 0x80 gives "10000000".
        String currentP1 = String.format("%8s", Integer.toBinaryString(p1 & 0xFF)).replace(' ', '0');
        String[] args = {aid};
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<GenACRecord> genACRecords = new ArrayList<GenACRecord>();
        String[] columns = {COL_DATA_LENGTH, COL_IAD_PREAMBLE, COL_REGISTRATION_MODE, COL_RESPONSE_FORMAT,
                COL_CRYPTOGRAM_INFORMATION_DATA, COL_ATC, COL_APPLICATION_CRYPTOGRAM, COL_SIGNED_DYNAMIC_DATA,
                COL_P1_BIT_PATTERN, COL_AID};

        // Rows come back in id order, so a row inserted earlier wins when several match.
        Cursor cursor = db.query(TABLE_GEN_AC, columns, COL_AID + "=?",
                args, null, null, COL_ID + " ASC", null);
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                genACRecords.add(new GenACRecord(cursor.getInt(0), cursor
                        .getString(1), cursor.getString(2), cursor.getInt(3), cursor
                        .getString(4), cursor.getString(5), cursor.getString(6), cursor
                        .getString(7), cursor.getString(8), cursor.getString(9)));
                cursor.moveToNext();
            }
        }
        for (GenACRecord record : genACRecords) {
            // Length is compared in Java, not in SQL, so every row for the AID is loaded and rows
            // of another length are skipped here.
            if (record.getCommandDataLength() == dataLength) {
                // A row with no P1 pattern matches any P1 of the right length.
                if (record.getP1() == null) {
                    result = record;
                    break;
                }
                // '?' positions in the stored pattern are wildcards; every other position must
                // equal the same bit of currentP1. A pattern longer than 8 characters would index
                // past currentP1 and throw.
                boolean matches = true;
                // Example: pattern "1???0000" matches 0x80 ("10000000") and 0xF0 ("11110000") but
                // not 0x81 ("10000001"). A pattern shorter than 8 checks only the leading bits, so
                // "10" matches any P1 from 0x80 to 0xBF.
                for (int i = 0; i < record.getP1().length(); i++) {
                    if (record.getP1().charAt(i) == '?') {
                        continue;
                    }
                    if (record.getP1().charAt(i) != currentP1.charAt(i)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    // The first matching record is returned.
                    result = record;
                    break;
                }
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Method to get all RSA key record data
     *
     * @return list of RSA key record data
     */
    public ArrayList<RSAKey> getRSAKeys() {
        // The projection order (name, modulus, exponent, private exponent) differs from the insert
        // order in addRSAKeys; the constructor below takes this order and reads the exponent as an
        // int.
        String[] columns = {COL_KEY_NAME, COL_KEY_MODULUS, COL_KEY_EXPONENT, COL_KEY_PRIVATE_EXPONENT};
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_RSA_KEYS, columns, null, null, null, null,
                null, null);
        ArrayList<RSAKey> rsaKeys = null;
        // Any other row count, such as 2 or 4, yields null, so a partial key set looks the same to
        // callers as no keys at all.
        if ((null != cursor) && (cursor.getCount() == NUMBER_OF_KEYS)) {
            rsaKeys = new ArrayList<RSAKey>(NUMBER_OF_KEYS);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rsaKeys.add(new RSAKey(cursor.getString(0), cursor
                        .getString(1), cursor.getInt(2), cursor.getString(3)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return rsaKeys;
    }

    /**
     * Method to get the read record for the given SFI, record number, transaction mode and AID
     *
     * @return the matching read record, or a "6A83" response if none is stored
     */
    public ReadRecord getReadRecord(byte sfi, byte record, int transactionMode, String aid) {
        // Formatting a Byte with %02x gives two unsigned hex digits: 0x0C becomes "0c" and (byte)
        // 0x8C becomes "8c", uppercased to "0C" and "8C". Stored SFI and record values must use
        // this two-digit uppercase form to match.
        String sfiString = String.format("%02x", sfi).toUpperCase();
        String recordString = String.format("%02x", record).toUpperCase();
        String[] args = {sfiString, recordString, getModeKeyFromTransactionMode(transactionMode), aid};
        String[] columns = {COL_SFI, COL_RECORD, COL_RESPONSE, COL_RECORD_MODE, COL_CDOL_VALUE, COL_AID};

        SQLiteDatabase db = this.getReadableDatabase();

        // The first query asks for a row stored for exactly the requested mode.
        Cursor cursor = db.query(TABLE_READ_RECORDS, columns, COL_SFI + "=? AND " + COL_RECORD + "=? AND " + COL_RECORD_MODE + "=? AND " + COL_AID + "=?",
                args, null, null, null, "1");
        ReadRecord readRecord;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            // "9000" is appended to the stored response, so stored responses hold only the data
            // without that trailing status.
            readRecord = new ReadRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2) + "9000", cursor.getString(3), cursor.getString(4), cursor.getString(5));
        } else {
            // Fallback to a row stored for either mode. Example: sfi 1, record 2 and MODE_EMV
            // first looks for ("01", "02", EMV key, aid), then for ("01", "02", either key, aid).
            String[] defaultArgs = {sfiString, recordString, KEY_MODE_EITHER, aid};
            cursor.close();
            cursor = db.query(TABLE_READ_RECORDS, columns, COL_SFI + "=? AND " + COL_RECORD + "=? AND " + COL_RECORD_MODE + "=? AND " + COL_AID + "=?",
                    defaultArgs, null, null, null, "1");
            if ((null != cursor) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                readRecord = new ReadRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2) + "9000", cursor.getString(3), cursor.getString(4), cursor.getString(5));
            } else
                readRecord = new ReadRecord(sfiString, recordString, "6A83", KEY_MODE_EITHER, null, aid);
        }
        cursor.close();
        db.close();
        return readRecord;
    }

    /**
     * Finds a registration row by mode and key, narrowed to an AID only when aid is not null; with
     * a null aid a row of any AID can match.
     */
    public RegistrationRecord getRegistrationRecord(String mode, String dataKey, String aid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        if (aid == null) {
            cursor = db.query(TABLE_REGISTRATION,
                    new String[]{COL_REGISTRATION_MODE, COL_REGISTRATION_DATAKEY,
                            COL_REGISTRATION_DATAVALUE, COL_REGISTRATION_SENDFLAG}, COL_REGISTRATION_MODE
                            + "=? AND " + COL_REGISTRATION_DATAKEY + "=?",
                    new String[]{mode, dataKey}, null, null, null, null);
        } else {
            cursor = db.query(TABLE_REGISTRATION,
                    new String[]{COL_REGISTRATION_MODE, COL_REGISTRATION_DATAKEY,
                            COL_REGISTRATION_DATAVALUE, COL_REGISTRATION_SENDFLAG, COL_AID}, COL_REGISTRATION_MODE
                            + "=? AND " + COL_REGISTRATION_DATAKEY + "=? AND " + COL_AID + "=?",
                    new String[]{mode, dataKey, aid}, null, null, null, null);
        }

        RegistrationRecord sr;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            // Only the first row is used, and with no ORDER BY, which duplicate comes first is not
            // defined. The returned record carries the aid argument, not a column value.
            sr = new RegistrationRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), aid);
        } else
            sr = null;
        cursor.close();
        db.close();
        return sr;
    }

    /**
     * Method to get all symmetric keys from database
     *
     * @return list of symmetric key record data
     */
    public ArrayList<SymmetricKey> getSymmetricKeys() {
        String[] columns = {COL_KEY_NAME, COL_KEY_VALUE};
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SYMMETRIC_KEYS, columns, null, null, null, null,
                null);
        ArrayList<SymmetricKey> symmetricKeys = null;
        // Same all-or-null rule as getRSAKeys: exactly NUMBER_OF_KEYS rows yields a list, any
        // other count yields null.
        if ((null != cursor) && (cursor.getCount() == NUMBER_OF_KEYS)) {
            symmetricKeys = new ArrayList<SymmetricKey>(NUMBER_OF_KEYS);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                symmetricKeys.add(new SymmetricKey(cursor.getString(0), cursor
                        .getString(1)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return symmetricKeys;
    }

    /**
     * This is to check if the pin load has reach the validTime from the configuration
     */
    public boolean isPasscodeValid() {
        // With no PINVALIDTIME row the passcode is not valid.
        CardDataRecord validTimeRecord = getCardDataRecord(KEY_PIN_VALID_UNTIL);
        // The one-argument getCardDataRecord does not filter on AID, so when several AIDs store
        // this key, the first row SQLite returns decides.
        if (validTimeRecord == null)
            return false;
        String rValue = validTimeRecord.getDataValue();
        Date validTime = null;
        try {
            // The stored time must use the "yyyy-MM-dd HH:mm:ss" format, for example "2000-01-31
            // 23:59:00". If parsing fails, validTime stays null and the passcode is not valid.
            validTime = sqliteDateFormat.parse(rValue);
        } catch (Exception ex) {
        }
        Date now = new Date();
        // Valid only strictly before the stored time: at exactly that second compareTo returns 0
        // and the result is false.
        return validTime != null && (now.compareTo(validTime) < 0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created, and builds every table.
        createDatabaseTables(db, false);
    }
    //For First time registration
    public void onNewCardRegistration() {
        // Drops every table except TABLE_ATC and recreates them empty, so stored card data, keys
        // and records are lost while per-card ATC counters remain.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(SQL_DROP_FGMT + TABLE_GPO);
        db.execSQL(SQL_DROP_FGMT + TABLE_REGISTRATION);
        db.execSQL(SQL_DROP_FGMT + TABLE_CARD);
        db.execSQL(SQL_DROP_FGMT + TABLE_RSA_KEYS);
        db.execSQL(SQL_DROP_FGMT + TABLE_SYMMETRIC_KEYS);
        db.execSQL(SQL_DROP_FGMT + TABLE_READ_RECORDS);
        db.execSQL(SQL_DROP_FGMT + TABLE_CDOL);
        db.execSQL(SQL_DROP_FGMT + TABLE_GEN_AC);
        // Recreation succeeds even though the ATC table still exists, because its CREATE statement
        // uses IF NOT EXISTS.
        createDatabaseTables(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Whatever oldVersion and newVersion are, all data except the ATC table is discarded, as
        // in onNewCardRegistration, and the schema is rebuilt.
        db.execSQL(SQL_DROP_FGMT + TABLE_REGISTRATION);
        db.execSQL(SQL_DROP_FGMT + TABLE_CARD);
        db.execSQL(SQL_DROP_FGMT + TABLE_GPO);
        db.execSQL(SQL_DROP_FGMT + TABLE_RSA_KEYS);
        db.execSQL(SQL_DROP_FGMT + TABLE_SYMMETRIC_KEYS);
        db.execSQL(SQL_DROP_FGMT + TABLE_READ_RECORDS);
        db.execSQL(SQL_DROP_FGMT + TABLE_CDOL);
        db.execSQL(SQL_DROP_FGMT + TABLE_GEN_AC);
        createDatabaseTables(db, false);
    }

    /**
     * Method to add CDOL info to database
     *
     * @param cdolRecords to write to database
     */
    public void addCDOLRecords(ArrayList<CDOLRecord> cdolRecords) {
        // Stores CDOL rows with a NULL AID; the overload below tags each row with an AID.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CDOLRecord record : cdolRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_CDOL_TYPE, record.getCdolType());
                values.put(COL_CARD_DATAVALUE, record
                        .getCdolValueHex());
                db.insert(TABLE_CDOL, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
            // Here the database is closed inside finally, so it is closed even if endTransaction
            // throws.
            db.close();
        }

    }

    /**
     * Same batch insert, with every row tagged with the given AID.
     */
    public void addCDOLRecords(ArrayList<CDOLRecord> cdolRecords, String aid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CDOLRecord record : cdolRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_AID, aid);
                values.put(COL_CDOL_TYPE, record.getCdolType());
                values.put(COL_CARD_DATAVALUE, record
                        .getCdolValueHex());
                db.insert(TABLE_CDOL, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Method to add Read records to database
     *
     * @param readRecords to write to database
     */
    public void addReadRecords(ArrayList<ReadRecord> readRecords) {
        // Rows stored here have a NULL AID, so getReadRecord, which always filters on aid=?, never
        // returns them; getAllReadRecords does.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ReadRecord record : readRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_SFI, record.getSfi());
                values.put(COL_RECORD, record.getRecord());
                values.put(COL_RESPONSE, record
                        .getResponse());
                values.put(COL_RECORD_MODE, record
                        .getMode());
                values.put(COL_CDOL_VALUE, record.getCdol());

                db.insert(TABLE_READ_RECORDS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Tags each read record with aid, which is the form getReadRecord can find.
     */
    public void addReadRecords(ArrayList<ReadRecord> readRecords, String aid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ReadRecord record : readRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_AID, aid);
                values.put(COL_SFI, record.getSfi());
                values.put(COL_RECORD, record.getRecord());
                values.put(COL_RESPONSE, record
                        .getResponse());
                values.put(COL_RECORD_MODE, record
                        .getMode());
                values.put(COL_CDOL_VALUE, record.getCdol());

                db.insert(TABLE_READ_RECORDS, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Method to add GPO records to database
     *
     * @param gpoRecords to write to database
     */
    public void addGPORecords(ArrayList<GPORecord> gpoRecords) {
        // GPO rows without an AID, which getAllGPORecords does not return because it matches the
        // AID by equality.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (GPORecord record : gpoRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_GPO_TERMINAL_TYPE,
                        record.getTerminalType());
                values.put(COL_CARD_DATAVALUE, record
                        .getResponse());
                values.put(COL_GPO_AFL, record.getAFL());
                values.put(COL_GPO_AIP, record.getAIP());
                values.put(COL_BIT_PATTERN, record
                        .getCommandBitPattern());
                values.put(COL_MOBILE_CVM, record
                        .getMobileCVM());
                db.insert(TABLE_GPO, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Each row gets the given AID, and the autoincrement id keeps the list order for
     * getAllGPORecords.
     */
    public void addGPORecords(ArrayList<GPORecord> gpoRecords, String aid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (GPORecord record : gpoRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_AID, aid);
                values.put(COL_GPO_TERMINAL_TYPE,
                        record.getTerminalType());
                values.put(COL_CARD_DATAVALUE, record
                        .getResponse());
                values.put(COL_GPO_AFL, record.getAFL());
                values.put(COL_GPO_AIP, record.getAIP());
                values.put(COL_BIT_PATTERN, record
                        .getCommandBitPattern());
                values.put(COL_MOBILE_CVM, record
                        .getMobileCVM());
                db.insert(TABLE_GPO, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();

    }

    /**
     * GenAC rows with a NULL AID, which getGenACRecordWithCommandAndP1 does not return since it
     * filters on aid=?.
     */
    public void addGenACRecords(ArrayList<GenACRecord> genACRecords) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (GenACRecord record : genACRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_REGISTRATION_MODE, record.getMode());
                values.put(COL_DATA_LENGTH, record.getCommandDataLength());
                values.put(COL_RESPONSE_FORMAT, record.getFormat());
                values.put(COL_IAD_PREAMBLE, record.getIadPreamble());
                values.put(COL_CRYPTOGRAM_INFORMATION_DATA, record.getCryptogramInformationData());
                // Writes the "atc" column, which getGenACRecordWithCommandAndP1 reads back through
                // COL_ATC.
                values.put(COL_APPLICATION_TRANSACTION_COUNTER, record.getApplicationTransactionCounter());
                values.put(COL_APPLICATION_CRYPTOGRAM, record.getApplicationCryptogram());
                values.put(COL_SIGNED_DYNAMIC_DATA, record.getSignedDynamicData());
                // The pattern may hold '?' wildcards, or be null to match any P1.
                values.put(COL_P1_BIT_PATTERN, record.getP1());
                db.insert(TABLE_GEN_AC, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Each row is tagged with applicationId, the form the GenAC lookup can find.
     */
    public void addGenACRecords(ArrayList<GenACRecord> genACRecords, String applicationId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (GenACRecord record : genACRecords) {
                ContentValues values = new ContentValues();
                values.put(COL_AID, applicationId);
                values.put(COL_REGISTRATION_MODE, record.getMode());
                values.put(COL_DATA_LENGTH, record.getCommandDataLength());
                values.put(COL_RESPONSE_FORMAT, record.getFormat());
                values.put(COL_IAD_PREAMBLE, record.getIadPreamble());
                values.put(COL_CRYPTOGRAM_INFORMATION_DATA, record.getCryptogramInformationData());
                values.put(COL_APPLICATION_TRANSACTION_COUNTER, record.getApplicationTransactionCounter());
                values.put(COL_APPLICATION_CRYPTOGRAM, record.getApplicationCryptogram());
                values.put(COL_SIGNED_DYNAMIC_DATA, record.getSignedDynamicData());
                values.put(COL_P1_BIT_PATTERN, record.getP1());
                db.insert(TABLE_GEN_AC, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * Returns the first row with this key under any AID, or null if the key is not stored.
     */
    public CardDataRecord getCardDataRecord(String dataKey) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CARD, new String[]{COL_CARD_DATAKEY, COL_CARD_DATAVALUE, COL_AID},
                COL_CARD_DATAKEY + "=?", new String[]{dataKey}, null, null, null, "1");
        CardDataRecord cdr;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            cdr = new CardDataRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        } else
            cdr = null;
        cursor.close();
        db.close();
        return cdr;
    }

    /**
     * Matches key and AID exactly; a NULL-AID row is never returned here, since aid=? is not true
     * for NULL.
     */
    public CardDataRecord getCardDataRecord(String dataKey, String aid) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CARD, new String[]{COL_CARD_DATAKEY, COL_CARD_DATAVALUE, COL_AID},
                COL_CARD_DATAKEY + "=? AND " + COL_AID + "=?", new String[]{dataKey, aid}, null, null, null, "1");
        CardDataRecord cdr;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            cdr = new CardDataRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        } else
            cdr = null;
        cursor.close();
        db.close();
        return cdr;
    }

    /**
     * Method to update card data value
     *
     * @param cardDataRecord to write to database
     */
    public void addCardDataRecord(CardDataRecord cardDataRecord) {
        // Stores a key/value row with a NULL AID. Rows of the same key that do carry an AID are
        // left untouched.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_CARD_DATAKEY, cardDataRecord.getDataKey());
            values.put(COL_CARD_DATAVALUE, cardDataRecord.getDataValue());

            // No column in the card table is unique or a primary key, so CONFLICT_REPLACE never
            // finds a conflict; the key's earlier row without an AID is deleted first, so the new
            // value replaces it.
            db.delete(TABLE_CARD, COL_CARD_DATAKEY + "=? AND " + COL_AID + " IS NULL", new String[]{cardDataRecord.getDataKey()});
            db.insertWithOnConflict(TABLE_CARD, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
        }
        db.close();
    }

    public void addCardDataRecord(CardDataRecord cardDataRecord, String aid) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_AID, cardDataRecord.getAid());
            values.put(COL_CARD_DATAKEY, cardDataRecord.getDataKey());
            values.put(COL_CARD_DATAVALUE, cardDataRecord.getDataValue());

            // The key's earlier row for the same AID, or for none, is replaced.
            db.execSQL("DELETE FROM " + TABLE_CARD + " WHERE " + COL_CARD_DATAKEY + "=? AND " + COL_AID + " IS ?",
                    new Object[]{cardDataRecord.getDataKey(), cardDataRecord.getAid()});
            // After the delete, this insert leaves a single row for the key and AID.
            db.insertWithOnConflict(TABLE_CARD, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
        }
        db.close();
    }

    /**
     * Method to update ATC value
     *
     * @param atcObj to write to database
     */
    public int updateATC(ATC atcObj) {
        // Inserts a row for a new card or updates the existing one, returning the number of rows
        // written.
        SQLiteDatabase db = this.getWritableDatabase();
        int r = 0;
        long newId = 0;
        ContentValues values = new ContentValues();
        values.put(COL_CARD_NAME, atcObj.getCardName());
        values.put(COL_ATC, atcObj.getATC());
        // CONFLICT_IGNORE makes insert return -1 when cardName already exists. Example: the first
        // call for card A with ATC 5 inserts and returns 1; a later call with 6 gets -1, updates
        // the row to 6 and returns 1.
        newId = db.insertWithOnConflict(TABLE_ATC, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if ((int) newId == -1) {
            r = db.update(TABLE_ATC, values, COL_CARD_NAME + "=?",
                    new String[]{atcObj.getCardName()});
        } else
            r = 1;
        return r;
    }
}
