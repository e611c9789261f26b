package com.telrilor.android.testemulator.hce.javacard.model;

import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.hce.database.CardDataRecord;
import com.telrilor.android.testemulator.hce.database.GPORecord;
import com.telrilor.android.testemulator.hce.database.GenACRecord;
import com.telrilor.android.testemulator.hce.database.ReadRecord;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;

import java.util.ArrayList;

/**
 * The records parsed from one application of a card image, as they go into the database.
 */
public class EMVApplet {
    /**
     * The constructor keeps the caller's lists as they are, and the getters hand out those same
     * lists. A change made through either side shows in this applet.
     */
    private final ArrayList<ReadRecord> readRecords;
    private final ArrayList<GPORecord> gpoRecords;
    private final ArrayList<GenACRecord> genACRecords;
    private final ArrayList<RegistrationRecord> cardRecords;
    private final ArrayList<CDOLRecord> cdols;
    private final CardDataRecord select;
    private final String aid;
    private final CardDataRecord pin;

    public EMVApplet(ArrayList<ReadRecord> readRecords, ArrayList<GPORecord> gpoRecords,
                     ArrayList<GenACRecord> genACRecords, ArrayList<RegistrationRecord> cardRecords,
                     ArrayList<CDOLRecord> cdols, CardDataRecord select, String aid, CardDataRecord pin) {
        this.readRecords = readRecords;
        this.gpoRecords = gpoRecords;
        this.genACRecords = genACRecords;
        this.cardRecords = cardRecords;
        this.cdols = cdols;
        this.select = select;
        this.aid = aid;
        this.pin = pin;
    }

    /**
     * True when the applet holds what a transaction reads: an AID, the SELECT answer, and at least
     * one GPO, READ RECORD and GENERATE AC record.
     */
    public boolean isAppletDataComplete() {
        // The check never looks at cdols, cardRecords or pin. An empty AID counts as missing. A
        // null list throws NullPointerException here instead of giving false.
        return aid != null && aid.length() > 0
                && select != null && select.getDataValue() != null
                && !gpoRecords.isEmpty() && !readRecords.isEmpty() && !genACRecords.isEmpty();
    }

    /**
     * This goes into the list passed to the constructor, so whoever holds that list sees the new
     * record.
     */
    public void addRegistrationRecord(RegistrationRecord record) {
        cardRecords.add(record);
    }

    public ArrayList<RegistrationRecord> getCardRecords() {
        return cardRecords;
    }

    public ArrayList<ReadRecord> getReadRecords() {
        return readRecords;
    }

    public ArrayList<GPORecord> getGpoRecords() {
        return gpoRecords;
    }

    public ArrayList<GenACRecord> getGenACRecords() {
        return genACRecords;
    }

    public ArrayList<CDOLRecord> getCdols() {
        return cdols;
    }

    public CardDataRecord getSelect() {
        return select;
    }

    public CardDataRecord getPin() {
        return pin;
    }

    public String getAid() {
        return aid;
    }
}
