package sa.ch.raply;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.fabric.sdk.android.Fabric;

import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.component.ContextComponent;
import sa.talrolor.base.utils.component.DaggerBaseComponent;

public class RaplyApp extends Application {

    private final DownloadTracker mDownloadTracker = new DownloadTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything reached through InjectUtils (prefs, network, images) needs the component, so
        // it is built before anything else runs.
        InjectUtils.init(DaggerBaseComponent.builder()
                .contextComponent(new ContextComponent() {
                    @Override
                    public Application getContext() {
                        return RaplyApp.this;
                    }
                })
                .build());
        Fabric.with(this, new Crashlytics());
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key)).enableForegroundTracking(this);
    }

    /**
     * The backend's base url (the one the network client is built with) without its trailing "/",
     * for callers that append "/api/...".
     */
    public String getLiveUrl() {
        String baseUrl = getString(R.string.base_url);
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
    }

    public DownloadTracker getDownloadTracker() {
        return mDownloadTracker;
    }
}
