// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not served
// at this API): the DataSource.Factory RaplyApp builds, carrying what it was made with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context mContext;
    private final String mUserAgent;
    private final DefaultBandwidthMeter mBandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        mContext = context.getApplicationContext();
        mUserAgent = userAgent;
        mBandwidthMeter = bandwidthMeter;
    }
}
