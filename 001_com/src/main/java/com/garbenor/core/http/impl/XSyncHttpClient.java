package com.garbenor.core.http.impl;

import com.loopj.android.http.SyncHttpClient;

/**
 * The client whose settings (timeouts) the runners use; requests run on the calling thread.
 */
public class XSyncHttpClient extends SyncHttpClient {
}
