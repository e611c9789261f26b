package com.telrilor.android.testemulator.constants;

/**
 * Asset folder names and the file extensions used to find them.
 */
public class AssetConstants
{
  public static final String CardImageDirectory = "L3TG EP Card Images";
  public static final String CardImageExtension = ".xml";
  public static final String QRImageExtension = ".png";
  public static final String QRProfileTextExtension = ".txt";
  public static final String QRTestCaseDirectory = "QR Code Profiles_v1.1";

  /**
   * Names of the QR test plans, each a folder of QR profiles.
   */
  public static final String[] QRTestPlans = {QRTestCaseDirectory};

  /**
   * Directory name with a trailing slash, ready to prefix a file name.
   */
  public static final String CardImageDirectoryWithPathExtension = CardImageDirectory + "/";

}
