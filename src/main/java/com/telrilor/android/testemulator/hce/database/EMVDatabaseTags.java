package com.telrilor.android.testemulator.hce.database;

/**
 * Holds shared key names and constants for stored card data. It cannot be instantiated.
 */
public final class EMVDatabaseTags {
    //terminology:
    //AID - Application ID
    //EMV - Europay Mastercard Visa
    //RSA - RSA encryption
    //RSACRT - RSA Chinese Remainder Theorem algorithm

    //definitions for emvcard record values
    public static final String KEY_PAN = "PAN";
    /**
     * These key strings are used as lookup names, so changing a value breaks matching with data
     * stored under the old name.
     */
    public static final String KEY_PAN_SEQ_NUM = "PANSEQNO";
    public static final String KEY_APP_EXP_DATE = "APPEXPDATE";

    //RSA Key Values
    public static final String KEY_RSA_PUB = "RSAPUB"; //RSA Public Key (Exponent)
    public static final String KEY_RSA_MOD = "RSAMOD"; //RSA Modulus
    public static final String KEY_RSA_PRI = "RSAPRI"; //RSA Private Key (Exponent)
    public static final String KEY_RSA_CRT_Q = "RSACRTQ"; //RSA CRT method q Value
    public static final String KEY_RSA_CRT_P = "RSACRTP"; //RSA CRT method p Value
    /**
     * These key strings are used as lookup names, so changing a value breaks matching with data
     * stored under the old name.
     */
    public static final String KEY_RSA_CRT_Q1 = "RSACRTQ1";
    public static final String KEY_RSA_CRT_P1 = "RSACRTP1";
    public static final String KEY_RSA_CRT_U = "RSACRTU"; //RSA CRT method u Value

    //magstripe fields
    public static final String KEY_TRACK_1_DIS_DATA = "TRACK1DIS"; //track 1 Discretionary data
    public static final String KEY_TRACK_2_EQV_DATA = "TRACK2EQV"; //track 2 Equivalent data
    /**
     * Unlike most keys here, this one is mixed case. Any comparison that is case-sensitive must
     * match it exactly.
     */
    public static final String KEY_SERVICE_CODE = "ServiceCode";

    //EMV CVN
    public static final String KEY_CVN = "CVN";

    //EMV GPO
    public static final String KEY_GPO_TERMINAL_TYPE_1 = "TERMINAL_TYPE_1";
    public static final String KEY_GPO_TERMINAL_TYPE_2 = "TERMINAL_TYPE_2";
    /**
     * Identifies terminal types, which should be compared against GPORecord's terminalType.
     */
    public static final String KEY_GPO_TERMINAL_TYPE_ANY = "TERMINAL_TYPE_ANY";

    //keys for card AID data
    public static final String KEY_AIP = "AIP"; //Application Interchange Profile
    public static final String KEY_AFL = "AFL"; //Application File Locator

    //definitions for emv card record data
    public static final String KEY_RID = "RID"; //Registered Application Provider ID
    public static final String KEY_CAP_KEY_INDEX = "CAPKINDEX";

    //EMV PDOL - processing options data object list
    public static final String KEY_PDOL = "PDOL";

    //EMV session keys
    public static final String KEY_SESSION_KEY = "SESSION_KEY";

    //PIN keys
    public static final String KEY_PIN = "PIN";
    public static final String KEY_PIN_TRY_COUNTER = "PIN_TRY_COUNTER";
    public static final String KEY_PIN_VALID_UNTIL = "PINVALIDTIME";
    /**
     * Mixed case, unlike the neighbouring PIN keys.
     */
    public static final String KEY_PAN_PIN_HASH = "panPinHash";

    //record prefix
    public static final String KEY_REC_PREFIX = "REC";

    //GPO Response
    public static final String KEY_GPO_RESP = "GPORESP";

    //value used when a length is undefined
    public static final int LENGTH_UNDEFINED = -1;

    //card modes
    public static final String KEY_MODE_EMV = "EMV";
    public static final String KEY_MODE_MAGSTRIPE = "MAGSTRIPE";
    public static final String KEY_MODE_EITHER = "EITHER";

    //card mode strings
    public static final String MODE_CARD = "CARD";

    //personalization flags
    public static final String PERSO_SEND_FLAG = "Y";
    public static final String PERSO_NO_SEND_FLAG = "N";

    //ICC and Issuer Certificates
    public static final String KEY_ICC_CERT = "ICCCERT";
    public static final String KEY_ICC_CERT_NAME = "ICC";
    /**
     * Certificate keys. KEY_ICC_CERT_NAME is a plain name, not a REC-style key.
     */
    public static final String KEY_ICC_REM = "ICCREM";
    public static final String KEY_ICC_EXP = "ICCEXP";
    public static final String KEY_ISS_CERT = "ISSCERT";
    public static final String KEY_ISS_REM = "ISSREM";
    public static final String KEY_ISS_EXP = "ISSEXP";

    //logs
    public static final String KEY_LOG_PARTIAL_NAME = "LOG_PARTIAL_NAME";

    //card transaction field ids
    public static final String KEY_CDOL1 = "CDOL1";
    public static final String KEY_FCI = "FCI";
    public static final String KEY_PPSE = "PPSE";
    public static final String KEY_SELECT_BY_ID = "SELECT_BY_ID";

    //Master Key ids
    public static final String KEY_ID_MASTER_ENCRYPTION = "MKAC";
    public static final String KEY_ID_MASTER_ISSUER = "MKSMI";
    public static final String KEY_ID_MASTER_PIN_CHANGE = "MKSMC";


    //response format indicators
    public static final int KEY_FORMAT_77 = 77;
    /**
     * These are plain decimal ints, not hex values.
     */
    public static final int KEY_FORMAT_80 = 80;

    //profiles
    public static final String PROFILE_APP_CRYPTO = "[emvcard.appcrypto()]";
    /**
     * Profile markers are literal strings including the brackets, and must match exactly.
     */
    public static final String PROFILE_CID_FORCE_AAC = "[emvcard.aac()]";
    public static final String PROFILE_CID_FORCE_ARQC = "[emvcard.arqc()]";
    public static final String PROFILE_CID_FOLLOW_TERMINAL = "[emvcard.term()]";

    //prevent instantiation
    private EMVDatabaseTags() {
    }
}
