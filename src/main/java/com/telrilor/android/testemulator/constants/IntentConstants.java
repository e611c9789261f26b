/*
 * Holds help-page indexes and the string keys for intent extras and event names, shared by senders
 * and receivers of intents.
 */
package com.telrilor.android.testemulator.constants;

public class IntentConstants
{
  /**
   * The nine help indexes are distinct values from 1 to 9, so one int extra picks a single help
   * page; a new one needs an unused value.
   */
  public static final int HelpIndexSettings = 3;
  public static final int HelpIndexContactlessChoice = 9;
  public static final int HelpIndexContactlessListView = 4;
  public static final int HelpIndexContactlessView = 5;
  public static final int HelpIndexLogListView = 7;
  public static final int HelpIndexLogView = 8;
  public static final int HelpIndexMainScreen = 6;

  public static final int HelpIndexQRCodeSelection = 1;
  public static final int HelpIndexQRCodeViewer = 2;

  /**
   * Extra and event keys are matched by exact string, so sender and receiver must use the same
   * constant.
   */
  public static final String CardInfoExtraKey = "CardInfo";
  public static final String CardUnavailableEventKey = "CardUnavailable";

  public static final String ContactlessCardExtraKey = "ContactlessCardExtra";
  public static final String ContactlessCardVariantExtraKey = "CardVariant";
  public static final String HelpIndexExtraKey = "HelpIndex";
  public static final String LogInfoExtraKey = "FileInfo";
  public static final String LogAvailableEventKey = "LogEvent";
  public static final String LogAvailableKey = "LogAvailable";

  public static final String QRTestCaseExtraKey = "QRTestCase";

}
