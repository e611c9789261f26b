package com.telrilor.android.testemulator.hce;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.hce.contactless.crypto.CryptoHelper;
import com.telrilor.android.testemulator.hce.database.ATC;
import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.hce.database.CardDataRecord;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.hce.database.GPORecord;
import com.telrilor.android.testemulator.hce.database.GenACRecord;
import com.telrilor.android.testemulator.hce.database.RSAKey;
import com.telrilor.android.testemulator.hce.database.ReadRecord;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;
import com.telrilor.android.testemulator.hce.javacard.ISO7816;
import com.telrilor.android.testemulator.hce.javacard.ISOException;
import com.telrilor.android.testemulator.hce.javacard.TransactionMode;
import com.telrilor.android.testemulator.util.StringByteUtil;

import codec.HexCodec;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_FORMAT_77;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_FORMAT_80;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_ICC_CERT_NAME;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_LOG_PARTIAL_NAME;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PIN_TRY_COUNTER;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PPSE;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_SELECT_BY_ID;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_SESSION_KEY;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.MODE_CARD;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PROFILE_APP_CRYPTO;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PROFILE_CID_FOLLOW_TERMINAL;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PROFILE_CID_FORCE_AAC;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PROFILE_CID_FORCE_ARQC;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.CLA_EMV;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.CLA_ISO;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.INS_GENAC;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.INS_GET_DATA;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.INS_GPO;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.INS_READ_RECORD;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsClaIns.INS_SELECT;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsTags.TAG_APPLICATION_CRYPTOGRAM;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsTags.TAG_ATC;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsTags.TAG_CID;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsTags.TAG_ISSUER_APP_DATA;
import static com.telrilor.android.testemulator.hce.javacard.ConstantsTags.TAG_SDD;

public class ExpressPayApplet {
    private static ExpressPayApplet instance;
    private ATC atc;
    private String aid;
    private String cardName;

    private int transactionMode = TransactionMode.MODE_NOT_SET;

    private byte terminalTypeByte;
    private byte [] iccDynamicData = new byte[38];
    private byte [] dynamicDataToSign;
    private byte [] transactionHash;
    private byte [] signature;
    private RSAKey issuerKey;

    private byte [] pdolData;
    private byte [] cdolData;

    private byte [] amountAuthorized = new byte[6];
    private byte [] amountOther = new byte [6];
    private byte [] un = new byte [4];
    private byte [] transactionCurrencyCode = new byte [2];
    private byte [] terminalCountryCode = new byte [2];
    private byte [] transactionDate = new byte [3];
    private byte [] transactionType= new byte [1];
    private byte [] tvr = new byte [5];
    private byte [] aip = new byte [0];
    private byte [] afl = new byte [0];
    private byte [] cvr;
    private byte [] issuerApplicationData;

    private byte [] applicationCryptogram = new byte [0];

    private DatabaseHandler db;
    private final byte [] tempBuffer2 = new byte [512];
    private CryptoHelper cryptoHelper = new CryptoHelper();
    private byte cvn = 0x00;
    private byte cardCIDResponse = 0; //NULL, AAC
    private StringByteUtil stringByteUtil;

    private AppletState appletState = AppletState.IDLE;

    private boolean processedGenAC = false;
    private boolean processedGPO = false;
    private boolean cdaRequested = false;
    private boolean cdaRequired = false;

    private CDOLRecord cdolFromReadRecord;
    private Context context;
    private boolean paymentAllowed;

    private byte[] assembleGenACResponseWithSignature() {
        Arrays.fill(tempBuffer2, (byte)0);
        int offset = 0;
        System.arraycopy(TAG_CID,0,tempBuffer2,offset,TAG_CID.length);
        offset += TAG_CID.length;
        tempBuffer2[offset++] = 0x01;
        tempBuffer2[offset++] = cardCIDResponse;
        System.arraycopy(TAG_ATC,0,tempBuffer2,offset,TAG_ATC.length);
        offset += TAG_ATC.length;
        tempBuffer2[offset++] = (byte)0x02;
        setShort(tempBuffer2, offset,atc.getATC());
        offset+=2;
        System.arraycopy(TAG_SDD,0,tempBuffer2,offset,TAG_SDD.length);
        offset+=TAG_SDD.length;

        if (signature == null){
            signature = HexCodec.toBytes("480473B69D11622CF9DC86C77EEC6AFFB53F8776894D7B1EB818EFB955C"
                    +"40823C68042842C01A9A97A600C5C9E61C0F51D5001DB63BDE9D03EDA3C7F275BE5"
                    +"493E6D7AB09CA45E4379D2F3FD62D663AEE8344F15934F6A1011937A1A3BA30DFCD4"
                    +"104ECBC1BAF3478E7AB91969ED3EC8CAB63CB3FB77CC7CA072FAABB627F421");
        }

        // BER length encoding is used: a single byte below 128, and 0x81 plus one byte from 128 to
        // 255.
        if (signature.length < 128){
            tempBuffer2[offset++] = (byte) signature.length;
        } else if (signature.length < 256){
            tempBuffer2[offset++] = (byte) 0x81;
            tempBuffer2[offset++] = (byte) signature.length;
        } else if (signature.length < 65535){
            tempBuffer2[offset++] = (byte) 0x82;
            tempBuffer2[offset++] = (byte) (signature.length >> 8);
            tempBuffer2[offset++] = (byte) signature.length;
        } else {
            tempBuffer2[offset++] = (byte) signature.length;
        }


        System.arraycopy(signature,0,tempBuffer2,offset,signature.length);
        offset += signature.length;

        System.arraycopy(TAG_ISSUER_APP_DATA,0,tempBuffer2,offset,TAG_ISSUER_APP_DATA.length);
        offset+=TAG_ISSUER_APP_DATA.length;
        tempBuffer2[offset++] = (byte) issuerApplicationData.length;
        System.arraycopy(issuerApplicationData,0,tempBuffer2,offset,issuerApplicationData.length);
        offset += issuerApplicationData.length;

        // The CID, ATC, SDD and IAD TLVs are built first so their total length is known before
        // they are wrapped in the 0x77 template.
        byte [] preEnvelopingData = new byte[offset];
        System.arraycopy(tempBuffer2,0,preEnvelopingData,0,offset);

        Arrays.fill(tempBuffer2, (byte)0);
        offset = 0;
        tempBuffer2[offset++] = 0x77;

        if (preEnvelopingData.length < 128) {
            tempBuffer2[offset++] = (byte) preEnvelopingData.length;
        } else if (preEnvelopingData.length < 256) {
            tempBuffer2[offset++] = (byte) 0x81;
            tempBuffer2[offset++] = (byte) preEnvelopingData.length;
        } else if (preEnvelopingData.length < 65535) {
            tempBuffer2[offset++] = (byte) 0x82;
            tempBuffer2[offset++] = (byte) (preEnvelopingData.length >> 8);
            tempBuffer2[offset++] = (byte) preEnvelopingData.length;
        } else {
            tempBuffer2[offset++] = (byte) preEnvelopingData.length;
        }

        System.arraycopy(preEnvelopingData,0,tempBuffer2,offset,preEnvelopingData.length);
        offset+=preEnvelopingData.length;

        // The status word follows the template, so the returned array is the whole response APDU.
        System.arraycopy(ISO7816.SW_NO_ERROR,0,tempBuffer2,offset,ISO7816.SW_NO_ERROR.length);
        offset+=ISO7816.SW_NO_ERROR.length;

        byte[] responseWithSignature = new byte[offset];
        System.arraycopy(tempBuffer2,0,responseWithSignature,0,responseWithSignature.length);
        return responseWithSignature;
    }

    private byte[] assembleGenACResponseWithoutSignature(GenACRecord genACRecord) {

        // Format 80 answers with a primitive 0x80 template: CID (1), ATC (2), AC (8) and IAD
        // with no tags. That gives a length of 11 plus the IAD length.
        if (genACRecord.getFormat() == KEY_FORMAT_80) {
            Arrays.fill(tempBuffer2, (byte) 0);
            int offset = 0;

            //Mandatory 80 first byte
            tempBuffer2[offset++] = (byte) 0x80;
            offset++;
            tempBuffer2[offset++] = cardCIDResponse;
            setShort(tempBuffer2, offset, atc.getATC());
            offset += 2;
            System.arraycopy(applicationCryptogram, 0, tempBuffer2, offset, 8);
            offset += 8;
            //Next mandatory data ISSUER_APPLICATION_Data
            System.arraycopy(issuerApplicationData, 0, tempBuffer2, offset, issuerApplicationData.length);
            offset += issuerApplicationData.length;
            System.arraycopy(ISO7816.SW_NO_ERROR, 0, tempBuffer2, offset, ISO7816.SW_NO_ERROR.length);
            offset += ISO7816.SW_NO_ERROR.length;

            //At the end of the offset calculate the data length and copy to the second position
            tempBuffer2[1] = (byte) (11 + issuerApplicationData.length);//CID, ATC, AC and IAD
            byte[] response2 = new byte[offset];
            System.arraycopy(tempBuffer2, 0, response2, 0, offset);
            return response2;
        }else if (genACRecord.getFormat() == KEY_FORMAT_77){
            Arrays.fill(tempBuffer2, (byte) 0);
            int offset = 0;
            tempBuffer2[offset++] = 0x77;
            offset++; //length byte, set at the end
            System.arraycopy(TAG_CID,0,tempBuffer2,offset,TAG_CID.length);
            offset+=TAG_CID.length;
            tempBuffer2[offset++] = (byte) 0x01;//cid is always length 01
            tempBuffer2[offset++] = cardCIDResponse;
            System.arraycopy(TAG_ATC,0,tempBuffer2,offset,TAG_ATC.length);
            offset+=TAG_ATC.length;
            tempBuffer2[offset++] = (byte) 0x02;//atc is 2
            setShort(tempBuffer2, offset,atc.getATC());
            offset+=2;
            System.arraycopy(TAG_APPLICATION_CRYPTOGRAM,0,tempBuffer2,offset,TAG_APPLICATION_CRYPTOGRAM.length);
            offset+=TAG_APPLICATION_CRYPTOGRAM.length;
            tempBuffer2[offset++] = (byte) 0x08;//AC is 8
            System.arraycopy(applicationCryptogram,0,tempBuffer2,offset,8);
            offset+=8;
            System.arraycopy(TAG_ISSUER_APP_DATA,0,tempBuffer2,offset,TAG_ISSUER_APP_DATA.length);
            offset+=TAG_ISSUER_APP_DATA.length;
            tempBuffer2[offset++] = (byte) issuerApplicationData.length;
            System.arraycopy(issuerApplicationData,0,tempBuffer2,offset,issuerApplicationData.length);
            offset+=issuerApplicationData.length;
            //set the template length
            tempBuffer2[1] = (byte)(23+ issuerApplicationData.length);
            System.arraycopy(ISO7816.SW_NO_ERROR,0,tempBuffer2,offset,ISO7816.SW_NO_ERROR.length);
            offset+=ISO7816.SW_NO_ERROR.length;

            byte[] response2 = new byte[offset];
            System.arraycopy(tempBuffer2,0,response2,0,response2.length);
            return response2;
        }
        // A record with any other format gets a status word instead of data.
        return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
    }

    /**
     * Builds the bits most-significant first; -128 is the 0x80 mask.
     */
    private static String byteToString(byte b){
        byte[] masks = {-128, 64, 32, 16, 8, 4, 2, 1};
        StringBuilder builder = new StringBuilder();
        for (byte m : masks){
            if ((b & m) == m){
                builder.append('1');
            } else {
                builder.append('0');
            }
        }
        return builder.toString();
    }


    private void calculateAndSignDynamicApplicationData() throws ISOException {
        Arrays.fill(tempBuffer2,(byte)0);
        int offset = 0;

        if (issuerKey.getPrivateExponentData() == null){
            throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
        } else {
            // The modulus is held as a hex string, so half its length is the key size in bytes. It
            // must be at least 63 and at most 255; tempBuffer2 also holds the signature with the
            // TLVs and template around it.
            int iksize = issuerKey.getModulus().length()/2;
            tempBuffer2[offset++] = 0x05; // signed data format
            tempBuffer2[offset++] = 0x01; // hash algorithm indicator (SHA-1)
            tempBuffer2[offset++] = (byte)iccDynamicData.length;
            System.arraycopy(iccDynamicData,0,tempBuffer2,offset,iccDynamicData.length);
            offset += iccDynamicData.length;
            //pad the rest with 0xBB
            byte [] pad = new byte[iksize - 63];
            Arrays.fill(pad, (byte)0xbb);
            System.arraycopy(pad,0,tempBuffer2,offset,pad.length);
            offset += pad.length;

            dynamicDataToSign = new byte[pad.length + iccDynamicData.length + 3];
            System.arraycopy(tempBuffer2,0,dynamicDataToSign,0,dynamicDataToSign.length);

            // The hashed input is the header, dynamic data and padding (key size minus 22 bytes)
            // followed by the 4-byte unpredictable number. That gives key size minus 18 bytes, for
            // example 110 for a 128-byte key.
            byte[] tempBuffer3 = new byte[iksize - 5 - 13];
            System.arraycopy(tempBuffer2,0,tempBuffer3,0,dynamicDataToSign.length);
            System.arraycopy(un,0,tempBuffer3,dynamicDataToSign.length,un.length);

            byte [] dataToSignHash = CryptoHelper.SHA1(tempBuffer3);

            Arrays.fill(tempBuffer2,(byte)0);
            offset = 0;
            tempBuffer2[offset++] = 0x6A;

            System.arraycopy(dynamicDataToSign,0,tempBuffer2,offset,dynamicDataToSign.length);
            offset += dynamicDataToSign.length;
            System.arraycopy(dataToSignHash,0,tempBuffer2,offset,dataToSignHash.length);
            offset +=dataToSignHash.length;

            tempBuffer2[offset++] = (byte)0xBC;

            byte [] retStream = new byte[offset];
            System.arraycopy(tempBuffer2,0,retStream,0,offset);

            signature = CryptoHelper.getDigitalSignature(retStream,issuerKey);

        }
    }

    private void calculateCryptogram(GenACRecord signAndCryptContext){
        // A stored cryptogram is used as given unless it is the placeholder text, in which case
        // one is computed with the session keys.
        if (signAndCryptContext.getApplicationCryptogram() != null && !signAndCryptContext.getApplicationCryptogram().equalsIgnoreCase(PROFILE_APP_CRYPTO)){
            applicationCryptogram = HexCodec.toBytes(signAndCryptContext.getApplicationCryptogram().replace(" ","").trim());
        } else {
            Arrays.fill(tempBuffer2,(byte) 0);
            int offset = 0;
            int cryptogramInputLength = 0;
            // Version 1 input is 6+6+2+5+2+3+1+4 terminal bytes, plus the 2-byte AIP, 2-byte ATC
            // and 4-byte CVR, giving 37 bytes when the CVR is 4 bytes. Version 2 input is UN, ATC
            // and CVR, giving 10 bytes.
            switch (cvn){
                case 1:
                    System.arraycopy(amountAuthorized,0,tempBuffer2,offset,amountAuthorized.length);
                    offset+=amountAuthorized.length;
                    System.arraycopy(amountOther,0,tempBuffer2,offset,amountOther.length);
                    offset+=amountOther.length;
                    System.arraycopy(terminalCountryCode,0,tempBuffer2,offset,terminalCountryCode.length);
                    offset+=terminalCountryCode.length;
                    System.arraycopy(tvr,0,tempBuffer2,offset,tvr.length);
                    offset+=tvr.length;
                    System.arraycopy(transactionCurrencyCode,0,tempBuffer2,offset,transactionCurrencyCode.length);
                    offset+=transactionCurrencyCode.length;
                    System.arraycopy(transactionDate,0,tempBuffer2,offset,transactionDate.length);
                    offset+=transactionDate.length;
                    System.arraycopy(transactionType,0,tempBuffer2,offset,transactionType.length);
                    offset+=transactionType.length;
                    System.arraycopy(un,0,tempBuffer2,offset,un.length);
                    offset+=un.length;
                    System.arraycopy(aip,0,tempBuffer2,offset,2);
                    offset+=2;
                    setShort(tempBuffer2,offset,atc.getATC());
                    offset+=2;
                    System.arraycopy(cvr,0,tempBuffer2,offset,cvr.length);
                    offset+=cvr.length;
                    cryptogramInputLength = offset;
                    break;

                case 2:
                    System.arraycopy(un,0,tempBuffer2,offset,un.length);
                    offset+=un.length;
                    setShort(tempBuffer2,offset,atc.getATC());
                    offset+=2;
                    System.arraycopy(cvr,0,tempBuffer2,offset,cvr.length);
                    offset+=cvr.length;
                    cryptogramInputLength = offset;
                    break;

                // Any other version returns without changing the cryptogram, so the value from the
                // previous call stays in place.
                default:
                    return;
            }

            byte [] cryptogramInput = new byte[cryptogramInputLength];
            System.arraycopy(tempBuffer2,0,cryptogramInput,0,cryptogramInputLength);
             applicationCryptogram = cryptoHelper.tripleDES(cryptogramInput);
        }

    }

    private void calculateTransactionDataHash(){
        Arrays.fill(tempBuffer2,(byte) 0);
        int offset = 0;
        System.arraycopy(pdolData,0,tempBuffer2,offset,pdolData.length);
        offset+=pdolData.length;
        System.arraycopy(cdolData,0,tempBuffer2,offset,cdolData.length);
        offset+=cdolData.length;
        // The hash covers the PDOL data and CDOL data as received, then the CID, ATC and IAD in
        // TLV form, in that order.
        System.arraycopy(TAG_CID,0,tempBuffer2,offset,TAG_CID.length);
        offset+=TAG_CID.length;
        tempBuffer2[offset++] = 0x01;
        tempBuffer2[offset++] = cardCIDResponse;
        System.arraycopy(TAG_ATC,0,tempBuffer2,offset,TAG_ATC.length);
        offset+=TAG_ATC.length;
        tempBuffer2[offset++] = 2;
        // The ATC is taken from its formatted hex form, and only its first 2 bytes are used.
        System.arraycopy(HexCodec.toBytes(atc.getFormattedATC()),0,tempBuffer2,offset,2);
        offset+=2;
        System.arraycopy(TAG_ISSUER_APP_DATA,0,tempBuffer2,offset,TAG_ISSUER_APP_DATA.length);
        offset+=TAG_ISSUER_APP_DATA.length;
        tempBuffer2[offset++] = (byte) issuerApplicationData.length;
        System.arraycopy(issuerApplicationData,0,tempBuffer2,offset,issuerApplicationData.length);
        offset+=issuerApplicationData.length;

        byte [] transactionStream = new byte[offset];
        System.arraycopy(tempBuffer2,0,transactionStream,0,offset);
        transactionHash = CryptoHelper.SHA1(transactionStream);
    }


    /**
     * One applet is shared process-wide. A later call fills in only a missing database, or else a
     * missing context, never both.
     */
    public static ExpressPayApplet getInstance(DatabaseHandler db, Context ctx){
        if (instance == null){
            instance = new ExpressPayApplet();
            instance.db = db;
            instance.context = ctx;
            instance.stringByteUtil = new StringByteUtil();
        } else if (instance.db == null){
            instance.db = db;
        } else if (instance.context == null){
            instance.context = ctx;
        }
        return instance;
    }

    /**
     * Returns a character index into the hex string, twice the byte offset, or -1 when the
     * fragment is absent.
     */
    private int getOffset(String source, byte [] fragment){
        return source.indexOf(HexCodec.toHex(fragment,0,fragment.length));
    }

    /**
     * Writes the number big-endian in two bytes. For example, 300 gives 0x01 0x2C. Only 0 to 65535
     * fits.
     */
    public static void setShort(byte[] dest, int offset, int number){
        dest[offset] = (byte)(number/256);
        dest[offset+1] = (byte)(number%256);
    }


    private void performCardRiskManagement(byte p1, GenACRecord recordContext) throws ISOException {
        if (recordContext == null){
            throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
        } else {
            cvr = new byte[4];
            cvr[0] = 3;
            cvr[2] = 0x0;
            cvr[3] = 0x0;

            // A 14-hex-character (7-byte) preamble carries its own 4-byte CVR from character 6 on.
            // Any other length builds the CVR here, with byte 1 chosen by the CID.
            if (recordContext.getIadPreamble().length() == 14) {
                cvr = HexCodec.toBytes(recordContext.getIadPreamble().substring(6));
            } else {
                switch (cardCIDResponse) {
                    case 0x00:
                        cvr[1] = (byte)0x80;
                        break;
                    case 0x40:
                        cvr[1] = (byte)0x90;
                        break;
                    case (byte) 0x80:
                        cvr[1] = (byte)0xa0;
                        break;
                    // Only AAC (0x00), ARQC (0x40) and TC (0x80) CIDs are accepted; any other CID
                    // value is rejected.
                    default:
                        throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
                }
            }
            // The issuer application data is the first 3 preamble bytes followed by the CVR. Byte
            // 0 is then overwritten with the count of the remaining bytes, for example 6 for a
            // 7-byte result.
            byte [] iadPreamble = HexCodec.toBytes(recordContext.getIadPreamble().substring(0,6)+HexCodec.toHex(cvr,0,cvr.length));
            issuerApplicationData = iadPreamble;
            issuerApplicationData[0] = (byte) (issuerApplicationData.length-1);
            // Byte 2 of the preamble selects the cryptogram version. Only 1 and 2 produce input
            // for a cryptogram.
            cvn = iadPreamble[2];
        }

    }

    public boolean isPaymentAllowed() {
        return paymentAllowed;
    }

    public byte[] processCommand(byte [] apdu) throws ISOException {
        if (apdu == null || apdu.length < 5){
            return ISO7816.SW_UNKNOWN;
        }
        byte CLA, INS, P1,P2, LC;
        CLA = apdu[0];
        INS = apdu[1];
        P1 = apdu[2];
        P2 = apdu[3];
        LC = apdu[4];

        if (CLA == CLA_ISO && INS == INS_SELECT){
            // LC is signed here, so a SELECT with more than 127 data bytes is rejected along with
            // short APDUs.
            if (LC < 0 || apdu.length < 5 + LC){
                return ISO7816.SW_UNKNOWN;
            }
            aid = HexCodec.toHex(apdu,5,5+LC);
            CardDataRecord record = db.getCardDataRecord(KEY_SELECT_BY_ID, aid);
            if (record != null){
                appletState = AppletState.SELECTED;
                cardName = db.getRegistrationRecord(MODE_CARD, KEY_LOG_PARTIAL_NAME, null).getDataValue();
                return HexCodec.toBytes(record.getDataValue() + "9000");
            } else {
                return ISO7816.SW_FILE_NOT_FOUND;
            }
        } else if (CLA == CLA_EMV && INS == INS_GPO){
            return processGPO(apdu);
        } else if (CLA == CLA_ISO && INS == INS_READ_RECORD){
            return processReadRecord(P1, P2, this.aid);
        } else if (CLA == CLA_EMV && INS == INS_GET_DATA){
            if (appletState == AppletState.IDLE || appletState == AppletState.COMPLETING){
                return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
            }
            return processGetData(P1, P2, apdu);
        }

        else if (CLA == CLA_EMV && INS == INS_GENAC){
            if (appletState != AppletState.PROCESSING){
                return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
            } else {
                // LC is read unsigned here, so GENERATE AC data can be up to 255 bytes.
                int commandLength = LC & 0xFF;
                if (apdu.length < 5 + commandLength){
                    return ISO7816.SW_UNKNOWN;
                }
                // The state moves to COMPLETING before processing, so a second GENERATE AC is
                // refused even if this one throws.
                appletState = AppletState.COMPLETING;
                byte[] command = new byte[commandLength];
                System.arraycopy(apdu, 5, command, 0, commandLength);
                return processGenAC(CLA, INS, P1, P2, LC, command);
            }
        }

        return ISO7816.SW_UNKNOWN;
    }

    /**
     * A new PPSE resets the mode and the CDA flag for the next transaction. With no PPSE record,
     * listeners are told the card is unavailable before the error is thrown.
     */
    public byte [] processPPSE(byte [] apdu) throws ISOException{
        transactionMode = TransactionMode.MODE_NOT_SET;
        cdaRequired = false;
        RegistrationRecord record = db.getRegistrationRecord(MODE_CARD, KEY_PPSE, null);
        if (record != null){
            return HexCodec.toBytes(record.getDataValue() + "9000");
        } else {
            Intent intent = new Intent(IntentConstants.CardUnavailableEventKey);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            throw new ISOException(ISO7816.SW_FILE_NOT_FOUND);
        }
    }

    /**
     * Clearing both flags lets the next SELECT and GPO start a fresh transaction.
     */
    public void resetAppletState() {
        appletState = AppletState.IDLE;
        processedGenAC = false;
        processedGPO = false;
    }

    private byte[] processGPO(byte [] apdu){
        // GPO is only accepted right after a successful SELECT and only once per transaction.
        if (appletState == AppletState.IDLE || appletState == AppletState.COMPLETING || appletState == AppletState.PROCESSING) {
            return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
        }

        if (processedGPO){
            return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
        }
        // apdu[6] is the length of the data that starts at apdu[7], so the whole field must be
        // present. At least one byte is required because apdu[7] is read as the terminal type.
        if (apdu.length < 8 || apdu.length < 7 + (apdu[6] & 0xFF)){
            return ISO7816.SW_UNKNOWN;
        }
        appletState = AppletState.PROCESSING;
        processedGPO = true;
        terminalTypeByte = apdu[7];
        int commandLength = apdu[6] & 0xFF;
        StringBuilder builder = new StringBuilder();
        for (int a = 0; a < commandLength; a++){
            byte b = apdu[a+7];
            builder.append(String.format("%8s", Integer.toBinaryString(b&0xff)).replace(" ", "0"));
        }

        String binaryString = builder.toString();



        // Mode 1 needs bit 0x40 set and bit 0x80 clear in the first data byte. Every other value
        // gives mode 2, which READ RECORD uses to pick its records.
        if ((terminalTypeByte & 0x40) == 0x40 && (terminalTypeByte & 0x80) != 0x80){
            transactionMode = TransactionMode.MODE_MAGSTRIPE;
        } else {
            transactionMode = TransactionMode.MODE_EMV;
        }

        pdolData = new byte[commandLength];
        System.arraycopy(apdu, 7, pdolData,0,commandLength);

        atc = db.getATC(cardName);
        if (atc.getATC() == -1){
            return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
        }

        // The counter is incremented and stored before a GPO record is matched, so a failed match
        // still uses up one counter value.
        atc.incrementATC();
        db.updateATC(atc);
        ArrayList<GPORecord> list = db.getAllGPORecords(aid);

        GPORecord gpoRecord = null;
        // A single stored record answers every GPO; only with several does the bit pattern of the
        // command data decide. The first match wins.
        if (list.size() == 1){
            gpoRecord = list.get(0);
        } else {
        for (GPORecord candidate : list){
            String commandBitPattern = candidate.getCommandBitPattern();
            commandBitPattern = stringByteUtil.extractBytePattern(commandBitPattern);
            boolean match = stringByteUtil.matchPattern(commandBitPattern,binaryString);
            if (match) {
                gpoRecord = candidate;
                break;
            }
        }

        }

        if (gpoRecord == null){
            return ISO7816.SW_UNKNOWN;
        }

        aip = HexCodec.toBytes(gpoRecord.getAIP());
        afl = HexCodec.toBytes(gpoRecord.getAFL());
        return HexCodec.toBytes(gpoRecord.getResponse()+ "9000");
    }


    private byte[] processReadRecord(byte p1, byte p2, String aid){
        if (appletState != AppletState.PROCESSING){
            return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
        }

        // The short file identifier sits in the top 5 bits of P2; the low 3 bits are the reference
        // control.
        byte sfi = (byte)((p2 & 0xFF)>>3);
        ReadRecord record = db.getReadRecord(sfi, p1, transactionMode, aid);
        if (record.getCdol() != null){
            // The CDOL is kept for the later GENERATE AC, where version 2 takes the unpredictable
            // number position from it.
            cdolFromReadRecord = new CDOLRecord("NA", record.getCdol());
        }
        return HexCodec.toBytes(record.getResponse());
    }

    private byte[] processGetData(byte p1, byte p2, byte [] apdu){
        // Before the first GPO the counter has not been read yet.
        if (atc == null){
            atc = db.getATC(cardName);
        }
        if (p1 == (byte) 0x9F){
            switch (p2){
                case 0x4F:
                    /*
					 * Log Format
					 */
                    String logFormat = "9F27019F02065F2A029A039F36029F5206";

                    // The response is tag (2 bytes), a one-byte length, the value and a 2-byte
                    // status word, hence 5 extra bytes.
                    byte [] response = new byte[5 + logFormat.length()/2];
                    response[0] = p1;
                    response[1] = p2;
                    response[2] = (byte) (logFormat.length()/2);
                    System.arraycopy(HexCodec.toBytes(logFormat),0,response,3,logFormat.length()/2);
                    System.arraycopy(ISO7816.SW_NO_ERROR,0,response,3+logFormat.length()/2,ISO7816.SW_NO_ERROR.length);
                    return response;

                case 0x36:
					/*
					 * ATC
					 */
                    int length = 7;
                    byte [] atcDecimal = new byte[length];
                    atcDecimal[0] = p1;
                    atcDecimal[1] = p2;
                    atcDecimal[2] = 0x02;
                    System.arraycopy(atc.getATCBytes(), 0, atcDecimal,3,2);
                    System.arraycopy(ISO7816.SW_NO_ERROR,0,atcDecimal,3+2,2);
                    return atcDecimal;

                case 0x13:
                    byte [] lastOnlineATC = new byte[7];
                    lastOnlineATC[0] = p1;
                    lastOnlineATC[1] = p2;
                    lastOnlineATC[2] = 0x02;
                    // Only the low byte of the last online ATC is kept; the high byte is always
                    // sent as zero.
                    lastOnlineATC[3] = 0x00;
                    lastOnlineATC[4] = atc.getLastOnlineATC();
                    lastOnlineATC[5] = (byte)0x90;
                    lastOnlineATC[6] = 0x00;
                    return lastOnlineATC;

                case 0x17:
                    RegistrationRecord record = db.getRegistrationRecord(MODE_CARD, KEY_PIN_TRY_COUNTER, aid);
                    if (record != null){
                        byte [] pinOnlineATC = HexCodec.toBytes(record.getDataValue());
                        response = new byte[pinOnlineATC.length + 5];
                        response[0] = p1;
                        response[1] = p2;
                        response[2] = (byte) pinOnlineATC.length;
                        System.arraycopy(pinOnlineATC, 0, response,3,pinOnlineATC.length);
                        System.arraycopy(ISO7816.SW_NO_ERROR,0,response,3+pinOnlineATC.length,ISO7816.SW_NO_ERROR.length);
                        return response;
                    } else {
                        // With no stored counter, the counter is reported as 3.
                        return new byte[] {p1, p2, 0x01,0x03,(byte)0x90,0x00};
                    }
                default:
                    return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
            }
        } else {
            return ISO7816.SW_CONDITIONS_NOT_SATISFIED;
        }

    }

    public void setPaymentAllowed(boolean paymentAllowed) {
        this.paymentAllowed = paymentAllowed;
    }

    private byte[] processGenAC(byte CLA, byte INS, byte P1, byte P2, byte LC, byte [] command) throws ISOException {

        cdolData = new byte[command.length];
        System.arraycopy(command,0,cdolData,0,command.length);
        // The 0x10 bit marks a CDA request, but the switch below sets cdaRequested again for every
        // listed P1.
        if ((P1 & 0x10) == 0x10){
            cdaRequested = true;
        } else {
            cdaRequested = false;
        }

        GenACRecord genACRecord = db.getGenACRecordWithCommandAndP1(command.length, P1, aid);
        if (genACRecord == null)
            throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);

        if (genACRecord.getCryptogramInformationData() == null)
            throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);


        byte transactionTypeIndicator = 0;
        switch (P1){
            //P1 80 TC
            case (byte) 0x80:
                transactionTypeIndicator = (byte)0x80;
                cdaRequested = false;
                break;
            //P1 40 ARQC
            case 0x40:
                cdaRequested = false;
                transactionTypeIndicator = 0x40;
                break;
            case 0x00:
                cdaRequested = false;
                break;
            case (byte) 0x90: //request TC and CDA
                cdaRequested = true;
                transactionTypeIndicator = (byte)0x80;
                break;
            case 0x10: //request AAC and CDA
                cdaRequested = true;
                break;
            case 0x50:
                cdaRequested = true;
                transactionTypeIndicator = 0x40;
                break;
            default:
                break;
        }

        if (genACRecord.getCryptogramInformationData().equalsIgnoreCase(PROFILE_CID_FORCE_AAC)){
            cardCIDResponse = (byte)0x0;
            cdaRequested = false;
        } else if (genACRecord.getCryptogramInformationData().equalsIgnoreCase(PROFILE_CID_FOLLOW_TERMINAL)){
            cardCIDResponse = transactionTypeIndicator;
        } else if (genACRecord.getCryptogramInformationData().equalsIgnoreCase(PROFILE_CID_FORCE_ARQC)){
            //ARQC when the low three bits of the terminal type byte are 011 or 110, else TC
            boolean answer1 = false;
            boolean answer2 = false;
            boolean answer3 = false;
            if ((terminalTypeByte & 0x01) == 0x01){
                answer1 = true;
            }

            if ((terminalTypeByte & 0x02) == 0x02){
                answer2 = true;
            }

            if ((terminalTypeByte & 0x04) == 0x04){
                answer3 = true;

            }
            boolean arqc = false;
            if ((answer3 & answer2 & !answer1) == true || (!answer3 & answer2 & answer1) == true) {
                arqc = true;
            }
            // A zero indicator, from P1 0x00, 0x10 or an unlisted P1, always answers AAC whatever
            // the terminal type.
            if (transactionTypeIndicator == 0){
                cardCIDResponse = transactionTypeIndicator;
            } else if (arqc){
                cardCIDResponse = 0x40;
            } else {
                cardCIDResponse = (byte) 0x80;
            }

        } else {
            // Any other value is read as a hex CID and only its low byte is kept.
            cardCIDResponse = (byte)(Integer.parseInt(genACRecord.getCryptogramInformationData(), 16)&0xff);
        }



        int offset = 0;

        RegistrationRecord record = db.getRegistrationRecord(MODE_CARD, KEY_SESSION_KEY, null);
        if (record == null){
            throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
        }

        boolean init =  cryptoHelper.initialiseACKeys(HexCodec.toBytes(record.getDataValue()));
        if (!init){
            throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
        }

        //get keys from the DB
        ArrayList<RSAKey> keys = db.getRSAKeys();
        if (keys != null){
            // Only a record with signed dynamic data turns on CDA. It then needs an RSA key named
            // ICC; when several match, the last one is used.
            if (genACRecord.getSignedDynamicData() != null){
                cdaRequired = true;
                for (RSAKey key : keys){
                    if (key.getName().equalsIgnoreCase(KEY_ICC_CERT_NAME)){
                        issuerKey = key;
                    }
                }

                if (issuerKey == null){
                    throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
                }
            }
        }

        // Risk management sets cvn and the issuer application data, so it must run after the CID
        // is decided and before the cvn switch below.
        performCardRiskManagement(P1, genACRecord);

        switch (cvn){
            case 1:
                // Version 1 reads 29 fixed bytes from the start of the CDOL data, so shorter data
                // is rejected before any copy.
                if (command.length < amountAuthorized.length + amountOther.length + terminalCountryCode.length
                        + tvr.length + transactionCurrencyCode.length + transactionDate.length
                        + transactionType.length + un.length){
                    throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
                }
                System.arraycopy(command,0,amountAuthorized,0,amountAuthorized.length);
                offset+=amountAuthorized.length;
                System.arraycopy(command,offset,amountOther,0,amountOther.length);
                offset+=amountOther.length;
                System.arraycopy(command,offset,terminalCountryCode,0,terminalCountryCode.length);
                offset+=terminalCountryCode.length;
                System.arraycopy(command,offset,tvr,0,tvr.length);
                offset+=tvr.length;
                System.arraycopy(command,offset,transactionCurrencyCode,0,transactionCurrencyCode.length);
                offset+=transactionCurrencyCode.length;
                System.arraycopy(command,offset,transactionDate,0,transactionDate.length);
                offset+=transactionDate.length;
                System.arraycopy(command,offset,transactionType,0,transactionType.length);
                offset+=transactionType.length;
                System.arraycopy(command,offset,un,0,un.length);
                calculateCryptogram(genACRecord);
                break;

            case 2:
                // Version 2 takes the UN position from the CDOL saved by READ RECORD, so a record
                // carrying a CDOL must have been read first.
                int position = cdolFromReadRecord.getUnpredictableNumberPosition();
                if (position < 0 || position + un.length > command.length){
                    throw new ISOException(ISO7816.SW_REFERENCE_DATA_INVALID);
                }
                System.arraycopy(command,position,un,0,un.length);

                calculateCryptogram(genACRecord);
                break;
        }
        byte [] rapdu;
        // The ICC dynamic data is filled as 38 bytes: byte 0 holds 8, bytes 1-8 a fresh random
        // number, byte 9 the CID, bytes 10-17 the cryptogram and bytes 18-37 the 20-byte SHA-1
        // transaction hash. That exactly fills the 38-byte array.
        if (cdaRequired){
            iccDynamicData[0] = 8; // length of the ICC dynamic number
            SecureRandom randomGenerator = new SecureRandom();
            byte [] temp = new byte[8];
            randomGenerator.nextBytes(temp);
            System.arraycopy(temp,0,iccDynamicData,1,temp.length);
            iccDynamicData[9] = cardCIDResponse;
            System.arraycopy(applicationCryptogram,0,iccDynamicData,10,8);
            // The hash must be computed after the CID and cryptogram are fixed, because it covers
            // the CID TLV and the issuer application data.
            calculateTransactionDataHash();
            System.arraycopy(transactionHash,0,iccDynamicData,18,transactionHash.length);
            // Signing reads iccDynamicData and the unpredictable number, so it must come after
            // both are filled in.
            calculateAndSignDynamicApplicationData();
            rapdu = assembleGenACResponseWithSignature();
        } else {
            rapdu = assembleGenACResponseWithoutSignature(genACRecord);
        }

        return rapdu;
    }

}
