package com.ralvatro.ingame.common.events;

/**
 * Response event posted when a request fails. The error is null when the failure was not an
 * Exception.
 */
public class FailEvent extends BaseEvent {
  private Exception error;

  public Exception getError() { return error; }
  public void setError(Exception error) { this.error = error; }
}
