/*
 * Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings), which no registry serves.
 */
package settings;

public class RemoteConfigSettings {
    private final long minimumFetchIntervalSeconds;

    private RemoteConfigSettings(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public long getMinimumFetchIntervalSeconds() {
        return minimumFetchIntervalSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalSeconds;

        public Builder setMinimumFetchIntervalSeconds(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(minimumFetchIntervalSeconds);
        }
    }
}
