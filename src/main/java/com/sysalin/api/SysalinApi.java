/*
 * Gathers playable streams for a search from a list of providers. The constructor builds one
 * shared network client and an 11-thread pool, then registers eleven providers in a fixed order.
 * getStreams runs every provider that supports the query's media type on the pool, waits for each
 * in registration order and merges the results, reporting progress to an optional callback.
 * setTorrentChecker swaps the torrent provider in or out, and shutdown stops the pool, after which
 * getStreams can no longer submit work.
 */
package com.sysalin.api;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.providers.EpornerProvider;
import com.sysalin.api.providers.FMoviesProvider;
import com.sysalin.api.providers.FourKHDHubProvider;
import com.sysalin.api.providers.HiAnimeProvider;
import com.sysalin.api.providers.KMMoviesProvider;
import com.sysalin.api.providers.MultiEmbedProvider;
import com.sysalin.api.providers.PrimeSrcProvider;
import com.sysalin.api.providers.StreamProvider;
import com.sysalin.api.providers.TorrentioProvider;
import com.sysalin.api.providers.TwoEmbedProvider;
import com.sysalin.api.providers.UHDMoviesProvider;
import com.sysalin.api.providers.VidRockProvider;
import com.sysalin.api.providers.VidZeeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SysalinApi {
    /**
     * Registration order is both the order in which providers are submitted and the order in which
     * their results appear in the merged list; getStreams walks it twice and relies on it not
     * changing in between.
     */
    private final List<StreamProvider> providers;
    private final NetworkClient networkClient;
    private final ExecutorService executorService;
    private TorrentioProvider.TorrentChecker torrentChecker;
    
    public SysalinApi() {
        this.networkClient = new NetworkClient();
        this.providers = new ArrayList<>();
        // Eleven threads match the eleven providers registered below, so all of them can run at
        // once; any provider added later, such as the torrent one, may wait in the pool's queue.
        this.executorService = Executors.newFixedThreadPool(11);
        
        registerProvider(new TwoEmbedProvider(networkClient));
        registerProvider(new MultiEmbedProvider(networkClient));
        registerProvider(new VidRockProvider(networkClient));
        registerProvider(new PrimeSrcProvider(networkClient));
        registerProvider(new VidZeeProvider(networkClient));
        registerProvider(new UHDMoviesProvider(networkClient));
        registerProvider(new FourKHDHubProvider(networkClient));
        registerProvider(new KMMoviesProvider(networkClient));
        registerProvider(new FMoviesProvider(networkClient));
        registerProvider(new HiAnimeProvider(networkClient));
        registerProvider(new EpornerProvider(networkClient));
    }
    
    public List<String> getProviderNames() {
        List<String> names = new ArrayList<>();
        for (StreamProvider provider : providers) {
            names.add(provider.getName());
        }
        return names;
    }
    
    public List<Stream> getStreams(SearchQuery query) {
        return getStreams(query, null);
    }
    
    /**
     * Runs the matching providers in parallel and returns their streams concatenated in
     * registration order; a provider that fails, times out or returns null adds nothing, and the
     * others' streams are still returned.
     */
    public List<Stream> getStreams(SearchQuery query, ProgressCallback callback) {
        List<Stream> allStreams = new ArrayList<>();
        List<Future<List<Stream>>> futures = new ArrayList<>();
        
        // Counting first lets the opening progress message state the total before any task starts.
        int totalProviders = 0;
        for (StreamProvider provider : providers) {
            if (provider.supportsMediaType(query.getMediaType())) {
                totalProviders++;
            }
        }
        
        if (callback != null) {
            callback.onProgress("Searching " + totalProviders + " providers...");
        }
        
        for (StreamProvider provider : providers) {
            if (provider.supportsMediaType(query.getMediaType())) {
                if (callback != null) {
                    // onProviderStart runs on the calling thread, but onProviderComplete and
                    // onProviderError run on pool threads, so a callback must cope with calls from
                    // several threads at once.
                    callback.onProviderStart(provider.getName());
                }
                
                // The task catches its own exceptions and returns an empty list, so a failing
                // provider reports an error and does not make the future fail.
                Future<List<Stream>> future = executorService.submit(() -> {
                    try {
                        List<Stream> streams = provider.getStreams(query);
                        if (callback != null) {
                            callback.onProviderComplete(provider.getName(), streams != null ? streams.size() : 0);
                        }
                        return streams;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onProviderError(provider.getName(), e.getMessage());
                        }
                        return new ArrayList<>();
                    }
                });
                futures.add(future);
            }
        }
        
        // Each get waits up to 60 seconds from the moment it is called, so one stuck provider
        // costs at most that much before the next is read. A timed-out task is not cancelled and
        // keeps its pool thread.
        for (Future<List<Stream>> future : futures) {
            try {
                List<Stream> streams = future.get(60, TimeUnit.SECONDS);
                if (streams != null) {
                    allStreams.addAll(streams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (callback != null) {
            callback.onProgress("Found " + allStreams.size() + " total streams");
        }
        
        return allStreams;
    }
    
    /**
     * Runs synchronously on the caller's thread, matching the name case-insensitively. If a
     * matching provider throws, the loop goes on to any later provider with the same name. An
     * empty list comes back when no provider matches or the media type is unsupported.
     */
    public List<Stream> getStreamsFromProvider(SearchQuery query, String providerName) {
        for (StreamProvider provider : providers) {
            if (provider.getName().equalsIgnoreCase(providerName) && 
                provider.supportsMediaType(query.getMediaType())) {
                try {
                    return provider.getStreams(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<>();
    }
    
    /**
     * No duplicate check, so registering the same provider twice makes it run twice per search.
     */
    public void registerProvider(StreamProvider provider) {
        providers.add(provider);
    }
    
    /**
     * Removes every torrent provider first, so repeated calls never pile them up; a null checker
     * leaves torrent search switched off.
     */
    public void setTorrentChecker(TorrentioProvider.TorrentChecker checker) {
        this.torrentChecker = checker;
        
        List<StreamProvider> toRemove = new ArrayList<>();
        for (StreamProvider provider : providers) {
            if (provider instanceof TorrentioProvider) {
                toRemove.add(provider);
            }
        }
        providers.removeAll(toRemove);
        
        if (checker != null) {
            registerProvider(new TorrentioProvider(networkClient, checker));
        }
    }
    
    /**
     * Stops accepting new tasks without waiting for running ones to finish.
     */
    public void shutdown() {
        executorService.shutdown();
    }
}
