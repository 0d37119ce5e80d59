package sessions;

import com.google.firebase.Firebase;
import com.google.firebase.FirebaseKt;

import kotlin.jvm.internal.Intrinsics;

/** Stores the current session id and makes it available. */
public interface SessionDatastore {

  /** Singleton Holder for the Firebase Session Datastore */
  final class SessionDatastoreHolder {
    static final SessionDatastoreHolder instance = new SessionDatastoreHolder();

    /**
     * Looked up on every call; nothing is cached here. The cast relies on the lookup being
     * registered under SessionDatastore.
     */
    public final SessionDatastore getDatastore() {
      Object datastore = FirebaseKt.getApp(Firebase.INSTANCE).get(SessionDatastore.class);
      Intrinsics.checkNotNullExpressionValue(datastore, "Firebase.app[SessionDatastore::class.java]");
      return (SessionDatastore) datastore;
    }

    private SessionDatastoreHolder() {}
  }

  /**
   * Callers reach the holder through this constant instead of the nested class.
   */
  static final SessionDatastoreHolder instance = SessionDatastoreHolder.instance;

  /**
   * Update the latest Session Id to the Datastore.
   *
   * @param sessionId current Session Id
   */
  public void updateSessionId(String sessionId);

  /** Retrieve the current Session Id from the Datastore. */
  public String getCurrentSessionId();
}
