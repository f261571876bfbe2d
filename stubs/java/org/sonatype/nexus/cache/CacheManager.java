// Stand-in for the host's cache manager: one in-memory cache per name, shared by all callers.
package org.sonatype.nexus.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.expiry.Duration;

import org.springframework.stereotype.Component;

@Component
public class CacheManager<K, V>
{
  private final Map<String, NexusCache<?, ?>> caches = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public NexusCache<K, V> getCache(
      final String name,
      final Class<K> keyType,
      final Class<V> valueType,
      final Duration expireAfter)
  {
    return (NexusCache<K, V>) caches.computeIfAbsent(name, key -> new NexusCache<>(expireAfter));
  }
}
