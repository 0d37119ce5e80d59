package sessions;

/** Time source that uses system time to calculate microseconds. */
public final class MicrosClock implements TimeSource {

  /**
   * Shared instance; the private constructor keeps it the only one.
   */
  public static final MicrosClock instance = new MicrosClock();

  @Override
  public long getTimeMicros() {
    return System.currentTimeMillis() * 1000;
  }

  private MicrosClock() {}
}
