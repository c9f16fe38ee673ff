// Stand-in for Spotify App Remote's ConnectionParams (com.spotify.android.appremote.api), which no
// served registry holds: who connects to the Spotify app and how.
package com.spotify.android.appremote.api;

/**
 * Holds the client ID, redirect URI and auth-view flag given to its builder; in this stub nothing
 * reads them back.
 */
public class ConnectionParams {

    private final String clientId;
    private final String redirectUri;
    private final boolean showAuthView;

    private ConnectionParams(String clientId, String redirectUri, boolean showAuthView) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.showAuthView = showAuthView;
    }

    public static class Builder {

        private final String clientId;
        private String redirectUri;
        private boolean showAuthView;

        public Builder(String clientId) {
            this.clientId = clientId;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder showAuthView(boolean showAuthView) {
            this.showAuthView = showAuthView;
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams(clientId, redirectUri, showAuthView);
        }
    }
}
