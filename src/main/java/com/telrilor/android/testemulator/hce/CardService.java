package com.telrilor.android.testemulator.hce;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;
import com.telrilor.android.testemulator.hce.javacard.ISO7816;
import com.telrilor.android.testemulator.hce.javacard.ISOException;
import com.telrilor.android.testemulator.util.FileUtil;
import com.telrilor.android.testemulator.util.LogUtil;

import codec.HexCodec;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.KEY_LOG_PARTIAL_NAME;
import static com.telrilor.android.testemulator.hce.database.EMVDatabaseTags.MODE_CARD;

/**
 * This class is the HCE service for this application.
 */
public class CardService extends HostApduService
{
  /**
   * Commands.
   */
  private static final byte[] COMMAND_APDU_SELECT_PPSE = {(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x0E, (byte) 0x32, (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2E, (byte) 0x44, (byte) 0x44, (byte) 0x46, (byte) 0x30, (byte) 0x31, (byte) 0x00};

  /**
   * Object that carries out the transactions of this card.
   */
  private ExpressPayApplet payApplet;

  /**
   * Object to handle database functions.
   */
  private DatabaseHandler databaseHandler;

  /**
   * Contains the record for the PPSE.
   */
  private RegistrationRecord ppseRecord;

  /**
   * The start time for the service.
   */
  private long mStartTime;

  /**
   * Formats the log creation timestamp passed to createLog. Pinned to Locale.ENGLISH so the digits
   * do not change with the device locale.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat(LogConstants.ISO_8601DateFormat, Locale.ENGLISH);

  /**
   * A boolean showing if a transaction is in progress or not.
   */
  private boolean transactionInProgress;

  /**
   * The start time of the transaction.
   */
  private long mPayStartTime = 0;

  /**
   * The date format for the log file name.
   */
  private final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMdd");

  /**
   * The time format for the log file name.
   */
  private final SimpleDateFormat logTimeFormat = new SimpleDateFormat("HHmmss");

  /**
   * The log file name to use.
   */
  private String logFileName;

  /**
   * The helper used to log details of the APDUs between the terminal and emulator.
   */
  private LogUtil logUtil;

  /**
   * The applet comes from getInstance with the shared database helper. databaseHandler must be set
   * here, because processCommandApdu reads it on the first command of each transaction.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();

    mStartTime = System.nanoTime();

    payApplet = ExpressPayApplet.getInstance(DatabaseHandler.getHelper(this), this);

    logUtil = new LogUtil(this);

    databaseHandler = DatabaseHandler.getHelper(this);

    transactionInProgress = false;
  }

  @Override
  public void onDeactivated(final int reason)
  {
    // Reset (power down) the applet ready for the next transaction
    payApplet.resetAppletState();
    // Clearing the flag makes the next command APDU start a new log file. The log below is written
    // before the next transaction can overwrite logFileName.
    transactionInProgress = false;

    // The power-off event is stamped 30 ms after now. This keeps it later than the last
    // command/response pair in the log.
    logUtil.addCommandResponse(LogConstants.POWER_OFF_COMMAND, System.currentTimeMillis() + LogConstants.POWER_OFF_OFFSET, "");
    logUtil.finalise();
    new FileUtil(this).saveFile(logFileName, logUtil.getLog());

    // Notify the emulator front end that a log is now available
    Intent intent = new Intent(IntentConstants.LogAvailableEventKey);
    // The broadcast names the saved file with an ".xml" suffix added to logFileName. This assumes
    // FileUtil.saveFile appends that extension.
    intent.putExtra(IntentConstants.LogAvailableKey, logFileName + ".xml");

    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  /**
   * Called once per command APDU from the reader. The first call of a transaction opens a new log
   * with synthetic insertion, power-on and cold-reset events. Every call then logs its command and
   * response.
   */
  @Override
  public byte[] processCommandApdu(final byte[] bytes, final Bundle bundle)
  {
    byte[] emulatorResponse = null;
    mPayStartTime = System.nanoTime();

    long sent = 0;
    long rcvd = 0;

    if (!transactionInProgress)
    {
      Date logDate = new Date();

      // Get the object for the log file name
      RegistrationRecord rr = databaseHandler.getRegistrationRecord(MODE_CARD, KEY_LOG_PARTIAL_NAME, null);
      // Without the LOG_PARTIAL_NAME record no log name can be built. The command is answered with
      // SW_FILE_NOT_FOUND and transactionInProgress stays false, so the next command tries again.
      if (rr == null)
      {
        // Notify the emulator front end that the card record is not available
        Intent intent = new Intent(IntentConstants.CardUnavailableEventKey);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        return ISO7816.SW_FILE_NOT_FOUND;
      }

      logFileName = rr.getDataValue() + logDateFormat.format(logDate) + "_" + logTimeFormat.format(logDate);

      String timeStamp = sdf.format(logDate);

      logUtil.createLog(timeStamp, getResources().getString(R.string.app_name_log));

      long powerStartTime = System.currentTimeMillis();
      // The synthetic events are back-dated relative to powerStartTime: insertion at -60 ms,
      // power-on at -50, cold reset at -20 with its answer at -15. They therefore sort before the
      // first real command.
      logUtil.addCommandResponse(LogConstants.INSERTION_COMMAND, powerStartTime + LogConstants.INSERTION_OFFSET, "");
      logUtil.addCommandResponse(LogConstants.POWER_ON_COMMAND, powerStartTime + LogConstants.POWER_ON_OFFSET, "");
      logUtil.addCommandResponse(LogConstants.COLD_RESET_COMMAND, powerStartTime + LogConstants.COLD_RESET_OFFSET, LogConstants.FAKE_ATR_STRING, powerStartTime - 15L);

      transactionInProgress = true;
    }

    sent = System.currentTimeMillis();

    try
    {
      // Only an exact byte match of the full SELECT PPSE command, including the trailing Le of 00,
      // goes to processPPSE. Any other form of the select goes to processCommand.
      if (Arrays.equals(bytes, COMMAND_APDU_SELECT_PPSE))
      {
        emulatorResponse = payApplet.processPPSE(bytes);
      }
      else
      {
        emulatorResponse = payApplet.processCommand(bytes);
      }

      rcvd = System.currentTimeMillis();
    }
    catch (ISOException isoException)
    {
      // An ISOException carries its own status word, which becomes the whole response.
      emulatorResponse = isoException.getStatusWord();
      rcvd = System.currentTimeMillis();
    }
    catch (Exception e)
    {
      emulatorResponse = ISO7816.SW_UNKNOWN;
      rcvd = System.currentTimeMillis();
    }
    finally
    {
      // Returning from finally means every command gets a response and a log entry, even when an
      // unexpected exception is thrown. emulatorResponse is non-null here on every path.
      logUtil.addCommandResponse(HexCodec.toHex(bytes, 0, bytes.length), sent, HexCodec.toHex(emulatorResponse, 0, emulatorResponse.length), rcvd);
      return emulatorResponse;
    }
  }
}
