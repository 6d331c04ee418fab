package com.sysalin.api.providers;

import com.sysalin.api.models.SearchQuery;
import com.sysalin.api.models.Stream;
import com.sysalin.api.network.NetworkClient;
import com.sysalin.api.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MultiEmbedProvider implements StreamProvider {

    private static final String TAG = "MultiEmbedProvider";
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36";

    private final NetworkClient networkClient;

    public MultiEmbedProvider(NetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    private String baseTransform(String digits, int fromBase, int toBase) {
        String fromDigits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/".substring(0, fromBase);
        String toDigits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/".substring(0, toBase);
        String reversed = new StringBuilder(digits).reverse().toString();
        long value = 0;
        for (int position = 0; position < reversed.length(); position++) {
            int digit = fromDigits.indexOf(reversed.charAt(position));
            if (digit >= 0) {
                value += digit * Math.pow(fromBase, position);
            }
        }
        StringBuilder result = new StringBuilder();
        while (value > 0) {
            result.insert(0, toDigits.charAt((int) (value % toBase)));
            value /= toBase;
        }
        return result.length() > 0 ? result.toString() : "0";
    }

    private String decodeHunter(String encoded, String unused, String alphabet, int offset, int base, String prefix) {
        try {
            StringBuilder decoded = new StringBuilder(prefix);
            int pos = 0;
            while (pos < encoded.length()) {
                StringBuilder chunk = new StringBuilder();
                while (pos < encoded.length() && encoded.charAt(pos) != alphabet.charAt(base)) {
                    chunk.append(encoded.charAt(pos));
                    pos++;
                }
                pos++;
                String digits = chunk.toString();
                for (int digit = 0; digit < alphabet.length(); digit++) {
                    digits = digits.replaceAll(String.valueOf(alphabet.charAt(digit)).replaceAll("([.*+?^${}()|\\[\\]\\\\])", "\\\\$1"), String.valueOf(digit));
                }
                decoded.append((char) (Integer.parseInt(baseTransform(digits, base, 10)) - offset));
            }
            return URLDecoder.decode(decoded.toString(), "UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "Error in decodeHunter", e);
            return "";
        }
    }

    private String decodeHunterPack(String packedJs) {
        try {
            Pattern p = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\d+)");
            Matcher m = p.matcher(packedJs);
            List<String> params = new ArrayList<>();
            
            while (m.find()) {
                String val = m.group(1);
                if (val == null) val = m.group(2);
                if (val == null) val = m.group(3);
                if (val != null) params.add(val);
            }
            
            if (params.size() < 6) {
                Logger.e(TAG, "Invalid hunter pack structure, expected 6 params, got " + params.size());
                return null;
            }
            
            String encoded = params.get(0);
            String unused = params.get(1);
            String alphabet = params.get(2);
            int offset = Integer.parseInt(params.get(3));
            int base = Integer.parseInt(params.get(4));
            String prefix = params.size() > 5 ? params.get(5) : "";
            
            String decodedScript = decodeHunter(encoded, unused, alphabet, offset, base, prefix);
            
            Pattern filePattern = Pattern.compile("file:\"(https?://[^\"]+)\"");
            Matcher fileMatcher = filePattern.matcher(decodedScript);
            if (fileMatcher.find()) {
                return fileMatcher.group(1);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error decoding hunter pack", e);
        }
        return null;
    }

    @Override
    public String getName() {
        return "MultiEmbed";
    }

    @Override
    public boolean supportsMediaType(String mediaType) {
        return "movie".equals(mediaType) || "tv".equals(mediaType);
    }

    @Override
    public List<Stream> getStreams(SearchQuery query) {
        List<Stream> streams = new ArrayList<>();
        
        try {
            Logger.d(TAG, "=== MultiEmbed Provider Starting ===");
            
            // Build URL based on media type
            String baseUrl;
            boolean isTv = "tv".equals(query.getMediaType());
            
            if (isTv) {
                // TV Show - use TMDB ID
                String tmdbId = query.getTmdbId();
                if (tmdbId == null || tmdbId.isEmpty()) {
                    Logger.d(TAG, "No TMDB ID available for TV show, skipping MultiEmbed");
                    return streams;
                }
                baseUrl = "https://multiembed.mov/?video_id=" + tmdbId + "&tmdb=1&s=" + query.getSeason() + "&e=" + query.getEpisode();
                Logger.d(TAG, "TV Show - TMDB ID: " + tmdbId + ", Season: " + query.getSeason() + ", Episode: " + query.getEpisode());
            } else {
                // Movie - use IMDB ID
                String imdbId = query.getImdbId();
                if (imdbId == null || imdbId.isEmpty()) {
                    Logger.d(TAG, "No IMDB ID available for movie, skipping MultiEmbed");
                    return streams;
                }
                baseUrl = "https://multiembed.mov/?video_id=" + imdbId;
                Logger.d(TAG, "Movie - IMDB ID: " + imdbId);
            }
            
            Logger.d(TAG, "Base URL: " + baseUrl);
            
            // Get initial page
            Logger.d(TAG, "Step 1: Getting initial page");
            
            // Use a dedicated OkHttpClient so the Set-Cookie headers can be read
            OkHttpClient httpClientWithCookies = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .build();
            
            Request initialRequest = new Request.Builder()
                    .url(baseUrl)
                    .get()
                    .header("Referer", "https://multiembed.mov")
                    .header("X-Requested-With", "XMLHttpRequest")
                    .header("User-Agent", USER_AGENT)
                    .build();
            
            Response initialResponse = httpClientWithCookies.newCall(initialRequest).execute();
            String html = initialResponse.body().string();
            
            // Extract cookies from response
            StringBuilder cookieString = new StringBuilder();
            for (String cookie : initialResponse.headers("Set-Cookie")) {
                String cookieName = cookie.split("=")[0];
                String cookieValue = cookie.split(";")[0].substring(cookieName.length() + 1);
                if (cookieString.length() > 0) {
                    cookieString.append("; ");
                }
                cookieString.append(cookieName).append("=").append(cookieValue);
            }
            String cookies = cookieString.toString();
            
            Logger.d(TAG, "Captured cookies: " + cookies);
            
            // Close the response
            initialResponse.close();
            
            if (html == null || html.isEmpty()) {
                Logger.e(TAG, "Empty response from initial request");
                return streams;
            }
            
            // Default domain
            String defaultDomain = "https://multiembed.mov/";
            
            Logger.d(TAG, "Default domain: " + defaultDomain);
            
            // Find the play URL passed to btoa
            Pattern playPattern = Pattern.compile("var w=btoa\\(\"(https://streamingnow\\.mov/\\?play=[^\"]+)\"\\)");
            Matcher playMatcher = playPattern.matcher(html);
            String postUrl = null;
            
            if (playMatcher.find()) {
                postUrl = playMatcher.group(1);
                Logger.d(TAG, "Found POST URL: " + postUrl);
            } else {
                Logger.e(TAG, "Could not find play URL in page");
                return streams;
            }
            
            // Step 2: POST to the play URL with button-click data to get token
            Logger.d(TAG, "Step 2: Posting button-click data to play URL for token");
            
            // Create the POST data
            FormBody formBody = new FormBody.Builder()
                    .add("button-click", "ZEhKMVpTLVF0LVBTLVF0LVAtMGs1TFMtUXpPREF0TC0wLVYzTi0wVS1RTi0wQTFORGN6TmprLTU=")
                    .add("button-referer", "")
                    .build();
            
            Request.Builder requestBuilder = new Request.Builder()
                    .url(postUrl)
                    .post(formBody)
                    .header("Referer", postUrl)
                    .header("Origin", "https://streamingnow.mov")
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("User-Agent", USER_AGENT)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8");
            
            if (!cookies.isEmpty()) {
                requestBuilder.header("Cookie", cookies);
            }
            
            Request request = requestBuilder.build();
            Response response = httpClientWithCookies.newCall(request).execute();
            String postResponse = response.body().string();
            // Close the response body
            response.close();
            Logger.d(TAG, "POST response received" + (postResponse != null ? ", length: " + postResponse.length() : ", response is null"));
            
            if (postResponse == null || postResponse.isEmpty()) {
                Logger.e(TAG, "Empty response from POST request");
                return streams;
            }
            
            // Extract token
            Pattern tokenPattern = Pattern.compile("load_sources\\(\"(.*?)\"\\)");
            Matcher tokenMatcher = tokenPattern.matcher(postResponse);
            String token = null;
            
            if (tokenMatcher.find()) {
                token = tokenMatcher.group(1);
                Logger.d(TAG, "Found token: " + token);
            } else {
                Logger.e(TAG, "Token not found in response");
                return streams;
            }
            
            // Step 3: Send token to response.php to get VIPStream sources
            Logger.d(TAG, "Step 3: Posting token to response.php");
            
            FormBody responseFormBody = new FormBody.Builder()
                    .add("token", token)
                    .build();
            
            Request.Builder responseRequestBuilder = new Request.Builder()
                    .url("https://streamingnow.mov/response.php")
                    .post(responseFormBody)
                    .header("Referer", "https://multiembed.mov")
                    .header("X-Requested-With", "XMLHttpRequest")
                    .header("User-Agent", USER_AGENT);
            
            if (!cookies.isEmpty()) {
                responseRequestBuilder.header("Cookie", cookies);
            }
            
            Request responseRequest = responseRequestBuilder.build();
            Response responseResponse = httpClientWithCookies.newCall(responseRequest).execute();
            String responsePhpResponse = responseResponse.body().string();
            // Close the response body
            responseResponse.close();
            
            if (responsePhpResponse == null || responsePhpResponse.isEmpty()) {
                Logger.e(TAG, "Empty response from response.php");
                return streams;
            }
            
            // Parse the response to extract VIPStream sources
            Document doc = Jsoup.parse(responsePhpResponse);
            Elements sourceElements = doc.select("li");
            
            // Filter and process VIPStream sources
            int vipStreamCount = 0;
            for (Element sourceElement : sourceElements) {
                String text = sourceElement.text().toLowerCase();
                String dataId = sourceElement.attr("data-id");
                
                // Check for VIPStream sources
                if ((text.contains("vipstream-a") || text.contains("vipstream-b") || 
                     text.contains("vipstream-s") || text.contains("vipstream-c") || 
                     text.contains("vipstream-m")) && 
                    dataId != null && !dataId.isEmpty()) {
                    
                    String dataServer = sourceElement.attr("data-server");
                    vipStreamCount++;
                    
                    Logger.d(TAG, "Found VIPStream source #" + vipStreamCount + " - Server: " + dataServer + ", Video: " + dataId);
                    
                    // Errors for a single source are logged and the next source is tried
                    try {
                        // Get playvideo.php for this video ID and server ID
                        String playVideoUrl = "https://streamingnow.mov/playvideo.php?video_id=" + dataId + 
                                              "&server_id=" + dataServer + 
                                              "&token=" + token + 
                                              "&init=1";
                        
                        Logger.d(TAG, "Getting playvideo.php for source #" + vipStreamCount + ": " + playVideoUrl);
                        
                        Request.Builder playVideoRequestBuilder = new Request.Builder()
                                .url(playVideoUrl)
                                .get()
                                .header("Referer", "https://multiembed.mov")
                                .header("X-Requested-With", "XMLHttpRequest")
                                .header("User-Agent", USER_AGENT);
                        
                        if (!cookies.isEmpty()) {
                            playVideoRequestBuilder.header("Cookie", cookies);
                        }
                        
                        Request playVideoRequest = playVideoRequestBuilder.build();
                        
                        Response playVideoResponse = httpClientWithCookies.newCall(playVideoRequest).execute();
                        String playVideoResponseBody = playVideoResponse.body().string();
                        // Close the response body
                        playVideoResponse.close();
                        
                        if (playVideoResponseBody == null || playVideoResponseBody.isEmpty()) {
                            Logger.e(TAG, "Empty response from playvideo.php for source #" + vipStreamCount);
                            continue;
                        }
                        
                        // Extract iframe URL from the HTML content of the playvideo.php response
                        // Look specifically for the iframe with show class (selected source)
                        Document playVideoDoc = Jsoup.parse(playVideoResponseBody);
                        Element iframeElement = playVideoDoc.selectFirst("iframe.source-frame.show");
                        
                        if (iframeElement == null) {
                            // If no iframe with "show" class found, try to find any iframe with source-frame class
                            iframeElement = playVideoDoc.selectFirst("iframe.source-frame");
                        }
                        
                        if (iframeElement == null) {
                            Logger.e(TAG, "No iframe found in playvideo.php response for source #" + vipStreamCount);
                            continue;
                        }
                        
                        String iframeUrl = iframeElement.attr("src");
                        
                        Logger.d(TAG, "Iframe URL found for source #" + vipStreamCount + ": " + iframeUrl);
                        
                        if (iframeUrl == null || iframeUrl.trim().isEmpty()) {
                            Logger.e(TAG, "Iframe src is empty for source #" + vipStreamCount);
                            continue;
                        }
                        
                        // Get the actual iframe content
                        Logger.d(TAG, "Getting iframe content for source #" + vipStreamCount);
                        
                        Request.Builder iframeRequestBuilder = new Request.Builder()
                                .url(iframeUrl)
                                .get()
                                .header("Referer", "https://streamingnow.mov/")
                                .header("User-Agent", USER_AGENT);
                        
                        if (!cookies.isEmpty()) {
                            iframeRequestBuilder.header("Cookie", cookies);
                        }
                        
                        Request iframeRequest = iframeRequestBuilder.build();
                        
                        Response iframeResponse = httpClientWithCookies.newCall(iframeRequest).execute();
                        String iframeHtml = iframeResponse.body().string();
                        // Close the response body
                        iframeResponse.close();
                        
                        if (iframeHtml == null || iframeHtml.isEmpty()) {
                            Logger.e(TAG, "Empty response from iframe for source #" + vipStreamCount);
                            continue;
                        }
                        
                        // Check for packed JS
                        Pattern hunterPattern = Pattern.compile("\\(\\s*function\\s*\\([^\\)]*\\)\\s*\\{[\\s\\S]*?\\}\\s*\\(\\s*(.*?)\\s*\\)\\s*\\)");
                        Matcher hunterMatcher = hunterPattern.matcher(iframeHtml);
                        String videoUrl = null;
                        
                        if (hunterMatcher.find()) {
                            Logger.d(TAG, "Hunter pack found for source #" + vipStreamCount + ", attempting to decode");
                            
                            String packedJs = hunterMatcher.group(1);
                            
                            try {
                                String decodedPack = decodeHunterPack(packedJs);
                                if (decodedPack != null) {
                                    videoUrl = decodedPack;
                                    Logger.d(TAG, "Successfully decoded hunter pack for source #" + vipStreamCount);
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, "Failed to decode hunter pack for source #" + vipStreamCount, e);
                            }
                        }
                        
                        // If decoding failed, try to find direct video URL
                        if (videoUrl == null) {
                            // Try to find direct m3u8 URL pattern
                            Logger.d(TAG, "Trying direct file pattern for source #" + vipStreamCount);
                            Pattern directFilePattern = Pattern.compile("file\\s*:\\s*\"(https?://[^\"]+?\\.m3u8)\"");
                            Matcher directFileMatcher = directFilePattern.matcher(iframeHtml);
                            
                            if (directFileMatcher.find()) {
                                videoUrl = directFileMatcher.group(1);
                                
                                // Extract the actual m3u8 URL if it's wrapped
                                Pattern srcPattern = Pattern.compile("src=([^&]+)");
                                Matcher srcMatcher = srcPattern.matcher(videoUrl);
                                if (srcMatcher.find()) {
                                    try {
                                        videoUrl = URLDecoder.decode(srcMatcher.group(1), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        Logger.e(TAG, "Failed to decode URL for source #" + vipStreamCount, e);
                                    }
                                }
                                
                                Logger.d(TAG, "Found direct file URL for source #" + vipStreamCount);
                            }
                        }
                        
                        if (videoUrl != null) {
                            // Create stream object
                            Stream stream = new Stream();
                            stream.setUrl(videoUrl);
                            stream.setProvider("MultiEmbed");
                            stream.setStreamType("hls");
                            stream.setLanguage("en");
                            stream.setQuality("HD");
                            stream.setName("MultiEmbed - VIPStream #" + vipStreamCount);
                            
                            // Add required headers
                            stream.addHeader("Referer", "https://multiembed.mov/");
                            stream.addHeader("User-Agent", USER_AGENT);
                            
                            streams.add(stream);
                            Logger.d(TAG, "Added stream #" + streams.size() + " from VIPStream source #" + vipStreamCount);
                        } else {
                            Logger.e(TAG, "No video URL found for source #" + vipStreamCount);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Error processing VIPStream source #" + vipStreamCount, e);
                    }
                }
            }
            
            if (vipStreamCount == 0) {
                Logger.e(TAG, "No VIPStream sources found with valid data-id");
            }
            
            Logger.d(TAG, "=== MultiEmbed Provider Completed - Found " + streams.size() + " stream(s) ===");
            
        } catch (Exception e) {
            Logger.e(TAG, "Error fetching streams from MultiEmbed", e);
        }
        
        return streams;
    }
}
