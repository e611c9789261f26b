package com.telrilor.android.testemulator.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.telrilor.android.testemulator.ui.model.CardInfo;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.ui.model.ContactlessCardProfile;
import com.telrilor.android.testemulator.ui.model.EPTestCase;
import com.telrilor.android.testemulator.ui.model.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This utility class is used to access the contactless profile assets.
 */
public class AssetUtils {

    // Tag that prefixes all log statements
    public static final String TAG = AssetUtils.class.getSimpleName();

    // Prefix and suffix for names of streamed temp files
    private static final String PREFIX = "streamedFile";
    /**
     * Temp files are created only to build FileInfo and are deleted right after; deleteOnExit
     * covers any left behind.
     */
    private static final String SUFFIX = ".tmp";

    // Asset holding the card mapping JSON
    private static final String CARD_MAPPING = "test_cases_cards_mapping.json";
    // Tag marking the AID line in a profile
    private static final String AID_KEY = "AID";

    // Asset directory holding one text file per QR test plan, with its effective date line
    private static final String QR_TEST_PLAN_DIRECTORY = "QR Test Plans";
    private static final String EFFECTIVE_DATE_KEY = "Effective Date: ";
    private static final String EFFECTIVE_DATE_FORMAT = "dd MMM yyyy";

    // Asset mapping EP test cases to card files
    private static final String MAPPING_FILE = "test_case_to_card_mapping_ordered.txt";

    /**
     * Method used to obtain the text contents of an asset file.
     *
     * @param context Activity context
     * @param inputFile Asset path of the file to read
     *
     * @return String contents of the file, empty if it could not be opened
     */
    private String readFile(final Context context, final String inputFile) {
        // Text is rebuilt with "\n" after every line, so CRLF input ends up as LF and the result
        // always ends in a newline.
        final StringBuffer buffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(inputFile)));

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            // On an IOException the catch falls through to the final return, giving whatever was
            // read so far, usually "". The result is never null, so callers' null checks never
            // fire.
            return buffer.toString();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            //Close the BufferedReader
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    // Exception here is non-consequential and therefore ignored.
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Method used to obtain the text contents of an asset file inside a sub directory.
     *
     * @param context Activity context
     * @param subDirectory Asset directory containing the file
     * @param inputFile Name of the file to read
     *
     * @return String contents of the file, empty if it could not be opened
     */
    private String readFile(final Context context, final String subDirectory, String inputFile) {
        final StringBuffer buffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        // Joins with "/"; asset paths use forward slashes whatever the platform.
        inputFile = subDirectory + "/" + inputFile;

        try {
            bufferedReader =
                    new BufferedReader(new InputStreamReader(context.getAssets().open(inputFile)));

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            return buffer.toString();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            //Close the BufferedReader
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    // Exception here is non-consequential and therefore ignored.
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Method used to get FileInfo for a file based on its filepath
     *
     * @param context Activity context
     * @param filePath Filepath of file for which to get FileInfo
     *
     * @return FileInfo object for supplied filepath
     */
    private FileInfo getFileInfoForPath(final Context context, final String filePath) {
        if (filePath == null) {
            return null;
        }

        File file = null;

        try {
            // A failed copy gives a null file, which is passed on to FileUtil.constructFileInfo as
            // it is.
            file = streamToFile(context.getAssets().open(filePath));
            return FileUtil.constructFileInfo(file, filePath);
        } catch (final IOException e) {
            return null;
        } finally {
            if (file != null) {
                // The temp copy is deleted on every path, so any FileInfo returned must not depend
                // on the file still existing.
                file.delete();
            }
        }
    }

    /**
     * Method used to find the line in some text that contains some delineated String.
     *
     * @param text text in which to search for the String
     * @param keyword string delineating the matching line in the text
     *
     * @return String for the highest line in the text that contains keyword
     */
    private String getFirstLineContainingTag(final String text, final String keyword) {
        if ((keyword != null) && (text != null)) {
            // Only the first match counts, and the check is a plain substring test, so any line
            // containing the keyword anywhere can match.
            for (final String line : text.split("\\n")) {
                if (line.contains(keyword)) {
                    return line;
                }
            }
        }

        return null;
    }

    /**
     * Method used to create a temp file from an InputStream.
     *
     * @param inputStream InputStream to convert to temp file
     *
     * @return File converted from InputStream
     */
    private File streamToFile(final InputStream inputStream) {
        try (final InputStream input = inputStream) {
            final File file = File.createTempFile(PREFIX, SUFFIX);
            file.deleteOnExit();
            // Both streams are closed once the copy is done.
            try (final FileOutputStream output = new FileOutputStream(file)) {
                IOUtils.copy(input, output);
            }
            return file;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Modifies a String representation of a directory to be constructed with a file String
     * to a String representation of the path to that file.
     *
     * (e.g. "L3TEST Profiles/Test Profile 1" -> "L3TEST Profiles/Test Profile 1/<fileName>).
     *
     * @param dir String which refers to the directory of files.
     * @param fileName String which refers to a file in a file structure.
     *
     * @return String path referring to the directory + file.
     */
    public String constructPath(final String dir, final String fileName) {
        return dir + "/" + fileName;
    }

    /**
     * Method used to find the base-64 encoded artwork/image String for a card. This method can be
     * used when the image String is desired in isolation of other details from a profile.
     *
     * @param fullInformation String representation of visual profile for current contactless card
     *                        selection.
     *
     * @return Base-64 encoded artwork/image String for a card
     */
    public String getBase64TextFromFullInfo(final String fullInformation) {
        if (fullInformation == null) {
            return null;
        }

        String firstLine = getFirstLineContainingTag(fullInformation, "Base64 Data: ");

        if (firstLine != null) {
            // Strips only the first "Base64 Data: ", e.g. "  Base64 Data: QUJD" becomes "  QUJD";
            // any text before it stays.
            firstLine = firstLine.replaceFirst("Base64 Data: ", "");
        }

        return firstLine;
    }

    /**
     * Method used to obtain ArrayList of <CardInfo> objects for the card image assets.
     *
     * @param context Activity context
     *
     * @return ArrayList of <CardInfo> objects
     */
    public ArrayList<CardInfo> getCardImageNames(final Context context) {
        final ArrayList<CardInfo> cardImageNames = new ArrayList<>();
        final AssetManager assetManager = context.getAssets();

        try {
            final String[] assetList = assetManager.list("L3TG EP Card Images");

            // Every entry in the directory is tried; an entry that cannot be opened is skipped,
            // not reported.
            for (final String name : assetList) {
                final String filePath = constructPath("L3TG EP Card Images", name);

                final FileInfo fileInfo = getFileInfoForPath(context, filePath);

                if (fileInfo != null) {
                    cardImageNames.add(new CardInfo(fileInfo));
                }
            }

            return cardImageNames;
        } catch (final IOException e) {
            e.printStackTrace();
            return cardImageNames;
        }
    }

    /**
     * Special case for obtaining card profile to use for signing data instead of first available
     * profile. A specific card name is hard-coded in this method (XP CARD 01 B).
     *
     * @param context Activity context
     *
     * @return CardInfo object for the above specified card
     */
    public CardInfo getCardInfoForSigningData(final Context context) {
        final FileInfo fileInfo = getFileInfoForPath(context, constructPath(
                "L3TG EP Card Images", "XP CARD 01 B".toUpperCase() + ".xml"));

        if (fileInfo != null) {
            return new CardInfo(fileInfo);
        } else {
            return null;
        }
    }

    /**
     * Reads test_cases_cards_mapping.json and converts its information into a list of
     * ContactlessCardProfiles (composed of a list of cardName variants)
     *
     * @param context Activity context
     *
     * @return ArrayList of ContactlessCardProfile objects (each representing a card)
     */
    public ArrayList<ContactlessCardProfile> getContactlessCardProfiles(final Context context) {
        final ArrayList<ContactlessCardProfile> contactlessCardProfiles = new ArrayList<>();
        final String jsonString = readFile(context, CARD_MAPPING);

        // readFile never returns null, so a missing asset reaches the JSON parser as "" and ends
        // in the catch, returning null.
        if (jsonString == null) {
            return null;
        }

        try {
            // Obtain JSON array containing list of cards + their attributes
            final JSONObject jsonObject = new JSONObject(jsonString);
            final JSONArray jsonCardArray = jsonObject.getJSONArray("cards");

            // An empty "cards" array gives an empty list, not null.
            if (jsonCardArray.length() > 0) {
                for (int i = 0, arrayLen = jsonCardArray.length(); i < arrayLen; i++) {
                    // Obtain each card JSON object in the JSON array
                    final JSONObject jsonCardObj = jsonCardArray.getJSONObject(i);

                    // Obtain the card name, artwork group label, and card variants from each card
                    // JSON object
                    final String cardNameLabel = jsonCardObj.getString("cardName");
                    final String artworkGroupLabel = jsonCardObj.getString("group");
                    final JSONArray cardVariantArray = jsonCardObj.getJSONArray("variants");

                    // Build each card variant
                    final CardVariant[] cardVariants = new CardVariant[cardVariantArray.length()];

                    for (int j = 0, variantsLen = cardVariantArray.length(); j < variantsLen; j++) {
                        // Get current card variant JSON object from all variants in array
                        final JSONObject jsonVariantObj = cardVariantArray.getJSONObject(j);

                        // Obtain the path, expiry, info and label for the current card variant
                        final String path = jsonVariantObj.getString("path");
                        final String expiration = jsonVariantObj.getString("expiry");
                        final String emvProfileDetailLabel = jsonVariantObj.getString("info");
                        final String variantLabel = jsonVariantObj.getString("label");

                        // Create new CardVariant object and add to array
                        cardVariants[j] = new CardVariant(path, expiration, emvProfileDetailLabel,
                                variantLabel);
                    }

                    // Create ContactlessCardProfile object from current card name, card group,
                    // and array of card variants
                    contactlessCardProfiles.add(new ContactlessCardProfile(cardNameLabel,
                            artworkGroupLabel, cardVariants));
                }
            }

            return contactlessCardProfiles;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Method used to read the test_case_to_card_mapping_ordered.txt file, pairing the test case
     * label with the file path and details about what the test case entails.
     *
     * @param context Activity context
     *
     * @return ArrayList of <EPTestCase> objects,
     */
    public ArrayList<EPTestCase> getEPTestCases(final Context context) {
        final ArrayList<EPTestCase> epTestCases = new ArrayList<>();
        final ArrayList<String> unfoundFiles = new ArrayList<>();
        final String mappingFile = readFile(context, MAPPING_FILE);
        if (mappingFile == null) {
            return null;
        }

        // Accepts LF and CRLF, though readFile has already made every line LF.
        final String[] testCaseEntries = mappingFile.split("\\r?\\n");

        // Read in each line of the file (each line represents one test case)
        for (String testCaseEntry : testCaseEntries) {
            // Create an array of each comma-delineated line entry (new array entry for after
            // each comma)
            String[] testCaseInfo = testCaseEntry.split(",");

            // Lines without exactly three comma-separated fields are skipped, so details holding a
            // comma drop the whole test case.
            if (testCaseInfo.length == 3) {
                // Create the filename from detected card name in the second position of each entry
                String filename = testCaseInfo[1].trim().toUpperCase() + ".xml";

                // Obtain case name from first part of line entry
                final String testCaseLabel = testCaseInfo[0].trim();

                // Obtain card + test case details from last part of line entry
                final String testCaseDetails = testCaseInfo[2].trim();

                // Get the card file and if present, process the test case (add it to array)
                final FileInfo fileInfo =
                        getFileInfoForPath(context, constructPath("L3TG EP Card Images",
                                filename));

                if (fileInfo != null) {
                    epTestCases.add(new EPTestCase(testCaseLabel, fileInfo, testCaseDetails));
                } else if (!unfoundFiles.contains(filename)) {
                    unfoundFiles.add(filename);
                }
            }
        }

        return epTestCases;
    }

    /**
     * Method used to find the text line within the profile details that contains the AID for the
     * card.
     *
     * @param fullInformation String representation of visual profile for current contactless card
     *                        selection.
     *
     * @return AID string found within the card's full details
     */
    public String getProfileAID(final String fullInformation) {
        if (fullInformation == null) {
            return null;
        }

        // The match is a substring test, so any earlier line containing "AID" in other text would
        // be taken instead.
        String firstLine = getFirstLineContainingTag(fullInformation, AID_KEY);

        // Remove alignment spaces between 'AID' string and space before the hex letters
        if (firstLine != null) {
            // Collapses exactly this run of spaces to one; other alignment widths are left as they
            // are.
            firstLine = firstLine.replace("                          ", " ");
        }
        return firstLine;
    }

    /**
     * Method used to read the first .txt profile file found in an asset directory
     *
     * @param context Activity context
     * @param cardCarouselName Asset directory to search
     *
     * @return Contents of the profile file in a text String
     */
    public String getProfileTextForDirectory(final Context context, final String cardCarouselName) {
        if ((cardCarouselName == null) || (context == null)) {
            return null;
        }

        String profileText = null;
        final AssetManager assetManager = context.getAssets();

        try {
            // Retrieves all file names in the directory
            final String[] cardCarouselArray = assetManager.list(cardCarouselName);

            // Read the first .txt file found
            for (final String name : cardCarouselArray) {
                if (name.endsWith(".txt")) {
                    profileText = readFile(context, cardCarouselName, name);
                    break;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return profileText;
    }

    /**
     * Method to get the names of the QR Code profile directories.
     *
     * @param context Activity context
     *
     * @return List of QR Code directories
     */
    public List<String> getQRDirectories (final Context context) {
        final List<String> qrProfileDirectoryNames = new ArrayList<>();
        final AssetManager assetManager = context.getAssets();

        try {
            // Retrieve all folder names containing QR profile directories.
            final String[] qrProfileAssetList = assetManager.list("QR Code Profiles_v1.1");

            // Add each directory name to the list. Robolectric's asset manager also lists the
            // files inside each directory ("directory/file"), so only the name before the first
            // "/" is taken, once.
            for (final String name : qrProfileAssetList) {
                final String directoryName = name.split("/")[0];
                if (!qrProfileDirectoryNames.contains(directoryName)) {
                    qrProfileDirectoryNames.add(directoryName);
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return qrProfileDirectoryNames;
    }

    /**
     * Method that retrieves the contents of an XML asset file.
     *
     * @param context Activity context
     * @param inputString String corresponding to the file path
     *
     * @return String corresponding to the contents of the file at the inputString file path
     */
    public String getXMLFile(final Context context, final String inputString) {
        if ((inputString != null) && (context != null)) {
            return readFile(context, inputString);
        }

        return null;
    }

    /**
     * Method that reads the effective date of a QR test plan from the "Effective Date: " line of
     * its file in the QR Test Plans asset directory (e.g. "Effective Date: 01 Jan 2024").
     *
     * @param context Activity context
     * @param testPlanName Name of the test plan
     *
     * @return the effective date, or null when the plan has no readable date
     */
    public Date getTestPlanEffectiveDate(final Context context, final String testPlanName) {
        final String dateLine = getFirstLineContainingTag(
                readFile(context, QR_TEST_PLAN_DIRECTORY, testPlanName + ".txt"), EFFECTIVE_DATE_KEY);

        if (dateLine == null) {
            return null;
        }

        try {
            return new SimpleDateFormat(EFFECTIVE_DATE_FORMAT, Locale.ENGLISH)
                    .parse(dateLine.replaceFirst(EFFECTIVE_DATE_KEY, "").trim());
        } catch (final ParseException e) {
            return null;
        }
    }
}
