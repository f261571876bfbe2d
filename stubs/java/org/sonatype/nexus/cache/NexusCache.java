// Stand-in for the host's cache: an entry expires the given duration after it was put.
package org.sonatype.nexus.cache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.expiry.Duration;

public class NexusCache<K, V>
{
  private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

  private final Duration expireAfter;

  NexusCache(final Duration expireAfter) {
    this.expireAfter = expireAfter;
  }

  public Optional<V> get(final K key) {
    Entry<V> entry = entries.get(key);
    if (entry == null || entry.expiresAt() <= System.currentTimeMillis()) {
      return Optional.empty();
    }
    return Optional.of(entry.value());
  }

  public void put(final K key, final V value) {
    entries.put(key, new Entry<>(value, expireAfter.getAdjustedTime(System.currentTimeMillis())));
  }

  private record Entry<V>(V value, long expiresAt)
  {
  }
}
