// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.offline.FilteringManifestParser (not served
// at this API). The stand-in player parses no manifest, so this pairs the playlist parser with the stream
// keys to keep. T is the parser's type here; the stream keys are taken as any list, as the callers pass.
package com.google.android.exoplayer2.offline;

import java.util.ArrayList;
import java.util.List;

public final class FilteringManifestParser<T> {

    private final T mParser;
    private final List<?> mStreamKeys;

    public FilteringManifestParser(T parser, List<?> streamKeys) {
        mParser = parser;
        mStreamKeys = new ArrayList<>(streamKeys);
    }
}
