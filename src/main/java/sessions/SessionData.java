/*
 * Wraps one possibly null session id, with equality, hashing and text form based only on that id.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

/** Represents session data. */
public final class SessionData {
  private final String sessionId;

  public SessionData(String sessionId) {
    this.sessionId = sessionId;
  }

  public final String getSessionId() {
    return this.sessionId;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof SessionData)) {
      return false;
    } else {
      SessionData that = (SessionData)other;
      // Intrinsics.areEqual treats two nulls as equal, which agrees with hashCode giving 0 for a
      // null id.
      return !Intrinsics.areEqual(this.sessionId, that.sessionId) ? false : true;
    }
  }

  @Override
  public int hashCode() {
    String id = this.sessionId;
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    return "FirebaseSessionsData(sessionId=" + this.sessionId + ')';
  }
}
