/*
 * Holds shared logging settings: date patterns, synthetic card event names with their signed
 * offsets and logging flags, preference keys, and XML Signature tag texts. Event names, offsets
 * and flags come in matching groups of three per event.
 */
package com.telrilor.android.testemulator.constants;

public class LogConstants
{
  /**
   * Date pattern with a literal T between date and time, and no time zone or fractions of a
   * second.
   */
  public static final String ISO_8601DateFormat = "yyyy-MM-dd'T'HH:mm:ss";
  /**
   * MMMM prints the full month name, so the output depends on the locale used for formatting.
   */
  public static final String LogDisplayDateFormat = "dd MMMM yyyy HH:mm";
  public static final String LOG_EXTENSION = "xml";
  public static final String LogPreferencesName = "logPreferences";

  public static final boolean ADD_FAKE_POWER_ON_CLESS_EVENTS = true;

  public static final long ATR_RESPONSE_TIME_MS = 5L;
  public static final String CARD_COMMS_ERROR = "CARD_EXCEPTION";
  public static final String COLD_RESET_COMMAND = "EVENT_COLD_RESET";
  /**
   * Offsets are signed: insertion, cold reset and power-on are negative, while removal, warm reset
   * and power-off are positive.
   */
  public static final long COLD_RESET_OFFSET = -20L;
  public static final boolean COLD_RESET_COMMAND_LOGGED = true;

  public static final String FAKE_ATR_STRING = "3B808001019002";

  public static final String INSERTION_COMMAND = "EVENT_CARD_INSERTION";
  public static final long INSERTION_OFFSET = -60L;
  public static final boolean INSERTION_COMMAND_LOGGED = true;

  public static final String PREF_KEY_PREFERENCES = "testIDPreferences";
  public static final String PREF_KEY_TEST_ID = "testID";
  public static final String REMOVAL_COMMAND = "EVENT_CARD_REMOVAL";
  public static final long REMOVAL_OFFSET = 50L;
  /**
   * Removal is the only event whose logged flag is false; the other five are true.
   */
  public static final boolean REMOVAL_COMMAND_LOGGED = false;

  public static final String WARM_RESET_COMMAND = "EVENT_WARM_RESET";
  public static final long WARM_RESET_OFFSET = 50L;
  public static final boolean WARM_RESET_COMMAND_LOGGED = true;

  public static final boolean ADD_OFFSETS_TO_LOGGED_EVENTS = true;

  public static final String POWER_ON_COMMAND = "EVENT_POWER_ON";
  public static final long POWER_ON_OFFSET = -50L;
  public static final boolean POWER_ON_COMMAND_LOGGED = true;
  public static final String POWER_OFF_COMMAND = "EVENT_POWER_OFF";
  public static final long POWER_OFF_OFFSET = 30L;
  public static final boolean POWER_OFF_COMMAND_LOGGED = true;

  /**
   * Each of the six event command strings above begins with this marker, so a prefix check
   * separates them from other entries; CARD_COMMS_ERROR does not begin with it.
   */
  public static final String NON_APDU_EVENT_MARKER = "EVENT";

  public static final String KEY_EXPONENT = "exp";
  public static final String KEY_MODULUS = "mod";
  public static final String KEY_PRIVATE_EXPONENT = "privExp";
  public static final String KEY_SAVED_CERTIFICATE = "certSaved";

  /**
   * Tag texts are written without angle brackets; the four algorithm tags end in a slash, so
   * wrapping them in angle brackets gives self-closing elements.
   */
  public static final String TAG_KEY_INFO = "KeyInfo";
  public static final String TAG_KEY_VALUE = "KeyValue";
  public static final String TAG_RSA_KEY_VALUE = "RSAKeyValue";
  public static final String TAG_RSA_MODULUS = "Modulus";
  public static final String TAG_RSA_EXPONENT = "Exponent";
  public static final String TAG_SIGNED_INFO = "SignedInfo";
  /**
   * This variant carries the xmldsig namespace attribute for an opening tag, while the bare
   * TAG_SIGNED_INFO fits a closing tag, which takes no attributes.
   */
  public static final String TAG_SIGNED_INFO_WITH_NAMESPACE
          = "SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"";
  /**
   * The algorithm URIs follow the W3C XML Signature syntax: canonical XML with comments, RSA-SHA1
   * signature, enveloped-signature transform and SHA-1 digest.
   */
  public static final String TAG_CANONICALISATION_METHOD
          = "CanonicalizationMethod Algorithm=\"http://www"+
          ".w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"/";
  public static final String TAG_SIGNATURE_METHOD
          = "SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig"+
          "#rsa-sha1\"/";
  public static final String TAG_REFERENCE = "Reference";
  public static final String TAG_REFERENCE_URI = "Reference URI=\"\"";
  public static final String TAG_TRANSFORMS = "Transforms";
  public static final String TAG_TRANSFORM_ALGO
          = "Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped"+
          "-signature\"/";
  public static final String TAG_DIGEST_METHOD_ALGO
          = "DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig"+
          "#sha1\"/";
  public static final String TAG_DIGEST_VALUE = "DigestValue";
  public static final String TAG_SIGNATURE = "Signature";
  public static final String TAG_SIGNATURE_START
          = "Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"";
  public static final String TAG_SIGNATURE_VALUE = "SignatureValue";
  public static final String TAG_KEY_NAME = "KeyName";
  public static final String TAG_CARD_TERMINAL_LOG = "CardTerminalLog";

}
