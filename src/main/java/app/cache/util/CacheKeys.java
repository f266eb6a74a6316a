/*
 * Builds memory-cache keys as the URL followed by "_WIDTHxHEIGHT", compares keys by the part
 * before the last underscore, and evicts every cached entry whose key starts with a given prefix.
 */
package app.cache.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class CacheKeys {
  public static Comparator<String> keyPrefixComparator() {
    return new Comparator<String>() {
      @Override public int compare(String lhs, String rhs) {
        // The prefix is everything before the last underscore, so img_a_100x100 and img_a_200x200
        // compare equal. A key with no underscore makes substring throw.
        final String lPrefix = lhs.substring(0, lhs.lastIndexOf("_"));
        final String rPrefix = rhs.substring(0, rhs.lastIndexOf("_"));
        return lPrefix.compareTo(rPrefix);
      }
    };
  }

  public static String buildKey(String url, ImageSize size) {
    return new StringBuilder(url) //
        .append("_")
        .append(size.getWidth())
        .append("x")
        .append(size.getHeight())
        .toString();
  }

  public static void removeKeysWithPrefix(String prefix, MemoryCache memoryCache) {
    // Matches are collected first and removed in a second pass, so the cache is never modified
    // while its keys are being iterated.
    List<String> toRemove = new ArrayList<String>();
    for (String key : memoryCache.keys()) {
      if (key.startsWith(prefix)) {
        toRemove.add(key);
      }
    }
    for (String key : toRemove) {
      memoryCache.remove(key);
    }
  }
}
