/*
 * Recovers a playlist URL from an HTML page whose script carries an encoded payload as call
 * arguments. extractPlaylistUrl finds those arguments with a regex and passes the payload,
 * alphabet, offset and base to decode. decode splits the payload on a delimiter, turns each
 * segment into a character code through the alphabet and baseConvert, then percent-decodes the
 * joined text. The decoded script is then searched for the currentPlaylistUrl assignment. The
 * class holds no state, and every failure inside extractPlaylistUrl ends in a null result rather
 * than an exception.
 */
package com.app.test.utils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDNLiveDecoder {
    
    /**
     * Digit symbols in value order, so a base-b conversion uses the first b characters of this
     * string; a base above 64 would make substring throw.
     */
    private static final String CHARSET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/";
    
    /**
     * Custom base conversion
     */
    private static String baseConvert(String number, int fromBase, int toBase) {
        String fromChars = CHARSET.substring(0, fromBase);
        String toChars = CHARSET.substring(0, toBase);
        
        // Convert to decimal
        String reversed = new StringBuilder(number).reverse().toString();
        long decimal = 0;
        
        for (int i = 0; i < reversed.length(); i++) {
            char c = reversed.charAt(i);
            int index = fromChars.indexOf(c);
            // A symbol outside the first fromBase characters adds nothing but still uses up a
            // digit position, so it shifts the weight of every later digit.
            if (index != -1) {
                decimal += index * Math.pow(fromBase, i);
            }
        }
        
        // Empty input or all-zero digits end here as "0", since the loop below would otherwise
        // produce an empty string.
        if (decimal == 0) return "0";
        
        // Convert from decimal to target base
        StringBuilder result = new StringBuilder();
        while (decimal > 0) {
            // Prepending each remainder puts the most significant digit first: 15 in base 10
            // yields "5" and then "15". Example: "12" from base 3 reverses to "21", giving 2*1 +
            // 1*3 = 5, returned as "5".
            result.insert(0, toChars.charAt((int)(decimal % toBase)));
            decimal /= toBase;
        }
        
        return result.toString();
    }
    
    /**
     * Decode the obfuscated script content
     */
    public static String decode(String encoded, String alphabet, int offset, int base) {
        StringBuilder result = new StringBuilder();
        // The delimiter is the alphabet character at index base, so the alphabet must be longer
        // than base or charAt throws before any decoding starts.
        char delimiter = alphabet.charAt(base);
        
        Logger.d("CDNLiveDecoder", "decode() called:");
        Logger.d("CDNLiveDecoder", "  encoded length: " + encoded.length());
        Logger.d("CDNLiveDecoder", "  delimiter string: " + alphabet);
        Logger.d("CDNLiveDecoder", "  base: " + base);
        Logger.d("CDNLiveDecoder", "  actual delimiter char: '" + delimiter + "' (delimiter[" + base + "])");
        Logger.d("CDNLiveDecoder", "  offset: " + offset);
        Logger.d("CDNLiveDecoder", "  first 50 chars of encoded: " + 
                 encoded.substring(0, Math.min(50, encoded.length())));
        
        int i = 0;
        int segmentCount = 0;
        // Each pass consumes one segment and the delimiter after it. A delimiter at the very end
        // adds no extra segment, while two delimiters in a row produce an empty segment that is
        // counted but skipped.
        while (i < encoded.length()) {
            StringBuilder segment = new StringBuilder();
            
            // Extract segment until delimiter
            while (i < encoded.length() && encoded.charAt(i) != delimiter) {
                segment.append(encoded.charAt(i));
                i++;
            }
            
            if (segmentCount < 5) {
                Logger.d("CDNLiveDecoder", "  segment #" + segmentCount + ": '" + segment + 
                         "' (length: " + segment.length() + ")");
            }
            
            // Replace each alphabet character with its index
            String processedSegment = segment.toString();
            // Replacements run over the whole segment in alphabet order, turning each symbol into
            // its decimal index, which baseConvert then reads back as digit values. Example: with
            // alphabet "abcdefg" and base 3, the delimiter is 'd' and segment "bca" becomes "120".
            for (int j = 0; j < alphabet.length(); j++) {
                String searchChar = String.valueOf(alphabet.charAt(j));
                String replaceChar = String.valueOf(j);
                processedSegment = processedSegment.replace(searchChar, replaceChar);
            }
            
            if (segmentCount < 5) {
                Logger.d("CDNLiveDecoder", "  processed #" + segmentCount + ": '" + processedSegment + "'");
            }
            
            if (!processedSegment.isEmpty()) {
                try {
                    // Convert from base to decimal
                    String converted = baseConvert(processedSegment, base, 10);
                    if (segmentCount < 5) {
                        Logger.d("CDNLiveDecoder", "  baseConvert result: '" + converted + "'");
                    }
                    
                    long charCode = Long.parseLong(converted);
                    long finalCode = charCode - offset;
                    
                    if (segmentCount < 5) {
                        Logger.d("CDNLiveDecoder", "  charCode: " + finalCode + " -> '" + (char) (int) finalCode + "'");
                    }
                    
                    // The long is narrowed through int to char, so a code outside 0..65535, or a
                    // negative one after subtracting the offset, wraps around.
                    result.append((char) (int) finalCode);
                } catch (Exception e) {
                    // A segment that fails, for example because its digits overflow parseLong, is
                    // logged and dropped while the remaining segments still decode.
                    Logger.e("CDNLiveDecoder", "Failed to decode segment #" + segmentCount + ": '" + segment + 
                             "' -> '" + processedSegment + "'", e);
                }
            }
            
            segmentCount++;
            if (i < encoded.length()) {
                i++; // Skip delimiter
            }
        }
        
        Logger.d("CDNLiveDecoder", "Total segments processed: " + segmentCount);
        Logger.d("CDNLiveDecoder", "Result length before URL decode: " + result.length());
        
        // URL decode the result
        try {
            // The joined characters are percent-decoded as UTF-8, and '+' becomes a space. A
            // malformed escape makes URLDecoder throw, and the undecoded text is returned instead.
            String decoded = URLDecoder.decode(result.toString(), "UTF-8");
            Logger.d("CDNLiveDecoder", "Result length after URL decode: " + decoded.length());
            return decoded;
        } catch (Exception e) {
            Logger.e("CDNLiveDecoder", "URL decode failed", e);
            return result.toString();
        }
    }
    
    /**
     * Extract the playlist URL from the HTML page content
     */
    public static String extractPlaylistUrl(String html) {
        try {
            Logger.d("CDNLiveDecoder", "=== Starting extraction ===");
            Logger.d("CDNLiveDecoder", "HTML length: " + html.length());
            
            // Look for the eval function pattern
            String pattern = "\\(\"([^\"]+)\",(\\d+),\"([^\"]+)\",(\\d+),(\\d+),(\\d+)\\)\\)</script>";
            // The regex needs the six call arguments exactly as a quoted string, a number, a
            // quoted string and three numbers, with no spaces, followed by "))</script>". Only the
            // first match is used.
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(html);
            
            if (m.find()) {
                String payload = m.group(1);
                // Groups 2 and 6 are parsed only for the log. A number too large for int throws
                // here, and the outer catch leads to the null return.
                int u = Integer.parseInt(m.group(2));
                String alphabet = m.group(3);
                int offset = Integer.parseInt(m.group(4));
                int base = Integer.parseInt(m.group(5));
                int r = Integer.parseInt(m.group(6));
                
                Logger.d("CDNLiveDecoder", "✓ Found eval function with parameters:");
                Logger.d("CDNLiveDecoder", "  Payload length: " + payload.length());
                Logger.d("CDNLiveDecoder", "  u: " + u);
                Logger.d("CDNLiveDecoder", "  delimiter: " + alphabet);
                Logger.d("CDNLiveDecoder", "  offset: " + offset);
                Logger.d("CDNLiveDecoder", "  base: " + base);
                Logger.d("CDNLiveDecoder", "  r: " + r);
                
                // Decode the payload
                String decoded = decode(payload, alphabet, offset, base);
                Logger.d("CDNLiveDecoder", "✓ Decoded payload, length: " + (decoded != null ? decoded.length() : 0));
                
                if (decoded != null && decoded.length() > 0) {
                    Logger.d("CDNLiveDecoder", "Decoded preview: " + decoded.substring(0, Math.min(500, decoded.length())));
                }
                
                // Extract currentPlaylistUrl
                String urlPattern = "currentPlaylistUrl\\s*=\\s*['\"]([^'\"]+)['\"]";
                // The URL is the text between the first quote after "currentPlaylistUrl =" and the
                // next single or double quote, whichever comes first.
                Pattern urlP = Pattern.compile(urlPattern);
                Matcher urlM = urlP.matcher(decoded);
                
                if (urlM.find()) {
                    String extractedUrl = urlM.group(1);
                    Logger.d("CDNLiveDecoder", "✓ Found playlist URL: " + extractedUrl);
                    Logger.d("CDNLiveDecoder", "=== EXTRACTED PLAYLIST URL ===");
                    Logger.d("CDNLiveDecoder", extractedUrl);
                    Logger.d("CDNLiveDecoder", "================================");
                    return extractedUrl;
                } else {
                    Logger.e("CDNLiveDecoder", "✗ currentPlaylistUrl pattern not found");
                    
                    // Try to find any URLs in decoded content
                    Pattern m3u8Pattern = Pattern.compile("https?://[^\\s'\"<>]+\\.m3u8[^\\s'\"<>]*");
                    // When the assignment is missing, up to five .m3u8 URLs are logged for
                    // diagnosis, but the method still returns null.
                    Matcher m3u8Matcher = m3u8Pattern.matcher(decoded);
                    int urlCount = 0;
                    while (m3u8Matcher.find() && urlCount < 5) {
                        Logger.d("CDNLiveDecoder", "Found URL #" + (urlCount + 1) + ": " + m3u8Matcher.group());
                        urlCount++;
                    }
                }
            } else {
                Logger.e("CDNLiveDecoder", "✗ eval function pattern not found");
                
                // Try alternative pattern
                String altPattern = "eval\\(function";
                Pattern altP = Pattern.compile(altPattern);
                // This branch only logs up to 200 characters from the first "eval(function"
                // occurrence and never recovers a URL.
                Matcher altM = altP.matcher(html);
                if (altM.find()) {
                    int pos = altM.start();
                    Logger.d("CDNLiveDecoder", "Found eval at: " + 
                             html.substring(pos, Math.min(html.length(), pos + 200)));
                }
            }
            
        } catch (Exception e) {
            // Any exception lands here and falls through to the null return, including the index
            // error from decode when the alphabet is too short.
            Logger.e("CDNLiveDecoder", "Exception during extraction", e);
            e.printStackTrace();
        }
        
        Logger.d("CDNLiveDecoder", "=== Extraction failed ===");
        return null;
    }
}
