// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser (not
// served at this API). The stand-in player reads no playlist; the app only constructs the parser to hand
// it to FilteringManifestParser.
package com.google.android.exoplayer2.source.hls.playlist;

public final class HlsPlaylistParser {
}
