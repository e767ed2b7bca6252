/*
 * Replacement of android-async-http's SyncHttpClient (com.loopj.android.http): the client kind
 * whose requests run on the calling thread; the app's callers use only its settings.
 */
package com.loopj.android.http;

public class SyncHttpClient extends AsyncHttpClient {
}
