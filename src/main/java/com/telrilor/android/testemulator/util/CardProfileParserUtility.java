/*
 * Turns a JSON card image into database records that personalize an emulated contactless EMV card.
 * parseJSON reads the "Crypto" keys and then the "Contactless" "Application" value, which is
 * either one object for a single application or an array whose first entry is the PPSE response.
 * Each route builds EMVApplet objects by dispatching every terminal request by name (ReadRecord,
 * GPO, Select, GenAC) to helpers that mostly delegate to TLVSupport, and both routes end in
 * persoCard. persoCard rejects incomplete applets, calls onNewCardRegistration on the
 * DatabaseHandler, derives a session key when an MKAC key and a PAN record exist, and then writes
 * every record list. addCardInfo and parseLogSigningKey stand apart: the first writes one log-name
 * registration record, and the second pulls an RSA key from a fixed position in a differently
 * rooted card image.
 */
package com.telrilor.android.testemulator.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telrilor.android.testemulator.hce.contactless.crypto.CryptoHelper;
import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.hce.database.CardDataRecord;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.hce.database.GPORecord;
import com.telrilor.android.testemulator.hce.database.GenACRecord;
import com.telrilor.android.testemulator.hce.database.RSAKey;
import com.telrilor.android.testemulator.hce.database.ReadRecord;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;
import com.telrilor.android.testemulator.hce.database.SymmetricKey;
import com.telrilor.android.testemulator.hce.javacard.TLV;
import com.telrilor.android.testemulator.hce.javacard.TLVSupport;
import com.telrilor.android.testemulator.hce.javacard.model.EMVApplet;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.ui.model.EPTestCase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_LOG_PARTIAL_NAME;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_EITHER;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_EMV;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_MAGSTRIPE;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PAN;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PAN_SEQ_NUM;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PDOL;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PIN;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PPSE;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_SELECT_BY_ID;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_SERVICE_CODE;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_SESSION_KEY;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.MODE_CARD;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PERSO_NO_SEND_FLAG;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PERSO_SEND_FLAG;

public class CardProfileParserUtility {

    private static final String TAG = "CardProfileParserUtility";
    /**
     * Used only to get a DatabaseHandler through getHelper in addCardInfo and persoCard.
     */
    private final Context context;
    private ArrayList<CardDataRecord> parsedDataRecords;
    /**
     * Does the tag-level JSON and TLV work; it is not final because parseJSON recreates it when it
     * is null.
     */
    private TLVSupport tlvSupport;
    /**
     * Derives the session key in both persoCard overloads from an MKAC key, a PAN and an optional
     * PAN sequence number.
     */
    private CryptoHelper cryptoHelper;

    public CardProfileParserUtility(Context context) {
        this.cryptoHelper = new CryptoHelper();
        this.context = context;
        tlvSupport = new TLVSupport();
    }

    /**
     * Returns true only when persoCard stored the card, and false for a null image. A missing
     * "Crypto", "Contactless" or "Application" key throws JSONException from the org.json getters
     * rather than returning false.
     */
    public boolean parseJSON(@NonNull JSONObject jsonCardImage) throws JSONException {

        if (jsonCardImage == null) {
            return false;
        }

        if (tlvSupport == null)
            tlvSupport = new TLVSupport();

        JSONObject jsonCrypto = jsonCardImage.getJSONObject("Crypto");

        // These key lists are used only by the multi-application route; parseSingleton parses the
        // keys again from the same jsonCrypto.
        ArrayList<SymmetricKey> symmetricKeys = parseSymmetricKeys(jsonCrypto);
        ArrayList<RSAKey> rsaKeys = parseAsymmetricKeys(jsonCrypto);

        JSONObject contactless = jsonCardImage.getJSONObject("Contactless");
        if (contactless != null) {
            // get returns the raw value, so its type chooses the route: an object means one
            // application, and an array means a PPSE entry followed by applications.
            Object o = contactless.get("Application");
            if (o instanceof JSONObject) { //Singleton
                return parseSingleton((JSONObject) o, jsonCrypto);
            } else { //JSONArray
                JSONArray apps = contactless.getJSONArray("Application");
                if (apps != null) {
                    return parseApplet(apps, jsonCrypto, symmetricKeys, rsaKeys);
                }
            }
        }
        return false;
    }


    public boolean addCardInfo(CardVariant cardVariant, String emvCoVersion) {
        if (cardVariant == null) return false;

        // The record has the no-send flag and no AID; its text is the variant's log preamble for
        // the given EMVCo version.
        RegistrationRecord rr = new RegistrationRecord(MODE_CARD, KEY_LOG_PARTIAL_NAME,cardVariant.generateLogFilePreamble(emvCoVersion), PERSO_NO_SEND_FLAG, null);

        DatabaseHandler helper = DatabaseHandler.getHelper(context);
        helper.addRegistrationRecord(rr);

        return true;
    }

    public boolean addCardInfo(@NonNull EPTestCase eptc) {
        if (eptc == null) return false;

        RegistrationRecord rr = new RegistrationRecord(MODE_CARD, KEY_LOG_PARTIAL_NAME, eptc.partialLogName(), PERSO_NO_SEND_FLAG, null);

        DatabaseHandler helper = DatabaseHandler.getHelper(context);
        helper.addRegistrationRecord(rr);

        return true;
    }


    /**
     * A null crypto object yields null instead of a list; otherwise parsing is left to TLVSupport,
     * and parseAsymmetricKeys below follows the same pattern.
     */
    private ArrayList<SymmetricKey> parseSymmetricKeys(JSONObject jsonCrypto) throws JSONException {
        if (jsonCrypto == null) {
            return null;
        } else {
            return tlvSupport.parseSymmetricKeys(jsonCrypto);
        }
    }

    private ArrayList<RSAKey> parseAsymmetricKeys(JSONObject jsonCrypto) {
        if (jsonCrypto == null) {
            return null;
        } else {
            return tlvSupport.parseAsymmetricKeys(jsonCrypto);
        }
    }

    /**
     * Yields null when "Crypto" has no "PIN" key; otherwise a KEY_PIN record with no AID that
     * holds the string exactly as written.
     */
    private CardDataRecord parsePIN(JSONObject jsonCrypto) throws JSONException {
        CardDataRecord pinDataRecord = null;

        if (jsonCrypto.has("PIN")) {
            String pinData = jsonCrypto.getString("PIN");
            pinDataRecord = new CardDataRecord(KEY_PIN, pinData, null);
        }

        return pinDataRecord;
    }

    /*
     * Parses a card image with several applications; the first entry holds the PPSE response.
     */
    private boolean parseApplet(JSONArray apps, JSONObject jsonCrypto, ArrayList<SymmetricKey> symmetricKeys, ArrayList<RSAKey> rsaKeys) throws JSONException {

        ArrayList<EMVApplet> appletList = new ArrayList<>();


        // Entry 0 is read only for its CardResponse tag, which becomes the TLV string that
        // persoCard stores as the KEY_PPSE registration record; a first entry lacking this chain
        // throws JSONException.
        JSONObject ppseResponseTag = apps.getJSONObject(0).getJSONObject("TerminalRequest").getJSONObject("CardResponse").getJSONObject("Tag");
        String ppseTLV = tlvSupport.parseJsonObject(ppseResponseTag);

        String aid = null;
        String selectByIdDataValue = null;
        CardDataRecord selectCard = null;
        CardDataRecord pinRecord = null;

        // Starts at 1 because entry 0 is the PPSE, and each later entry becomes one EMVApplet with
        // fresh record lists. With only the PPSE entry, appletList stays empty and persoCard
        // returns false.
        for (int appCounter = 1; appCounter < apps.length(); appCounter++) {
            ArrayList<ReadRecord> readRecords = new ArrayList<>();
            ArrayList<GPORecord> gpoRecords = new ArrayList<>(2);
            ArrayList<RegistrationRecord> registrationRecords = new ArrayList<>();
            ArrayList<CDOLRecord> cdolRecords = new ArrayList<>(2);
            ArrayList<GenACRecord> genACRecords = new ArrayList<>(3);

            JSONObject tempApplet = apps.getJSONObject(appCounter);
            // Each applet starts with no SELECT data of its own.
            selectByIdDataValue = null;
            selectCard = null;
            TLV pdolTLV = tlvSupport.parsePDOL(tempApplet);
            JSONArray terminalRequests = tempApplet.getJSONArray("TerminalRequest");
            int totalTerminalRequests = terminalRequests.length();

            // Spaces are stripped here, so "A0 00 01" becomes "A00001"; parseSingleton keeps the
            // AID as written.
            aid = tempApplet.getString("AID").replace(" ", "");

            // Requests are handled in array order, and names match ignoring case. Unknown names
            // add no records but still rebuild selectCard.
            for (int i = 0; i < totalTerminalRequests; i++) {
                JSONObject terminalRequest = terminalRequests.getJSONObject(i);
                String name = terminalRequest.getString("name");
                if (name.equalsIgnoreCase("ReadRecord")) {
                    // The CDOL and registration lists of this applet are passed in, so a read
                    // record can add to them as well as return rows.
                    ArrayList<ReadRecord> tempRecords = parseReadRecordIntoList(terminalRequest, cdolRecords, registrationRecords, aid);
                    for (ReadRecord tempRecord : tempRecords) {
                        readRecords.add(tempRecord);
                    }
                } else if (name.equalsIgnoreCase("GPO")) {
                    GPORecord gpoTemp = parseGPORecord(terminalRequest, registrationRecords, aid);
                    if (gpoTemp != null) {
                        gpoRecords.add(gpoTemp);
                    }
                } else if (name.equalsIgnoreCase("Select")) {
                    selectByIdDataValue = tlvSupport.parseSelectJSONObject(terminalRequest);
                } else if (name.equalsIgnoreCase("GenAC")) {
                    GenACRecord genAC = parseGenACRecord(terminalRequest, aid);
                    if (genAC != null) {
                        genACRecords.add(genAC);
                    }
                }
                // Rebuilt on every terminal request, so it holds the last Select value seen for
                // this AID; if no Select request exists yet, the value is null and the applet is
                // incomplete.
                selectCard = new CardDataRecord(KEY_SELECT_BY_ID, selectByIdDataValue, aid);
            }
            if (pdolTLV != null) {
                // The PDOL registration is added after all requests, so it follows any
                // registrations the requests put in this applet's list; a missing PDOL adds
                // nothing.
                registrationRecords.add(new RegistrationRecord(MODE_CARD, KEY_PDOL, pdolTLV.tlvHex(), PERSO_SEND_FLAG, aid));
            }


            // Added only when TLVSupport returns a pin try counter record for this applet.
            RegistrationRecord pinTryCounterRegistrationRecord = tlvSupport.getPinTryCounter(tempApplet, aid);
            if (pinTryCounterRegistrationRecord != null) {
                registrationRecords.add(pinTryCounterRegistrationRecord);
            }

            // Every applet gets a PIN record from the same card-wide "PIN" value, so either all
            // applets share one PIN or all get null.
            pinRecord = parsePIN(jsonCrypto);

            EMVApplet applet = new EMVApplet(readRecords, gpoRecords, genACRecords, registrationRecords, cdolRecords, selectCard, aid, pinRecord);
            appletList.add(applet);
        }
        return persoCard(appletList, ppseTLV, symmetricKeys, rsaKeys);
    }

    /*
     * Parses a card image with a single application.
     */
    private boolean parseSingleton(JSONObject emvApplet, JSONObject jsonCrypto) throws JSONException {
        JSONArray terminalRequestArray = emvApplet.getJSONArray("TerminalRequest");
        int totalTerminalRequests = terminalRequestArray.length();

        TLV pdol = tlvSupport.parsePDOL(emvApplet);

        ArrayList<ReadRecord> readRecords = new ArrayList<>();
        ArrayList<GPORecord> gpoRecords = new ArrayList<>(2);
        ArrayList<RegistrationRecord> registrationRecords = new ArrayList<>();
        ArrayList<CDOLRecord> cdolRecords = new ArrayList<>(2);
        ArrayList<GenACRecord> genACRecords = new ArrayList<>(3);
        // As in the multi-applet path, a missing PDOL adds no record; here the record carries a
        // null AID.
        if (pdol != null) {
            registrationRecords.add(new RegistrationRecord(MODE_CARD, KEY_PDOL, pdol.tlvHex(), PERSO_SEND_FLAG, null));
        }

        // Used as written, spaces included, for every record of this application.
        String aid = emvApplet.getString("AID");
        CardDataRecord selectCard = null;
        String selectByIdDataValue = null;

        // Collect the records of each terminal request
        for (int i = 0; i < totalTerminalRequests; i++) {
            JSONObject terminalRequestJSONObj = terminalRequestArray.getJSONObject(i);
            String name = terminalRequestJSONObj.getString("name");

            if (name.equalsIgnoreCase("ReadRecord")) {
                ArrayList<ReadRecord> tempRecords = parseReadRecordIntoList(terminalRequestJSONObj, cdolRecords, registrationRecords, aid);
                for (ReadRecord tempRecord : tempRecords) {
                    readRecords.add(tempRecord);
                }
            } else if (name.equalsIgnoreCase("GPO")) {
                GPORecord gpoTemp = parseGPORecord(terminalRequestJSONObj, registrationRecords, aid);
                if (gpoTemp != null) {
                    gpoRecords.add(gpoTemp);
                }
            } else if (name.equalsIgnoreCase("Select")) {
                selectByIdDataValue = tlvSupport.parseSelectJSONObject(terminalRequestJSONObj);
            } else if (name.equalsIgnoreCase("GenAC")) {
                GenACRecord genAC = parseGenACRecord(terminalRequestJSONObj, aid);
                if (genAC != null) {
                    genACRecords.add(genAC);
                }
            }
        }

        // Parsed here again from jsonCrypto because this route does not receive the lists
        // parseJSON already built.
        ArrayList<SymmetricKey> symmetricKeys = parseSymmetricKeys(jsonCrypto);
        ArrayList<RSAKey> rsaKeys = parseAsymmetricKeys(jsonCrypto);

        // Built once after the loop, so it holds the value of the last Select request, or null if
        // there was none.
        selectCard = new CardDataRecord(KEY_SELECT_BY_ID, selectByIdDataValue, aid);
        CardDataRecord pinRecord = parsePIN(jsonCrypto);

        EMVApplet applet = new EMVApplet(readRecords, gpoRecords, genACRecords, registrationRecords, cdolRecords, selectCard, aid, pinRecord);
        // A null PPSE means that no KEY_PPSE record is stored for a single-application card.
        return persoCard(applet, null, symmetricKeys, rsaKeys);
    }

    /**
     * Turns one ReadRecord request into one or two ReadRecord rows. It also appends service code,
     * PAN and PAN sequence registrations and CDOL data to the caller's lists.
     */
    private ArrayList<ReadRecord> parseReadRecordIntoList(JSONObject terminalRequestJSONObj, ArrayList<CDOLRecord> cdolRecords, ArrayList<RegistrationRecord> registrationRecords, String aid) throws JSONException {

        String sfi = tlvSupport.format(terminalRequestJSONObj.getString("sfi"));
        String record = tlvSupport.format(terminalRequestJSONObj.getString("record"));
        JSONObject cardResponse = terminalRequestJSONObj.getJSONObject("CardResponse");
        // The return value is unused, so the shared cdolRecords list is the only way this step
        // reaches the caller.
        tlvSupport.tagContainsCDOL(terminalRequestJSONObj, cdolRecords);
        boolean containTrack2 = tlvSupport.tagContains(terminalRequestJSONObj, "57");
        boolean containPan = tlvSupport.tagContains(terminalRequestJSONObj, "5A");
        if (tlvSupport.tagContains(terminalRequestJSONObj, "5F30")) {

            RegistrationRecord svcTagReg = tlvSupport.parseRegistrationRecord(cardResponse, "5F30", KEY_SERVICE_CODE, aid);
            if (svcTagReg != null)
                registrationRecords.add(svcTagReg);
        }

        String readRecord = null;
        // Tag 8C content is kept unchanged on every row built below, whichever track 2 variant the
        // row carries.
        String originalTLV = tlvSupport.extractStringData(cardResponse, "8C");
        ArrayList<ReadRecord> readRecords = new ArrayList<>(2);
        if (!containTrack2) {
            // There is no track2 map the first element to ReadRecord's log data
            readRecord = tlvSupport.parseReadRecord(cardResponse);
            readRecords.add(new ReadRecord(sfi, record, readRecord, KEY_MODE_EITHER, originalTLV, aid));
        } else {
            String mergedTrack2 = tlvSupport.extractUnmodifiedData(terminalRequestJSONObj, "57");
            // A merged track 2 value that opens with "[" holds two variants; any other value is
            // handled like the no-track-2 case, giving one row in either mode.
            if (!mergedTrack2.startsWith("[")) {
                // map the first element to ReadRecord's log data
                readRecord = tlvSupport.parseReadRecord(cardResponse);
                readRecords.add(new ReadRecord(sfi, record, readRecord, KEY_MODE_EITHER, originalTLV, aid));
            } else {
                // create a ReadRecord for the EMV and the magstripe track2 data
                String[] track2 = tlvSupport.parseTrack2Data(mergedTrack2);

                TLV track2EMV = new TLV("57", track2[0]);
                readRecord = tlvSupport.parseReadRecordReplacingTag57(cardResponse, track2EMV);
                readRecords.add(new ReadRecord(sfi, record, readRecord, KEY_MODE_EMV, originalTLV, aid));

                TLV track2Magstripe = new TLV("57", track2[1]);
                readRecord = tlvSupport.parseReadRecordReplacingTag57(cardResponse, track2Magstripe);
                readRecords.add(new ReadRecord(sfi, record, readRecord, KEY_MODE_MAGSTRIPE, originalTLV, aid));

            }
        }

        // 5F34 is looked up only when 5A is present, so a sequence number without a PAN is not
        // registered.
        if (containPan) {
            RegistrationRecord pan = tlvSupport.parseRegistrationRecord(cardResponse, "5A", KEY_PAN, aid);
            RegistrationRecord panSeqNo = tlvSupport.parseRegistrationRecord(cardResponse, "5F34", KEY_PAN_SEQ_NUM, aid);
            if (pan != null) {
                registrationRecords.add(pan);
            }
            if (panSeqNo != null) {
                registrationRecords.add(panSeqNo);
            }
        }

        return readRecords;
    }

    /**
     * registrationRecords is passed straight through to TLVSupport; callers drop a null result.
     */
    private GPORecord parseGPORecord(JSONObject terminalRequestJSONObj, ArrayList<RegistrationRecord> registrationRecords, String aid) throws JSONException {
        return tlvSupport.parseGPO(terminalRequestJSONObj, registrationRecords, aid);
    }

    /**
     * Returns null for a null request, which callers drop, without calling TLVSupport.
     */
    private GenACRecord parseGenACRecord(@NonNull JSONObject terminalRequestJSONObj, String aid) throws JSONException {
        if (terminalRequestJSONObj == null) {
            return null;
        }
        return tlvSupport.parseGenACRecord(terminalRequestJSONObj, aid);
    }

    /**
     * Single-application store. It returns false before any database call when the applet is null
     * or incomplete, so a rejected card leaves stored data untouched, and onNewCardRegistration
     * runs before every add call.
     */
    private boolean persoCard(EMVApplet applet, String ppse, ArrayList<SymmetricKey> symmetricKeys, ArrayList<RSAKey> rsaKeys) {

        if (applet == null || !applet.isAppletDataComplete()) {
            return false;
        }
        if (ppse != null) {
            RegistrationRecord rr = new RegistrationRecord(MODE_CARD, KEY_PPSE, ppse, PERSO_SEND_FLAG, null);
            applet.addRegistrationRecord(rr);
        }

        DatabaseHandler helper = DatabaseHandler.getHelper(context);
        helper.onNewCardRegistration();

        SymmetricKey mkac = null;
        RegistrationRecord pan = null;
        RegistrationRecord panseq = null;

        // The last key named MKAC wins, compared ignoring case; the scan for PAN and sequence
        // number below also keeps the last match.
        for (SymmetricKey key : symmetricKeys) {
            if (key.getKeyName().equalsIgnoreCase("MKAC")) {
                mkac = key;
            }
        }

        for (RegistrationRecord record : applet.getCardRecords()) {
            if (record.getDataKey().equalsIgnoreCase(KEY_PAN)) {
                pan = record;
            } else if (record.getDataKey().equalsIgnoreCase(KEY_PAN_SEQ_NUM)) {
                panseq = record;
            }
        }

        // A session key needs both MKAC and a PAN, while panseq may be null. The key is added to
        // the applet before the applet's registration records are written, and it has no AID and
        // the no-send flag.
        if (mkac != null && pan != null) {
            String sessionKey = cryptoHelper.calculateSessionKey(mkac, pan, panseq);
            RegistrationRecord sessionKeyRecord = new RegistrationRecord(MODE_CARD, KEY_SESSION_KEY, sessionKey, PERSO_NO_SEND_FLAG, null);
            applet.addRegistrationRecord(sessionKeyRecord);
        }

        helper.addRegistrationRecords(applet.getCardRecords());
        helper.addReadRecords(applet.getReadRecords(), applet.getAid());
        helper.addGPORecords(applet.getGpoRecords(), applet.getAid());
        helper.addSymmetricKeys(symmetricKeys);
        helper.addRSAKeys(rsaKeys);
        helper.addCardDataRecord(applet.getSelect(), applet.getAid());
        // The PIN row is written here without an AID, unlike in the multi-application store.
        helper.addCardDataRecord(applet.getPin());
        helper.addCDOLRecords(applet.getCdols(), applet.getAid());
        helper.addGenACRecords(applet.getGenACRecords(), applet.getAid());


        return true;
    }

    /**
     * Multi-application store. Every applet is checked for completeness before the database is
     * touched, so one incomplete applet fails the whole card with nothing written. The PPSE, all
     * applets' registrations and the session key go into one list that is written once.
     */
    private boolean persoCard(ArrayList<EMVApplet> applets, String ppse, ArrayList<SymmetricKey> symmetricKeys, ArrayList<RSAKey> rsaKeys) {

        if (applets == null || applets.size() == 0) {
            return false;
        }
        ArrayList<RegistrationRecord> rrs = new ArrayList<>();
        if (ppse != null) {
            rrs.add(new RegistrationRecord(MODE_CARD, KEY_PPSE, ppse, PERSO_SEND_FLAG, null));
        }

        SymmetricKey mkac = null;
        RegistrationRecord pan = null;
        RegistrationRecord panseq = null;

        for (EMVApplet applet : applets) {
            if (!applet.isAppletDataComplete()) {
                return false;
            }

            rrs.addAll(applet.getCardRecords());

            // The key scan gives the same result on every pass, so mkac ends as the last MKAC key.
            // pan and panseq end as the last match across all applets, so with two applets that
            // each carry a PAN, the second applet's PAN drives the single session key.
            for (SymmetricKey key : symmetricKeys) {
                if (key.getKeyName().equalsIgnoreCase("MKAC")) {
                    mkac = key;
                }
            }

            for (RegistrationRecord record : applet.getCardRecords()) {
                if (record.getDataKey().equalsIgnoreCase(KEY_PAN)) {
                    pan = record;
                } else if (record.getDataKey().equalsIgnoreCase(KEY_PAN_SEQ_NUM)) {
                    panseq = record;
                }
            }
        }

        // One session key for the whole card, stored without an AID and with the no-send flag.
        if (mkac != null && pan != null) {
            String sessionKey = cryptoHelper.calculateSessionKey(mkac, pan, panseq);
            RegistrationRecord sessionKeyRecord = new RegistrationRecord(MODE_CARD, KEY_SESSION_KEY, sessionKey, PERSO_NO_SEND_FLAG, null);
            rrs.add(sessionKeyRecord);
        }

        DatabaseHandler helper = DatabaseHandler.getHelper(context);
        helper.onNewCardRegistration();
        helper.addRegistrationRecords(rrs);

        // Per-applet rows are keyed by each applet's AID. The key lists go to the helper on each
        // pass, and the PIN row is written only when present.
        for (EMVApplet applet : applets) {
            helper.addReadRecords(applet.getReadRecords(), applet.getAid());
            helper.addGPORecords(applet.getGpoRecords(), applet.getAid());
            helper.addSymmetricKeys(symmetricKeys);
            helper.addRSAKeys(rsaKeys);
            helper.addCardDataRecord(applet.getSelect(), applet.getAid());
            if (applet.getPin() != null) {
                helper.addCardDataRecord(applet.getPin(), applet.getAid());
            }
            helper.addCDOLRecords(applet.getCdols(), applet.getAid());
            helper.addGenACRecords(applet.getGenACRecords(), applet.getAid());
            helper.getCardDataRecord(KEY_SELECT_BY_ID, applet.getAid());
        }
        return true;
    }


    /**
     * Reads a key from a card image rooted at "EMVCoL3CardImage", not the root that parseJSON
     * expects. It takes the second application entry and its terminal request at index 13; a
     * missing key or a short array throws JSONException instead of returning null.
     */
    public RSAKey parseLogSigningKey(JSONObject jsonCardImage) throws JSONException {
        if (jsonCardImage == null) {
            return null;
        }
        JSONArray apps = jsonCardImage.getJSONObject("EMVCoL3CardImage").getJSONObject("Contactless").getJSONArray("Application");
        JSONArray readRecords = apps.getJSONObject(1).getJSONArray("TerminalRequest");
        if (readRecords == null) {
            return null;
        }
        JSONObject logKeyRecord = readRecords.getJSONObject(13);

        String name = logKeyRecord.getString("name");
        if (name.equalsIgnoreCase("ReadRecord")) {
            if (logKeyRecord.has("CardResponse")) {
                JSONObject cardResponse = logKeyRecord.getJSONObject("CardResponse");
                // The content sits two "Tag" levels deep inside CardResponse.
                cardResponse = cardResponse.getJSONObject("Tag");
                if (cardResponse != null) {
                    cardResponse = cardResponse.getJSONObject("Tag");
                    if (cardResponse != null) {
                        String value = cardResponse.getString("content");
                        value = value.replace(" ", "");
                        // After spaces are removed, the content is split on "==". Pieces 2 and 0
                        // go to RSAKey as strings and piece 1 is parsed as an int, so fewer than
                        // three pieces throws ArrayIndexOutOfBoundsException and a non-numeric
                        // piece 1 throws NumberFormatException.
                        String[] toks = value.split("==");
                        return new RSAKey("Log Signing Key", toks[2], Integer.parseInt(toks[1]), toks[0]);
                    }
                }
            }
        }
        // Reached when the request is not named ReadRecord or has no CardResponse.
        return null;
    }
}
