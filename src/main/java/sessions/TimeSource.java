package sessions;

/** A source of the current time in microseconds. */
public interface TimeSource {
  /**
   * Microseconds, not milliseconds: divide by 1000 to compare with System.currentTimeMillis.
   */
  long getTimeMicros();
}
