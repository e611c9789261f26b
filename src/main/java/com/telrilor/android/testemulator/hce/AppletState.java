package com.telrilor.android.testemulator.hce;

/**
 * This enumeration lists the possible states of the Express Pay Applet.
 */
enum AppletState
{
  /**
   * The applet is ready to be selected.
   */
  IDLE,

  /**
   * The applet has been selected.
   */
  SELECTED,

  /**
   * The applet is processing a request.
   */
  PROCESSING,

  /**
   * The response to the request is being completed.
   */
  COMPLETING
}
