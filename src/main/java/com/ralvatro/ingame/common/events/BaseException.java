/*
 * Wraps another exception and carries a flag that lets error handling skip the error toast.
 */
package com.ralvatro.ingame.common.events;

public class BaseException extends Exception {
  public BaseException(Exception ex) {
    super(ex);
  }

  private boolean showToast;

  public boolean isShowToast() {
    return showToast;
  }

  public void setShowToast(boolean showToast) {
    this.showToast = showToast;
  }
}
