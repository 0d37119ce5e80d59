/*
 * Stand-in for Firebase Remote Config's settings, which no registry serves.
 */
package com.google.firebase.remoteconfig;

/**
 * Holds only the minimum fetch interval, which stays 0 when the Builder never sets it, unlike
 * Firebase, whose default is twelve hours.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalSeconds) {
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

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalSeconds);
        }
    }
}
