package com.ralvatro.ingame.common.events;

public class BaseEvent {

  public enum FetchModes {
    /**
     * Cache: Get from cache only.
     */
    Cache,
    /**
     * Normal mode. Always fetches from the service.
     */
    Eager,
    /**
     * Reads from cache if present. Fetches from the service on the first attempt.
     */
    Lazy
  }
  private String eventId;
  private FetchModes fetchMode = FetchModes.Eager;
  /**
   * True for Cache and Lazy. Eager never reads the cache.
   */
  public boolean checkCacheNeeded() {
    return fetchMode == FetchModes.Cache || fetchMode== FetchModes.Lazy;
  }
  public String getEventId() { return eventId; }
  public FetchModes getFetchMode() {
    return fetchMode;
  }
  /*
   * Indicates if a fetch from the service is required
   * @param attempt Indicates the number of prior attempts to complete the operation
   */
  public boolean remoteFetchNeeded(int attempt) {
    // Cache never fetches. Eager always fetches. Lazy fetches only on attempt 0, so Lazy with
    // attempt 1 returns false.
    return fetchMode== FetchModes.Eager || (fetchMode== FetchModes.Lazy && attempt == 0);
  }
  public void setEventId(String eventId) { this.eventId = eventId; }
  public void setFetchMode(FetchModes fetchMode) {
    this.fetchMode = fetchMode;
  }
}
