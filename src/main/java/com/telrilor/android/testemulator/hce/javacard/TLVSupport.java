/*
 * Turns a card image held as JSON, where each tag has an ID, a content string, an optional format
 * and possibly a nested Tag object or array, into hex TLV strings and into database records for an
 * emulated card. The tree parsers add entries to the shared tlvs list in document order. A
 * constructed tag goes in as an open entry, and constructedEnds notes where its children stop.
 * flatten then walks that list backwards and wraps each constructed tag around its own children.
 * Because tlvs is replaced at the start of every parse and flatten consumes constructedEnds, one
 * instance must finish a parse before it starts the next. The other public methods scan one flat
 * tag array for particular IDs and wrap what they find in GPO, GenAC, registration, CDOL and key
 * records.
 */
package com.telrilor.android.testemulator.hce.javacard;

import androidx.annotation.NonNull;

import com.telrilor.android.testemulator.hce.database.AFL;
import com.telrilor.android.testemulator.hce.database.AIP;
import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.hce.database.GPORecord;
import com.telrilor.android.testemulator.hce.database.GenACRecord;
import com.telrilor.android.testemulator.hce.database.RSAKey;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;
import com.telrilor.android.testemulator.hce.database.SymmetricKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_AFL;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_AIP;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_FORMAT_77;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_FORMAT_80;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_GPO_TERMINAL_TYPE_1;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_GPO_TERMINAL_TYPE_2;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_GPO_TERMINAL_TYPE_ANY;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_EITHER;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_EMV;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_MODE_MAGSTRIPE;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_PIN_TRY_COUNTER;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.MODE_CARD;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PERSO_NO_SEND_FLAG;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.PERSO_SEND_FLAG;

public class TLVSupport {

    private static final String TAG = "TLVSupport";


    /**
     * parseTrack2Data deletes this prefix wherever it occurs, together with the closing ")]",
     * before it splits the values.
     */
    private static final String KEY_TRACK2_PREAMBLE                       =     "[emvcard.track2(";
    public static  final String KEY_TAG_57                                =     "57";

    private static final String KEY_TAG_APPLICATION_LABEL                 =     "50";
    private static final String KEY_TAG_AFL                               =     "94";
    private static final String KEY_TAG_AIP                               =     "82";
    private static final String KEY_TAG_80                                =     "80";
    private static final String KEY_TAG_MOBILE_CVM                        =      "9F71";
    public  static final String KEY_TAG_5F_30                             =     "5F30";
    /**
     * This ID and KEY_TAG_SDA keep an inner space because parsePDOL and parseGenACRecord compare
     * them with the raw, unformatted ID. A card image that writes "9F38" without the space will
     * not match them.
     */
    private static final String KEY_TAG_PDOL                              =     "9F 38";
    private static final String KEY_TAG_SDA                               =     "9F 4B";

    public  static final String KEY_EMV_CARD_IMAGE                        =     "EMVCoL3CardImage";

    public  static final String KEY_GPO                                   =     "GPO";
    public  static final String KEY_GEN_AC                                =     "GenAC";
    public  static final String KEY_ID                                    =     "ID";
    public  static final String KEY_TAG                                   =     "Tag";
    public  static final String TAG_INS                                   =     "ins";

    public  static final String KEY_APPLICATION                           =     "Application";
    public  static final String KEY_CONTACTLESS                           =     "Contactless";
    public  static final String KEY_PIN                                   =     "PIN";
    public  static final String KEY_TERMINAL_REQUEST                     =     "TerminalRequest";
    private static final String KEY_CA                                    =     "CA";
    public  static final String KEY_ICC                                   =     "ICC";
    public  static final String KEY_FORMAT                                =     "format";
    public  static final String KEY_FORMAT_ISO8859_1                 =     "ISO-8859-1";
    public  static final String KEY_FORMAT_ISO_3166                       =     "ISO 3166-1 alpha-3";
    public  static final String KEY_CRYPTO                                =     "Crypto";
    public  static final String KEY_P1                                =     "p1";
    public  static final String KEY_COMMAND_DATA                          =     "cmdData";
    public  static final String KEY_TAG_8C                                =     "8C";
    public  static final String KEY_CARD_RESPONSE                         =     "CardResponse";
    /**
     * KEY_ISSUER_APPLICATION_DATA and the three keys that follow are matched in parseGenACRecord
     * against the raw ID. The ID must therefore carry this exact spacing, though case does not
     * matter.
     */
    public  static final String KEY_ISSUER_APPLICATION_DATA               =     "9F 10";
    public  static final String KEY_ICC_PUBLIC_KEY                        =     "9F 46";
    private static final String KEY_CID                                   =     "9F 27";
    private static final String KEY_ATC                                   =     "9F 36";
    private static final String KEY_APPLICATION_CRYPTOGRAM                =     "9F 26";

    public  static final String  KEY_MAGSTRIPE                            =     "MagStripe";
    private static final String KEY_INTERNAL_TAGS                         =     "InternalTags";

    private static final String TAG_KEY                                   =     "Key";
    public  static final String KEY_NAME                                  =     "name";
    public  static final String KEY_CONTENT                               =     "content";

    private static final String KEY_SYMMETRIC_KEYS                        =     "SymmetricKeys";

    public  static final String KEY_SELECT                                =     "Select";
    private static final String KEY_TAG_9F_2D                             =     "5F2D";
    private static final String KEY_9F17                                  =     "9F17";
    private static final String KEY_TAG_5F_56                             =     "5F56";

    public  static final String KEY_AID                                   =     "AID";

    /**
     * parseGPO compares the whole command data string with these four patterns using
     * equalsIgnoreCase. Each "?" is a literal character, not a wildcard, so the spacing and quotes
     * must match exactly.
     */
    private static final String EXPRESSPAY_VALUE_8305_LESS_3_0            =     "83 05 '?0?? ???? ???? ???? ???? ???? ???? ???? ???? ????'";
    private static final String EXPRESSPAY_VALUE_8305_MORE_3_0            =     "83 05 '?1?? ???? ???? ???? ???? ???? ???? ???? ???? ????'";
    public static final String EXPRESSPAY_KERNEL_MORE_3_0                 =     "83 01 '?1?? ????'";
    public static final String EXPRESSPAY_KERNEL_LESS_3_0                 =     "83 01 '?0?? ????'";
    public  static final String KEY_RECORD                                =     "record";
    public  static final String KEY_SFI                                   =     "sfi";
    public  static final String KEY_READ_RECORD                           =     "ReadRecord";

    public  static final String KEY_5A                                  =     "5A";
    public  static final String KEY_5F_34                                 =     "5F34";

    private static final String KEY_PRIVATE_EXPONENT        =     "PrivateExponent";
    private static final String KEY_EXPONENT                =     "Exponent";
    private static final String KEY_MODULUS                 =     "Modulus";
    private static final String KEY_ISSUER                  =     "Issuer";

    private static final String TAG_RSA_KEYS                =     "RSAKeys";
    /**
     * The TLV entries of the current parse, in document order. Each parse replaces the list, and
     * flatten reverses it in place and then restores the original order before it returns.
     */
    private ArrayList<TLV> tlvs;
    // for each nested constructed entry in tlvs, the index just past its last child
    private final IdentityHashMap<TLV, Integer> constructedEnds = new IdentityHashMap<TLV, Integer>();

    /**
     * Whatever starts at the first "==" is cut off before the spaces are removed. It is then
     * appended after the space-free string, so it keeps its own spaces. A "==" at index 0 is
     * ignored.
     */
    private String stripSingleSpaces(String in) {
        String secondPart="";

        // everything from a "==" on is set aside and appended again after the spaces are removed
        int equalsIndex = in.indexOf("==");

        // A "==" at index 0 fails this test and is stripped together with the other spaces. For
        // example, "9F 10==AB CD" has equalsIndex 5, which gives "9F10" followed by "==AB CD".
        if(equalsIndex>0){
            secondPart = in.substring(equalsIndex);
            in = in.substring(0, equalsIndex);
        }

        in = in.replace(" ", "");
        in = in+secondPart;


        return in;

    }

    /**
     * Used on every ID and on most content values: spaces go first, each "=" then becomes a space,
     * and a one-character result gets a leading zero. For example, "9F 10==AB CD" becomes "9F10
     * AB CD", and "a" becomes "0a".
     */
    public String format(String in){

        in = stripSingleSpaces(in);

        in = replaceEquals(in);

        String out = ensureAtLeast2CharLength(in);


        return out;
    }

    private String replaceEquals(String in) {

        String out = in.replace("=", " ");
        return out;

    }

    /**
     * Only a length of exactly one is padded. An empty string stays empty, and three or more
     * characters pass through unchanged. For example, a length of 10 gives "a", which becomes
     * "0a", while 300 gives "12c", which is left as it is.
     */
    public static String ensureAtLeast2CharLength(String in){
        String out = in;
        if( in.length()==1){
            out = "0"+in;
        }
        return out;
    }

    /**
     * Reads CardResponse, then Tag, then its Tag member. It answers true only when that member is
     * an array with a simple entry, one that has both an ID and content, whose formatted ID equals
     * tagName in any case. Constructed entries and deeper levels are not searched, and a missing
     * CardResponse or Tag throws JSONException.
     */
    public boolean tagContains(@NonNull JSONObject cardData, @NonNull  String tagName) throws JSONException {
        if(cardData==null || tagName == null){
            return false;
        }

        JSONObject cardResponse = cardData.getJSONObject(KEY_CARD_RESPONSE);
        JSONObject tag = cardResponse.getJSONObject(KEY_TAG);
        Object o = tag.get(KEY_TAG);

        //first object could be auth tag type or JSONArray
        if(o instanceof JSONArray){
            JSONArray ja = (JSONArray)o;
            for(int i=0; i<ja.length(); i++){
                Object objectAtIndex = ja.get(i);
                if(objectAtIndex instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)objectAtIndex;
                    String foundValue = format(elementObject.getString(KEY_ID));
                    if(jsonObjectIsSimpleTLV(elementObject)){
                        if(foundValue.equalsIgnoreCase(tagName)){
                            return true;
                        }
                    }
                }
            }//end for loop
        }
        return false;
    }


    /**
     * Takes the first simple entry whose formatted ID is 8C, appends one EMV CDOL record holding
     * its formatted content, and returns true at once. When there is no match the list is left
     * untouched.
     */
    public boolean tagContainsCDOL(JSONObject cardData, ArrayList<CDOLRecord> cdolRecords) throws JSONException {

        JSONObject cardResponse = cardData.getJSONObject(KEY_CARD_RESPONSE);
        JSONObject tag = cardResponse.getJSONObject(KEY_TAG);
        Object o = tag.get(KEY_TAG);

        //first object could be auth tag type or JSONArray
        if(o instanceof JSONArray){
            JSONArray ja = (JSONArray)o;
            for(int i=0; i<ja.length(); i++){
                Object objectAtIndex = ja.get(i);
                if(objectAtIndex instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)objectAtIndex;
                    String foundValue = format(elementObject.getString(KEY_ID));
                    if(jsonObjectIsSimpleTLV(elementObject) && foundValue.equalsIgnoreCase(KEY_TAG_8C)){

                        String s = formatContent(elementObject);
                        CDOLRecord cdolRecord = new CDOLRecord("EMV", s);
                        cdolRecords.add(cdolRecord);
                        return true;
                    }
                }
            }//end for loop
        }
        return false;
    }


    /**
     * Unlike tagContains, this method expects the object that holds Tag directly, without a
     * CardResponse level. Each array element must be a JSON object, or getJSONObject throws. The
     * first entry whose formatted ID matches is stored under registrationTagValue, with content
     * formatted by formatContent.
     */
    public RegistrationRecord parseRegistrationRecord(@NonNull JSONObject cardEmvCoL3Data,@NonNull String tagValue, String registrationTagValue,String aid) throws JSONException {

        JSONObject tag = cardEmvCoL3Data.getJSONObject(KEY_TAG);
        Object o = tag.get(KEY_TAG);

        //tag json object is normal case
        //first object could be auth tag type or JSONArray
        if(o instanceof JSONArray){
            JSONArray ja = (JSONArray)o;
            for(int i=0; i<ja.length(); i++){
                JSONObject objectAtIndex = ja.getJSONObject(i);
                String foundTagValue = format(objectAtIndex.getString(KEY_ID));
                if(foundTagValue.equalsIgnoreCase(tagValue)){
                    String dataValue = formatContent(objectAtIndex);
                    return new RegistrationRecord(
                            MODE_CARD,
                            registrationTagValue,
                            dataValue,
                            PERSO_NO_SEND_FLAG,
                            aid);
                }
            }//end for loop
        }
        return null;
    }


    /**
     * Works out the terminal type from the command data, then encodes the card response as hex. It
     * registers the AFL and AIP from that response in regRecords before it builds the GPO record
     * from the same values.
     */
    public GPORecord parseGPO(JSONObject jsonObject, ArrayList<RegistrationRecord> regRecords, String aid) throws JSONException {

            String cmdData = null;
            String terminalType = KEY_GPO_TERMINAL_TYPE_ANY;
            String mobileCVM = null;

            // Without command data, cmdData stays null and the terminal type stays at the "any"
            // value. Command data that matches none of the four patterns also falls back to "any".
            if(jsonObject.has(KEY_COMMAND_DATA)){
                cmdData = jsonObject.getString(KEY_COMMAND_DATA);

                if(cmdData.equalsIgnoreCase(EXPRESSPAY_KERNEL_MORE_3_0)){
                    terminalType=KEY_GPO_TERMINAL_TYPE_1;
                }
                else if(cmdData.equalsIgnoreCase(EXPRESSPAY_KERNEL_LESS_3_0)){

                    terminalType=KEY_GPO_TERMINAL_TYPE_2;
                }
                else if(cmdData.equalsIgnoreCase(EXPRESSPAY_VALUE_8305_MORE_3_0)){

                    terminalType=KEY_GPO_TERMINAL_TYPE_1;
                }
                else if(cmdData.equalsIgnoreCase(EXPRESSPAY_VALUE_8305_LESS_3_0)){

                    terminalType=KEY_GPO_TERMINAL_TYPE_2;
                } else{

                    terminalType = KEY_GPO_TERMINAL_TYPE_ANY;
                }
            }

        JSONObject cardResponse = jsonObject.getJSONObject(KEY_CARD_RESPONSE);
            JSONObject cardResponseJSONObject = cardResponse.getJSONObject(KEY_TAG);

            String tagData = null;



            // A response whose ID is 80 is encoded as a single tag over its concatenated child
            // contents. Any other response goes through the general nested TLV flattening.
            boolean jsonObjectIsResponseFormat1 = jsonObjectIsResponseFormat1(cardResponseJSONObject);
            if(jsonObjectIsResponseFormat1){
                tagData = parseJsonObjectAsTagValue(cardResponseJSONObject);
            }
            else {
                tagData = parseJsonObject(cardResponseJSONObject);
            }



            // parseAFL and parseAIP call getJSONArray, so the response's Tag member must be an
            // array. When neither tag is present, no registration record is added for it.
            AFL afl = parseAFL(cardResponseJSONObject);

            if(afl!=null){
                RegistrationRecord aflRR =  new RegistrationRecord(MODE_CARD, KEY_AFL, afl.getHex(), PERSO_SEND_FLAG, aid);
                regRecords.add(aflRR);
            }

            AIP aip = parseAIP(cardResponseJSONObject);
            if(aip!=null){
                RegistrationRecord aipRR =  new RegistrationRecord(MODE_CARD, KEY_AIP, aip.getHex(), PERSO_SEND_FLAG, aid);
                regRecords.add(aipRR);
            }



        // tagContains checks the formatted IDs of the same CardResponse tag array. When it finds
        // 9F71, parseMobileCVM reads that entry's content, and otherwise mobileCVM stays null.
        if(tagContains(jsonObject, KEY_TAG_MOBILE_CVM) ){
                mobileCVM = parseMobileCVM(cardResponseJSONObject);
        }
            GPORecord record = new GPORecord(terminalType,tagData,aip.getHex(),afl.getHex(),cmdData,mobileCVM,aid);

            return record;
    }

    /**
     * Compares the raw ID with "80" in any case, so an ID with spaces or a prefix does not count
     * as format 1. A missing ID throws JSONException.
     */
    private boolean jsonObjectIsResponseFormat1(JSONObject cardResponseJSONObject) throws JSONException {
        String s = cardResponseJSONObject.getString(KEY_ID);
        if(s.equalsIgnoreCase(KEY_TAG_80)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Builds the response as tag, one byte length and the concatenated contents of the inner tags.
     */
    private String parseJsonObjectAsTagValue(@NonNull JSONObject cardResponseJSONObject) throws JSONException {
        // For example, children whose contents are "1C00" and "08010100" give 2 + 4 = 6 bytes,
        // which becomes "06". The result is "80" + "06" + "1C0008010100".
        if(cardResponseJSONObject==null){
            return null;
        }

        StringBuilder value = new StringBuilder();
        Object o = cardResponseJSONObject.get(KEY_TAG);
        int length = 0;

        if(o instanceof JSONArray){
            JSONArray ja = (JSONArray)o;
            for(int i=0; i<ja.length(); i++){
                String content = formatContent(ja.getJSONObject(i));
                // Two hex characters count as one byte, so content of odd length rounds down. A
                // total over 255 bytes gives a length of more than two hex digits.
                length += content.length()/2;
                value.append(content);
            }
        }

        // When Tag is not an array the length stays 0, so the result is the ID followed by "00"
        // and nothing else. The ID is appended exactly as stored, not formatted.
        String lengthHex = ensureAtLeast2CharLength(Integer.toHexString(length));
        return cardResponseJSONObject.get(KEY_ID) + lengthHex + value.toString();
    }

    private String parseMobileCVM(JSONObject cardResponseJSONObject) throws JSONException {
        String mobileCVM = null;

        // There is no break, so when 9F71 occurs more than once the content of the last one is
        // returned.
        JSONArray ja = cardResponseJSONObject.getJSONArray(KEY_TAG);
        for(int i=0; i<ja.length(); i++){
            JSONObject objectAtIndex = ja.getJSONObject(i);
            String tagValue = format(objectAtIndex.getString(KEY_ID));

            String s = KEY_TAG_MOBILE_CVM;
            if(tagValue.equalsIgnoreCase(s)){
                mobileCVM = formatContent(objectAtIndex);
            }
        }//end for loop

        return mobileCVM;
    }



    /**
     * Compares the raw ID with "82" without formatting, so an ID written with spaces is not found.
     * If the tag repeats, the last match wins, and null is returned when it is absent.
     */
    private AIP parseAIP(@NonNull JSONObject cardResponseJSONObject) throws JSONException {
        if(cardResponseJSONObject==null){
            return null;
        }
        AIP aip = null;
        JSONObject tag = cardResponseJSONObject;

        //tag json object is normal case
        JSONArray ja = tag.getJSONArray(KEY_TAG);
        for(int i=0; i<ja.length(); i++){
            JSONObject objectAtIndex = ja.getJSONObject(i);
            String tagValue = objectAtIndex.getString(KEY_ID);
            if(tagValue.equalsIgnoreCase(KEY_TAG_AIP)){

                String content = formatContent(objectAtIndex);
                aip = new AIP(content);
            }
        }//end for loop

        return aip;
    }

    /**
     * Works the same way as parseAIP but looks for ID 94, with the same raw comparison and the
     * same rule that the last match wins.
     */
    private AFL parseAFL(@NonNull JSONObject cardResponseJSONObject) throws JSONException {
        if(cardResponseJSONObject==null){
            return null;
        }
        AFL afl = null;
        JSONObject tag = cardResponseJSONObject;

        //tag json object is normal case
        JSONArray ja = tag.getJSONArray(KEY_TAG);
        for(int i=0; i<ja.length(); i++){
            JSONObject objectAtIndex = ja.getJSONObject(i);
            String tagValue = objectAtIndex.getString(KEY_ID);
            if(tagValue.equalsIgnoreCase(KEY_TAG_AFL)){

               String content = formatContent(objectAtIndex);
                afl = new AFL(content);
            }
        }//end for loop

        return afl;
    }

    /**
     * Builds the expected GenAC response from the request's command data and p1 and from the
     * children of the card response. When the response's Tag member is not an array, null is
     * returned.
     */
    public GenACRecord parseGenACRecord(@NonNull JSONObject genACJSONObject, String aid) throws JSONException {

            GenACRecord genACRecord = null;



            int expectedResponseLength = -1;
            String expectedResponseType =KEY_MODE_EITHER;

            if(genACJSONObject==null){
                return null ;
            }



            String issuerData = null;
            String atc = null;
            String cid = null;
            String applicationCryptogram = null;
            String sda =  null;
            String p1=null;

            if( genACJSONObject.has(KEY_COMMAND_DATA)){
                // The length is half the characters left once spaces are removed, and the quotes
                // are counted too. For example, "8C 07'11111111000000'" leaves 20 characters,
                // which gives 10. Without command data the length stays -1.
                String lengthAsHex = genACJSONObject.getString(KEY_COMMAND_DATA);// 8C 07'11111111000000'
                lengthAsHex = lengthAsHex.replace(" ","");
                int length = lengthAsHex.length()/2;
                expectedResponseLength = length;
            }

            if(genACJSONObject.has(KEY_P1)){
                p1 = genACJSONObject.getString(KEY_P1);
                p1 = p1.replace(" ","");
                p1 = p1.replace("'","");
                // After spaces and quotes are removed, for example "'???1 ????'" becomes
                // "???1????", which selects EMV, while "???0????" selects magstripe. Any other p1
                // leaves the either mode.
                if(p1.equalsIgnoreCase("???1????")){
                    expectedResponseType = KEY_MODE_EMV;
                }
                else if(p1.equalsIgnoreCase("???0????")){
                    expectedResponseType = KEY_MODE_MAGSTRIPE;
                }
                else{
                    expectedResponseType = KEY_MODE_EITHER;
                }
            }

            JSONObject cardResponse = genACJSONObject.getJSONObject(KEY_CARD_RESPONSE);
            JSONObject cardResponseJSONObject = cardResponse.getJSONObject(KEY_TAG);

            int tagDataType = -1;

            // A response with ID 80 is recorded as format 80, and every other ID is recorded as
            // format 77.
            boolean magstripeResponse_80 = jsonObjectIsResponseFormat1(cardResponseJSONObject);
            if(magstripeResponse_80){
                tagDataType = KEY_FORMAT_80;
            }else{
                tagDataType = KEY_FORMAT_77;
            }

            Object o = cardResponseJSONObject.get(KEY_TAG);
            if(o instanceof JSONArray){
                JSONArray ja = (JSONArray)o;
                int jaLength = ja.length();
                for(int i=0; i<jaLength; i++){
                    JSONObject objectAtIndex = ja.getJSONObject(i);

                    String foundTagValue = objectAtIndex.getString(KEY_ID);
                    // When more than one child has the same ID, a later value overwrites an
                    // earlier one. IDs that match none of these five keys are ignored.
                    if(foundTagValue.equalsIgnoreCase(KEY_ISSUER_APPLICATION_DATA)){
                        issuerData = formatContent(objectAtIndex);
                        // The content is cut at the first "[". For example, "0110A0[x]" gives
                        // "0110A0". A "[" at index 0 leaves the whole string in place.
                        int trimChars = issuerData.indexOf("[");
                        if(trimChars>0){
                            issuerData = issuerData.substring(0,trimChars);
                        }
                    }
                    else if(foundTagValue.equalsIgnoreCase(KEY_CID)){
                        cid = formatContent(objectAtIndex);
                    }
                    else if(foundTagValue.equalsIgnoreCase(KEY_ATC)){
                        atc = formatContent(objectAtIndex);
                    }
                    else if(foundTagValue.equalsIgnoreCase(KEY_APPLICATION_CRYPTOGRAM)){
                        applicationCryptogram = formatContent(objectAtIndex);
                    }
                    else if(foundTagValue.equalsIgnoreCase(KEY_TAG_SDA)){
                        sda = formatContent(objectAtIndex);
                    }

                }

                genACRecord = new GenACRecord(
                        expectedResponseLength,
                        issuerData,
                        expectedResponseType,
                        tagDataType,
                        cid,
                        atc,
                        applicationCryptogram,
                        sda,
                        p1,
                        aid);
            }

            return genACRecord;
    }

    /**
     *  Response message template 2 SFI Contents Return value: Ordered list of BER-TLV encoded data objects
     *<pre>
     *<Response dialogID="876.C.2">
     * 	<CardResponse>
     *<Tag id="77" format="constructed">
     *	  <Tag id="9F26" format="binary">8BD1EEE17C1C7E95</Tag>
     *	  <Tag id="9F27" format="binary">40</Tag>
     *	  <Tag id="9F10" format="binary">0210A00003220000000000000000000000FF</Tag>
     *	  <Tag id="9F36" format="binary">0003</Tag>
     *	  <Tag id="9F42" format="binary">036</Tag>
     *	  <Tag id="9F4B" format="constructed">
     *	  <Tag id="9F4C" format="binary">4F0509EF10C2FE83ACB6090282F6C896B612A5C339B113E744FC89471CE7B0CB</Tag>
     *  </Tag>
     *
     *</Tag>
     * 	</CardResponse>
     *</Response>
     *</pre>
     * @param cardData tag object to flatten
     * @return all tags as TLV hex, or null
     */
    public  String parseJsonObject(JSONObject cardData) {
        if(cardData==null){
            return null;
        }

        // The list is replaced on every call. A constructed top-level tag gets no constructedEnds
        // entry, so flatten wraps every entry that follows it.
        tlvs = new ArrayList<TLV>();// reset list for each read record command

        try {

            String foundAttribute = format(cardData.getString(KEY_ID));
            // The simple test comes first, so an object that has content as well as nested tags is
            // encoded as a plain value.
            if(jsonObjectIsSimpleTLV(cardData)){
                String content = formatContent(cardData);

                TLV tlv = new TLV(foundAttribute, content);
                tlvs.add(tlv);

            }//end if jsObject
            else if (jsonObjectIsConstructed(cardData)){
                Object o = cardData.get(KEY_TAG);

                TLV tlv = new TLV(foundAttribute);
                tlvs.add(tlv);

                //first object could be auth tag type or JSONArray
                if(o instanceof JSONArray){
                    JSONArray ja = (JSONArray)o;
                    // A null replaceTag means that no entry is swapped while the children are
                    // walked.
                    parseJsonArray(ja,null);
                }
                else if(o instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)o;
                    if(jsonObjectIsSimpleTLV(elementObject)){
                        parseSimpleJSONObject(elementObject,null);
                    }
                    else if(jsonObjectIsConstructed(elementObject)){

                        parseConstructedJSONObject(elementObject,null);

                    }
                }
            }//end outer jsObject

        } catch (Throwable e) {

        }




        // Runs even after a Throwable has stopped the parse, on whatever entries were added by
        // then. It returns null when no entry was added, for example when ID is missing.
        String flatten = flatten(tlvs);

        return flatten;
    }

    /**
     * replaceTag  - a new tag to replace a matching one
     * @param cardData data to search through
     * @param replaceTag new tag to replace a matching one
     * @return all tags as TLV hex, or null
     */
    private String parseJsonObjectWithReplacement(JSONObject cardData,TLV replaceTag) {

        if(cardData==null){
            return null;
        }

        // no replaceTag - return the whole object
        if(replaceTag==null){

            // With no replacement this call is identical to parseJsonObject.
            return parseJsonObject(cardData);
        }

        tlvs = new ArrayList<TLV>();// reset list for each read record command

        try {

            String foundAttribute = format(cardData.getString(KEY_ID));
            if(jsonObjectIsSimpleTLV(cardData)){
                String content = formatContent(cardData);

                TLV tlv = new TLV(foundAttribute, content);

                String currentTag = tlv.getTag();
                // The match ignores case, and the given replaceTag object itself goes into the
                // list in place of the parsed entry.
                if(currentTag.equalsIgnoreCase(replaceTag.getTag())){
                    tlvs.add(replaceTag);
                }
                else{
                    tlvs.add(tlv);
                }



            }//end if jsObject
            else if (jsonObjectIsConstructed(cardData)){
                Object o = cardData.get(KEY_TAG);


                //parsing complex object

                TLV tlv = new TLV(foundAttribute);

                tlvs.add(tlv);

                //first object could be auth tag type or JSONArray
                if(o instanceof JSONArray){
                    JSONArray ja = (JSONArray)o;
                    // Deeper simple entries are swapped by parseSimpleJSONObject. A constructed
                    // entry whose tag matches is still parsed as usual and is not replaced.
                    parseJsonArray(ja,replaceTag);
                }
                else if(o instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)o;
                    if(jsonObjectIsSimpleTLV(elementObject)){
                        parseSimpleJSONObject(elementObject,replaceTag);
                    }
                    else if(jsonObjectIsConstructed(elementObject)){
                        parseConstructedJSONObject(elementObject,replaceTag);

                    }
                }
            }//end outer jsObject

        } catch (Throwable e) {


        }


        String flatten = flatten(tlvs);

        return flatten;
    }

    /**
     * Adds an open entry for the constructed tag, then recurses into a single object or an array
     * of children, and notes where its children end.
     */
    private void parseConstructedJSONObject(JSONObject elementObject, TLV replaceTag) throws JSONException {
        String foundAttribute;// constructed object is encountered on either pdol or inner object
        Object o;

        foundAttribute = format(elementObject.getString(KEY_ID));
        // The open entry goes in before its children, so it comes before all of them in tlvs.
        TLV tlv = new TLV(foundAttribute);
        tlvs.add(tlv);



        o = elementObject.get(KEY_TAG);

        //first object could be auth tag type or JSONArray
        if(o instanceof JSONObject){
            JSONObject objectAtIndex = (JSONObject)o;
            if(jsonObjectIsConstructed(objectAtIndex)){
                parseConstructedJSONObject(objectAtIndex,replaceTag);
            }
            else if(jsonObjectIsSimpleTLV(objectAtIndex)){

                parseSimpleJSONObject(objectAtIndex,replaceTag);
            }
        }
        else if(o instanceof JSONArray){
            JSONArray jsonArray = (JSONArray)o;
            parseJsonArray(jsonArray,replaceTag);
        }
        // The recorded size is the index just past its last descendant. For example, if tlvs holds
        // [77], A5 is added at index 1 and its children 50 and 87 at indexes 2 and 3, the end is
        // 4. Later siblings of A5 come from that index on.
        constructedEnds.put(tlv, tlvs.size());
    }

    /**
     * A nested array is walked at the same level, so its entries become siblings. Elements that
     * are neither objects nor arrays are skipped, and so are objects that have neither content nor
     * Tag.
     */
    private void parseJsonArray(JSONArray ja, TLV replaceTag) throws JSONException {

        if(ja!=null){

            for(int i=0; i<ja.length(); i++){
                Object objectAtIndex = ja.get(i);
                if(objectAtIndex instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)objectAtIndex;
                    if(jsonObjectIsSimpleTLV(elementObject)){

                        parseSimpleJSONObject(elementObject,replaceTag);

                    }
                    else if(jsonObjectIsConstructed(elementObject)){

                        parseConstructedJSONObject(elementObject,replaceTag);

                    }
                }
                else if(objectAtIndex instanceof JSONArray){
                    JSONArray jsonArray = (JSONArray)objectAtIndex;

                    parseJsonArray(jsonArray,replaceTag);
                }

            }
        }
    }

    private void parseSimpleJSONObject(JSONObject elementObject, TLV replaceTag) throws JSONException {
        String content;
        TLV tlv;
        String foundTagValue = format(elementObject.getString(KEY_ID));

        // The replacement check runs before any content conversion, so a matching entry's own
        // content is never read.
        if(replaceTag!=null && replaceTag.getTag().equalsIgnoreCase(foundTagValue)){
            tlvs.add(replaceTag);
            return;
        }
        else if(foundTagValue.equalsIgnoreCase(KEY_TAG_5F_56)){
            content = convertToHex(elementObject.getString(KEY_CONTENT), KEY_FORMAT_ISO_3166);

        }
        else{
            content = formatContent(elementObject);


        }
        tlv = new TLV(foundTagValue, content);
        tlvs.add(tlv);
    }

    /**
     * Each character becomes its code in upper-case hex without zero padding, after "=" has been
     * turned into a space. For example, "USA" gives "555341", and a space gives "20". A code below
     * 0x10 gives one digit, and one above 0xFF gives more than two.
     */
    private String convertToHex(String content, String format) {
        String crypto = content;
        crypto = crypto.replace("=", " ");

        if(format.equalsIgnoreCase(KEY_FORMAT_ISO8859_1)){


            char[] chars = crypto.toCharArray();
            StringBuffer hexSpace = new StringBuffer();
            for(int i=0; i<chars.length; i++){
                String item = Integer.toHexString(chars[i]).toUpperCase();
                hexSpace.append(item);
            }
            String s = hexSpace.toString();
            String upperCase = s.toUpperCase();
            return upperCase;
        }
        else if(format.equalsIgnoreCase(KEY_FORMAT_ISO_3166)){


            char[] chars = crypto.toCharArray();
            StringBuffer hexSpace = new StringBuffer();
            for(int i=0; i<chars.length; i++){
                String item = Integer.toHexString(chars[i]).toUpperCase();
                hexSpace.append(item);
            }
            String s = hexSpace.toString();
            String upperCase = s.toUpperCase();
            crypto = upperCase;


        }
        // For a format other than the two text formats, the content comes back only with "="
        // replaced by spaces. Existing spaces are kept, and nothing is converted to hex.
        return crypto;
    }

    // builds the TLV hex from the innermost tag outwards, wrapping each constructed tag around its own children
    private String flatten(List<TLV> tlvs) {
        // An empty list gives null rather than an empty string.
        if(tlvs.size()==0){

            return null;
        }

        int size = tlvs.size();

        // Walking the list backwards means every entry's children, and the siblings after it, are
        // already encoded into tlvHexSoFar when the entry itself is reached.
        Collections.reverse(tlvs);

        String tlvHexSoFar = "";
        // the length of the hex built from each entry, in document order, to the end
        int[] hexLengthFrom = new int[size + 1];

        ArrayList<String> intermediateConstructedTLVHex = new ArrayList<String>();
        for(int i=0;i<size; i++){
            TLV tlv = tlvs.get(i);
                // Entries that report isComplete() as true are encoded as they stand and put in
                // front of the hex built so far. Entries that report false are handled as
                // constructed tags below.
                if(tlv.isComplete()){
                    tlv.updateHexLength();
                    String s1 = tlv.tlvHex();
                    tlvHexSoFar = s1+tlvHexSoFar;
                }
                else{//constructed is not complete - add it to temp list

                    // the hex of the entries after its children, its later siblings, stays after it
                    Integer end = constructedEnds.remove(tlv);
                    // For example, for [77, 9F4B (end 3), 9F4C, 9F26], reaching 9F4B gives
                    // siblings = hex(9F26) and value = hex(9F4C). The result is hex(9F4B) +
                    // hex(9F26). 77 has no end, so it uses hexLengthFrom[size] = 0 and wraps
                    // everything.
                    int siblingsLength = hexLengthFrom[end == null ? size : end];
                    String siblingsHex = tlvHexSoFar.substring(tlvHexSoFar.length() - siblingsLength);
                    tlv.setValue(tlvHexSoFar.substring(0, tlvHexSoFar.length() - siblingsLength));//<-constructed TLV object
                    String alreadyProcessedConstructedTag = tlv.tlvHex();

                    intermediateConstructedTLVHex.add(alreadyProcessedConstructedTag);
                    tlvHexSoFar = alreadyProcessedConstructedTag + siblingsHex;




                }
                // This position is stored in document order, so a constructed entry earlier in the
                // list can look up the hex that starts at its end index.
                hexLengthFrom[size - 1 - i] = tlvHexSoFar.length();


            }

            // Reversing again returns tlvs to document order for any later use of the list.
            Collections.reverse(tlvs);


        return tlvHexSoFar;
    }

    /**
     * True only when both ID and content are present. Callers test this before
     * jsonObjectIsConstructed, so an object with content and Tag counts as simple.
     */
    private boolean jsonObjectIsSimpleTLV(JSONObject cardData) {
        if(cardData.has(KEY_ID) && cardData.has(KEY_CONTENT)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * An object that has an ID and a Tag member counts as constructed whether Tag is an object or
     * an array.
     */
    private boolean jsonObjectIsConstructed(JSONObject cardData) {

        if(cardData.has(KEY_ID) && cardData.has(KEY_TAG)){
            return true;
        }
        else{
            return false;
        }
    }


    /**
     * Select Response template Return value: SELECT Response, BER TLV encoded
     * identification + Application
     * <Response dialogID="876.C.1">
     * 	<CardResponse>
     * 		<Tag id="6F" format="constructed">
     * 			<Tag id="84" format="binary">A000000025010701</Tag>
     * 			<Tag id="A5" format="constructed">
     * 				<Tag id="50" format="ascii">AMEX ExpressPay</Tag>
     * 				<Tag id="87" format="binary">01</Tag>
     * 				<Tag id="9F38" format="binary">9F1A020554</Tag>
     * 				<Tag id="BF0C" format="constructed">
     * 					<Tag id="9F4D" format="binary">580E</Tag>
     * 					<Tag id="9F5D" format="binary">0002</Tag>
     * 					<Tag id="9F6E" format="binary">140000AA0000000000</Tag>
     * 				</Tag>
     * 			</Tag>
     * 		</Tag>
     * 	</CardResponse>
     * </Response>
     *
     * @param cardData select data containing the card response
     * @return all tags as TLV hex
     */
    public  String parseSelectJSONObject(JSONObject cardData) {
        // Works like parseJsonObject one level lower, on CardResponse then Tag. Only JSONException
        // is caught, and what was collected before the failure is still flattened.
        if(cardData==null){
            return null;
        }

        tlvs = new ArrayList<TLV>();
        String content;

        try {

            JSONObject cardResponse = cardData.getJSONObject(KEY_CARD_RESPONSE);
            JSONObject cardResponseTag = cardResponse.getJSONObject(KEY_TAG);

            String foundAttribute = format(cardResponseTag.getString(KEY_ID));
            if(jsonObjectIsSimpleTLV(cardResponseTag)){
                content = formatContent(cardResponseTag);

                TLV tlv = new TLV(foundAttribute, content);
                tlvs.add(tlv);

            }//end if jsObject
            else if (jsonObjectIsConstructed(cardResponseTag)){
                Object o = cardResponseTag.get(KEY_TAG);

                TLV tlv = new TLV(foundAttribute);
                tlvs.add(tlv);

                //first object could be auth tag type or JSONArray
                if(o instanceof JSONArray){
                    JSONArray ja = (JSONArray)o;
                    parseJsonArray(ja,null);
                }
                else if(o instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)o;
                    if(jsonObjectIsSimpleTLV(elementObject)){
                        parseSimpleJSONObject(elementObject,null);
                    }
                    else if(jsonObjectIsConstructed(elementObject)){

                        parseConstructedJSONObject(elementObject,null);

                    }
                }
            }//end outer jsObject

        } catch (JSONException e) {

        }




        String flatten = flatten(tlvs);

        return flatten;
    }

    /**
     * 		<Tag id="77" format="constructed">
     * 			<Tag id="57" format="binary">374610600847101D1510121015441035F30079F34071E03</Tag>
     * 			<Tag id="8E" format="binary">1000000001000000001E03010302050300</Tag>
     * 			<Tag id="9F42" format="binary">036</Tag>
     * 			<Tag id="9F4A" format="binary">82</Tag>
     * 			<Tag id="9F10" format="binary">0110A00003640000000000000000000000FF</Tag>
     * 			<Tag id="9F6C" format="binary">AB00</Tag>
     * 			<Tag id="9F27" format="binary">00</Tag>
     * 			<Tag id="9F26" format="binary">8B9DEEAEC00DF836</Tag>
     * 			<Tag id="9F36" format="binary">0007</Tag>
     * 			<Tag id="95" format="binary">1000000000</Tag>
     * 			<Tag id="9F37" format="binary">30B99C35</Tag>
     * 			<Tag id="5A" format="binary">3746106008471015</Tag>
     * 			<Tag id="5F24" format="binary">210228</Tag>
     * 			<Tag id="5F34" format="binary">06</Tag>
     * 			<Tag id="DF0F" format="binary">01</Tag>
     * 			</Tag>
     * 		</CardResponse>
     * 	</Response>
     * @param cardData record containing the tag list
     * @param tagName tag to look for
     * @return the formatted content of the first matching tag, or null
     * @throws JSONException if the data is not structured as expected
     */
    public String extractStringData(@NonNull JSONObject cardData, @NonNull String tagName) throws JSONException {
        // Like parseRegistrationRecord, this method expects the object that holds Tag directly.
        // The first entry whose formatted ID matches wins, whether it is simple or constructed,
        // and a constructed one with no content gives null.
        JSONObject tag = cardData.getJSONObject(KEY_TAG);
        Object o = tag.get(KEY_TAG);

        //tag json object is normal case
        //first object could be auth tag type or JSONArray
        if(o instanceof JSONArray){
            JSONArray ja = (JSONArray)o;
            for(int i=0; i<ja.length(); i++){

                    JSONObject objectAtIndex = ja.getJSONObject(i);
                    String foundTagValue = format(objectAtIndex.getString(KEY_ID));
                    if(foundTagValue.equalsIgnoreCase(tagName)){
                        String content = formatContent(objectAtIndex);
                        return content;
                    }

            }//end for loop
        }
        return null;
    }

    /**
     * Searches the same CardResponse tag array as tagContains but returns the stored content
     * string unchanged, without removing spaces or converting to hex.
     */
    public String extractUnmodifiedData(@NonNull JSONObject cardData, @NonNull String tagName) throws JSONException {
        if(cardData==null || tagName == null){
            return null;
        }

        JSONObject cardResponse = cardData.getJSONObject(KEY_CARD_RESPONSE);
        JSONObject tag = cardResponse.getJSONObject(KEY_TAG);
        Object o = tag.get(KEY_TAG);

        //first object could be auth tag type or JSONArray
        if(o instanceof JSONArray){
            JSONArray ja = (JSONArray)o;
            for(int i=0; i<ja.length(); i++){
                Object objectAtIndex = ja.get(i);
                if(objectAtIndex instanceof JSONObject){
                    JSONObject elementObject = (JSONObject)objectAtIndex;
                    String foundValue = format(elementObject.getString(KEY_ID));
                    if(jsonObjectIsSimpleTLV(elementObject)){
                        if(foundValue.equalsIgnoreCase(tagName)){
                            String content = elementObject.getString(KEY_CONTENT);
                            return content;
                        }
                    }
                }
            }//end for loop
        }
        return null;
    }


    private String formatContent(@NonNull JSONObject objectAtIndex) throws JSONException {
        if (objectAtIndex == null) {
            return null;
        }
        // An entry with no content, such as a constructed one, gives null here rather than
        // throwing.
        if (!objectAtIndex.has(KEY_CONTENT)) {
            return null;
        }

        // an explicit format takes precedence over the defaults per tag
        if (objectAtIndex.has(KEY_FORMAT)) {
            // Any stated format, including ones other than the two text formats, goes to
            // convertToHex. Such content therefore keeps its spaces.
            return convertToHex(objectAtIndex.getString(KEY_CONTENT), objectAtIndex.getString(KEY_FORMAT));
        }

        String foundTagValue = format(objectAtIndex.getString(KEY_ID));

        // Tags 5F56, 50 and 5F2D hold text, so their characters are encoded as hex codes. For
        // example, a label "AMEX" becomes "414D4558".
        if (foundTagValue.equalsIgnoreCase(KEY_TAG_5F_56)) {
            return convertToHex(objectAtIndex.getString(KEY_CONTENT), KEY_FORMAT_ISO_3166);
        }
        if (foundTagValue.equalsIgnoreCase(KEY_TAG_APPLICATION_LABEL)) {
            return convertToHex(objectAtIndex.getString(KEY_CONTENT), KEY_FORMAT_ISO8859_1);
        }
        if (foundTagValue.equalsIgnoreCase(KEY_TAG_9F_2D)) {
            return convertToHex(objectAtIndex.getString(KEY_CONTENT), KEY_FORMAT_ISO8859_1);
        }

        // Every other tag is taken as hex already, and only its spaces and "=" signs are
        // normalized.
        return format(objectAtIndex.getString(KEY_CONTENT));
    }


    public TLV parsePDOL(@NonNull JSONObject genacJSONObject) throws JSONException {
        if(genacJSONObject==null){
           return null;
        }

        JSONObject selectJSONObject = null;


        // TerminalRequest may be a single object or an array, and in the array case only the first
        // request is read.
        Object o = genacJSONObject.get(KEY_TERMINAL_REQUEST);

        if(o instanceof JSONObject){
            selectJSONObject = (JSONObject)o;
        }
        else{
            JSONArray terminalRequests = genacJSONObject.getJSONArray(KEY_TERMINAL_REQUEST);
            selectJSONObject =  terminalRequests.getJSONObject(0);
        }



        JSONObject cardResponse = selectJSONObject.getJSONObject(KEY_CARD_RESPONSE);
        JSONObject tag = cardResponse.getJSONObject(KEY_TAG);
        JSONArray ja = tag.getJSONArray(KEY_TAG);
        // The PDOL is looked for only inside the second child of the response tag, index 1, such
        // as A5 after 84 in a select response. Fewer than two children throws JSONException.
        JSONObject PDOL = ja.getJSONObject(1);

        Object tagValue = PDOL.get(KEY_TAG);

        JSONArray ja2 = null;
        // When the second child's Tag is a single object, the search goes down through that
        // object's own Tag member, which must be an array.
        if(tagValue instanceof JSONArray){

            ja2 = (JSONArray)tagValue;
        }
        else{
            JSONObject jo = (JSONObject)tagValue;

           JSONObject temp = jo.getJSONObject(KEY_TAG);

            ja2 = temp.getJSONArray(KEY_TAG);
        }

        JSONObject tagJO = null;

        for(int i=0; i<ja2.length(); i++){
            Object o2 = ja2.get(i);

            if(o2 instanceof JSONObject){
                JSONObject objectAtIndex = (JSONObject)o2;
                String foundTagValue = objectAtIndex.getString(KEY_ID);
                // The raw ID is compared with "9F 38", with its space, and only the first match is
                // used.
                if(foundTagValue.equalsIgnoreCase(KEY_TAG_PDOL)){
                    tagJO = objectAtIndex;
                    break;
                }
            }

        }//end for loop


        if(tagJO==null){
            return null;
        }

      String id =  tagJO.getString(KEY_ID);

        // The returned entry has the normalized tag "9F38" and its content converted by
        // formatContent.
        String tag1     = format(id);
        String valueHex = formatContent(tagJO);
        TLV pdol = new TLV(tag1, valueHex);
        return pdol;

    }


    public  String parseReadRecord(JSONObject readRecordRecord) {


        try {
            JSONObject jsonObject = readRecordRecord.getJSONObject(KEY_TAG);

            parseJsonObject(jsonObject);

            // Every parse replaces tlvs, so only this call's entries are flattened into the
            // result. A missing Tag leads to null through the catch below.
            String out = parseJsonObject(jsonObject);
            return out;



        } catch (JSONException e) {

        }
        return null;

    }


    public String parseReadRecordReplacingTag57(JSONObject readRecordRecord, TLV replaceTag) throws JSONException {



                // A missing Tag member throws JSONException to the caller instead of returning
                // null.
                JSONObject jsonObject = readRecordRecord.getJSONObject(KEY_TAG);

                // A null replaceTag falls back to the plain parse, so the record comes back
                // unchanged.
                return parseJsonObjectWithReplacement(jsonObject, replaceTag);// plus tag57 conversion



    }


    public RegistrationRecord getPinTryCounter(@NonNull JSONObject cardData,String aid) throws JSONException {
        RegistrationRecord r = null;
        String counterHex = null;

        // Returns null unless InternalTags is a JSON object and the counter entry has content.
        if(cardData.has(KEY_INTERNAL_TAGS)) {
            Object internalTagsMetadata = cardData.get(KEY_INTERNAL_TAGS);

            if (internalTagsMetadata instanceof JSONObject) {
                JSONObject internalTagJSONObject = cardData.getJSONObject(KEY_INTERNAL_TAGS);

                Object internalTagMetadata = internalTagJSONObject.get(KEY_TAG);
                JSONObject internalTagMetadataJSONObject = null;

                if (internalTagMetadata instanceof JSONObject) {
                    // When there is a single internal tag object, it is used whatever its ID. Only
                    // in the array case is the first entry whose formatted ID is 9F17 chosen.
                    internalTagMetadataJSONObject = internalTagJSONObject.getJSONObject(KEY_TAG);
                }
                else if (internalTagMetadata instanceof JSONArray) {
                    JSONArray ja = (JSONArray) internalTagMetadata;

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject objectAtIndex = ja.getJSONObject(i);
                        String foundTagValue = format(objectAtIndex.getString(KEY_ID));
                        boolean b = foundTagValue.equalsIgnoreCase(KEY_9F17);

                        if (b) {
                            internalTagMetadataJSONObject = objectAtIndex;
                            break;
                        }
                    }//end for loop
                }


                if (internalTagMetadataJSONObject != null) {

                    counterHex = formatContent(internalTagMetadataJSONObject);
                    r = new RegistrationRecord(MODE_CARD, KEY_PIN_TRY_COUNTER, counterHex, PERSO_NO_SEND_FLAG, aid);

                }

            }


        }


        return r;
    }


    /**
     *
     * @param track2DataString [emvcard.track2(value1, value2)]
     * @return the comma separated values, or null for null or empty input
     */
    public String[] parseTrack2Data(@NonNull String track2DataString) {
        // For example, "[emvcard.track2(ABC, 123)]" becomes "ABC,123", which splits into "ABC" and
        // "123". Input without the prefix is still split on commas after the spaces are removed.
        if(track2DataString==null || track2DataString.length()==0){
            return null;
        }

        String lower = track2DataString.replace(KEY_TRACK2_PREAMBLE, "");
        lower = lower.replace(")]","");
        lower = lower.replace(" ", "");
        String[] out = lower.split(",");


        return out;
    }

    public ArrayList<SymmetricKey> parseSymmetricKeys(JSONObject cardData)
            throws JSONException {

        if(cardData==null){
            return null;
        }
        if(!cardData.has(KEY_SYMMETRIC_KEYS)){
            return null;
        }
        JSONObject symmetricCommandJSONObject = cardData.getJSONObject(KEY_SYMMETRIC_KEYS);
        // Key must be an array, so a lone key object throws JSONException. Names and contents are
        // stored as they appear, without formatting.
        JSONArray jsonArray = symmetricCommandJSONObject.getJSONArray(TAG_KEY);

        int symmetricCommandSize = jsonArray.length();

        ArrayList<SymmetricKey> symmetricKeysArray = new ArrayList<>(3);

        for(int i=0;i<symmetricCommandSize; i++){
            JSONObject jso = jsonArray.getJSONObject(i);
            String keyValue = jso.getString(KEY_NAME);
            String contentValue = jso.getString(KEY_CONTENT);

            SymmetricKey symmetricKey = new SymmetricKey(keyValue, contentValue);
            symmetricKeysArray.add(symmetricKey);

        }




        return symmetricKeysArray;
    }

    public ArrayList<RSAKey> parseAsymmetricKeys(JSONObject cardData) {

        if(cardData==null){
            return null;
        }

        // The capacity of 3 only sizes the list, which grows as needed.
        ArrayList<RSAKey> rsaKeysArray = new ArrayList<>(3);
        try {

            JSONObject rsaKeysJSONObject = cardData.getJSONObject(TAG_RSA_KEYS);


            // Keys are added in the order CA, Issuer, ICC, and a key that is absent is simply left
            // out of the list.
            if(!rsaKeysJSONObject.has(KEY_CA)){//no CA key

            }
            else{
                RSAKey caKey = parseRSAKey(KEY_CA,rsaKeysJSONObject.getJSONObject(KEY_CA));
                rsaKeysArray.add(caKey);
            }

            if(!rsaKeysJSONObject.has(KEY_ISSUER)){//no issuer key

            }
            else{
                RSAKey issuerKey =  parseRSAKey(KEY_ISSUER,rsaKeysJSONObject.getJSONObject(KEY_ISSUER));

                rsaKeysArray.add(issuerKey);
            }

            if(!rsaKeysJSONObject.has(KEY_ICC)){//no ICC key

            }
            else{
                RSAKey iccKey = parseRSAKey(KEY_ICC,rsaKeysJSONObject.getJSONObject(KEY_ICC));
                rsaKeysArray.add(iccKey);
            }






            return rsaKeysArray;
        } catch (JSONException e) {

            // Any JSONException, including a missing RSAKeys object, leads to appending a fixed
            // set of CA, Issuer and ICC entries. Keys parsed before the failure stay ahead of
            // them.
            RSAKey caKey = new RSAKey("CA", "NONE", 1, null);
            RSAKey issuerKey = new RSAKey("Issuer", "NONE", 1, null);
            RSAKey iccKey = new RSAKey("ICC", "6DA7042C0ADE48E6AE24EB276F90FFF11DDF40EC8513B839C32CBC76E1C8645E3F0E98BA651DFC958707E2CDD3E28788B25A3A89214CEEC3C08E992C57577565FB37614CD1ACECAACED00EE9FD4582681F129FECF2E8519096D9C322AD3E230F8E0AB728B", 3, "PRIVATE_EXPONENT_PLACEHOLDER");

            rsaKeysArray.add(caKey);
            rsaKeysArray.add(issuerKey);
            rsaKeysArray.add(iccKey);


            return rsaKeysArray;
        }


    }

    private RSAKey parseRSAKey(String keyStringIdentifier, JSONObject jsonObject) throws JSONException {
        // The modulus and private exponent pass through format, so spaces are removed. The
        // exponent must be readable as an int, and a missing PrivateExponent leaves it null.
        String modulus = format(jsonObject.getString(KEY_MODULUS));
        int exponent = jsonObject.getInt(KEY_EXPONENT);

        String privateExponent = null;
        if( jsonObject.has(KEY_PRIVATE_EXPONENT)){
            privateExponent = format(jsonObject.getString(KEY_PRIVATE_EXPONENT));

        }

        RSAKey key = new RSAKey(keyStringIdentifier, modulus, exponent, privateExponent);
        return key;
    }




}
