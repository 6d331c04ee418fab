package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;

import java.util.List;

/** One source of streams that SysalinApi asks in parallel with the others. */
public interface StreamProvider {
    String getName();

    /** mediaType is "movie", "tv", "anime" or "adult". */
    boolean supportsMediaType(String mediaType);

    List<Stream> getStreams(SearchQuery query);
}
