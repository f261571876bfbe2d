/*
 * Caches the enabled-registries map from HDS under a single key for 24 hours and shares updates
 * through MaliciousRiskRegistriesChangedEvent. A read that misses fetches the map, stores it,
 * posts the event and reads again. If the fetch or conversion fails, an empty map is cached and
 * posted, so reads return it until it expires or fetchAndStoreEnabledRegistries runs again.
 * Subscribers replace their entry with whatever map they receive.
 */
package com.telralix.nexus.risk.riskondisk;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.healthcheck.service.HdsService;
import com.telralix.nexus.plugins.healthcheck.service.HttpResult;

import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.cache.expiry.Duration;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.cache.CacheManager;
import org.sonatype.nexus.cache.NexusCache;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.EventManager;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("prototype")
@ConditionalOnProperty(name = "nexus.malware.risk.on.disk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskRegistriesCacheHelper
    extends ComponentSupport
    implements EventAware
{
  public static final String CACHE_NAME_AND_KEY = "ENABLED_REGISTRIES";
  public static final Duration CACHE_EXPIRE_AFTER = new Duration(TimeUnit.HOURS, 24);

  /**
   * The raw Map value type matches the Map.class passed to getCache; getEnabledRegistries returns
   * it as Map<String, List<String>> through an unchecked conversion.
   */
  private volatile NexusCache<String, Map> cache;

  private final EventManager eventManager;
  private final HdsService hdsService;

  @Inject
  public MaliciousRiskRegistriesCacheHelper(
      final CacheManager<String, Map> cacheManager,
      final EventManager eventManager,
      final HdsService hdsService)
  {
    this.eventManager = checkNotNull(eventManager);
    this.hdsService = checkNotNull(hdsService);
    cache = cacheManager.getCache(CACHE_NAME_AND_KEY, String.class, Map.class, CACHE_EXPIRE_AFTER);
  }

  /**
   * After a miss, the second call finds the entry that was just put, whether that map is empty or
   * not.
   */
  public Map<String, List<String>> getEnabledRegistries() {
    Optional<Map> enabledRegistries = cache.get(CACHE_NAME_AND_KEY);

    if (enabledRegistries.isPresent()) {
      return enabledRegistries.get();
    }
    else {
      fetchAndStoreEnabledRegistries();
      return this.getEnabledRegistries();
    }
  }

  public void fetchAndStoreEnabledRegistries() {
    // This empty default is what gets cached and posted when the try block fails before the
    // variable is reassigned.
    Map<String, List<String>> enabledRegistries = new HashMap<>();
    try {
      // Make a request to the enabledRegistries endpoint
      HttpResult result = hdsService.getEnabledRegistries();

      // Extract enabled registries from enabledRegistries endpoint
      enabledRegistries = hdsService.convertEnabledRegistries(result);
    }
    catch (Exception e) {
      log.error("Error fetching and caching enabled registries: {}", e.getMessage());
      log.info("An empty object is stored in cache. Registries will be fetched upon cache expiry and subsequent " +
          "MaliciousRiskOnDiskUiApi enabled registries request.");
    }

    // An empty map still counts as a present entry, so reads do not trigger another fetch until it
    // expires.
    cache.put(CACHE_NAME_AND_KEY, enabledRegistries);

    // Notify other instances of the changed enabled registries
    this.eventManager.post(new MaliciousRiskRegistriesChangedEvent(enabledRegistries));
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onMaliciousRiskRegistriesChangedEvent(final MaliciousRiskRegistriesChangedEvent event) {
    // The cached map is replaced unconditionally, even by an empty map from a peer's failed fetch.
    cache.put(CACHE_NAME_AND_KEY, event.getEnabledRegistries());
  }

}
