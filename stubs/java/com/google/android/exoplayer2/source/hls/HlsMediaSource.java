// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.hls.HlsMediaSource and its Factory
// (not served at this API). The source records the playlist uri it is made for, with the data source
// factory and playlist parser it was built with; the stand-in player loads nothing from it.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;
    private final FilteringManifestParser<HlsPlaylistParser> mPlaylistParser;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, FilteringManifestParser<HlsPlaylistParser> playlistParser) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
        mPlaylistParser = playlistParser;
    }

    public Uri getUri() {
        return mUri;
    }

    public static final class Factory {

        private final DataSource.Factory mDataSourceFactory;
        private FilteringManifestParser<HlsPlaylistParser> mPlaylistParser;

        public Factory(DataSource.Factory dataSourceFactory) {
            mDataSourceFactory = dataSourceFactory;
        }

        public Factory setPlaylistParser(FilteringManifestParser<HlsPlaylistParser> playlistParser) {
            mPlaylistParser = playlistParser;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, mDataSourceFactory, mPlaylistParser);
        }
    }
}
