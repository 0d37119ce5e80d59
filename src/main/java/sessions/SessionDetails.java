/*
 * Immutable record of a session's id, the first session's id, its index and its start timestamp.
 * Equality and hashing cover all four fields, so two records match only when every field matches.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

/** Describes the details of the current session to be logged. */
public final class SessionDetails {
  private final String sessionId;
  private final String firstSessionId;
  private final int sessionIndex;
  private final long sessionStartTimestampUs;

  public SessionDetails(
      String sessionId, String firstSessionId, int sessionIndex, long sessionStartTimestampUs) {
    // Both ids are required; a null throws here, so equals and hashCode use them without null
    // checks.
    Intrinsics.checkNotNullParameter(sessionId, "sessionId");
    Intrinsics.checkNotNullParameter(firstSessionId, "firstSessionId");
    this.sessionId = sessionId;
    this.firstSessionId = firstSessionId;
    this.sessionIndex = sessionIndex;
    this.sessionStartTimestampUs = sessionStartTimestampUs;
  }

  public final String getFirstSessionId() {
    return this.firstSessionId;
  }

  public final String getSessionId() {
    return this.sessionId;
  }

  public final int getSessionIndex() {
    return this.sessionIndex;
  }

  public final long getSessionStartTimestampUs() {
    return this.sessionStartTimestampUs;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof SessionDetails)) {
      return false;
    } else {
      SessionDetails that = (SessionDetails)other;
      if (!Intrinsics.areEqual(this.sessionId, that.sessionId)) {
        return false;
      } else if (!Intrinsics.areEqual(this.firstSessionId, that.firstSessionId)) {
        return false;
      } else if (this.sessionIndex != that.sessionIndex) {
        return false;
      } else {
        // Reached only after both ids and the index match, so the timestamp decides.
        return this.sessionStartTimestampUs != that.sessionStartTimestampUs ?
            false : true;
      }
    }
  }

  @Override
  public int hashCode() {
    int result = this.sessionId.hashCode();
    result = (result * 31 + this.firstSessionId.hashCode()) * 31 + this.sessionIndex;
    // Long.hashCode folds the 64-bit timestamp into an int by XOR of its high and low halves
    // before it joins the 31-multiplier chain; for example, a timestamp of 5 contributes 5.
    return result * 31 + Long.hashCode(this.sessionStartTimestampUs);
  }

  @Override
  public String toString() {
    return "SessionDetails(sessionId=" + this.sessionId + ", firstSessionId=" + this.firstSessionId
        + ", sessionIndex=" + this.sessionIndex + ", sessionStartTimestampUs=" +
        this.sessionStartTimestampUs + ')';
  }
}
