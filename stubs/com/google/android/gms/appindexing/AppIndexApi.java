// Stand-in for App Indexing's AppIndexApi (com.google.android.gms.appindexing), which no served
// registry holds: takes the start and end of a user's action and sends them nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
