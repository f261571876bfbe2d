/*
 * Holds one cached count of malicious components, summed from HDS results over proxy repositories
 * that have health check enabled, and shares it by event. A read goes to the cache; on a miss it
 * fetches the count, stores it, posts MaliciousRiskOnDiskChangedEvent and then reads again. A
 * failed fetch still stores and posts a response with hdsExceptionThrown set, so readers get a
 * value rather than triggering another fetch before the six-hour expiry. A received event
 * overwrites the local entry with the posted payload.
 */
package com.telralix.nexus.risk.riskondisk;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.plugins.healthcheck.service.HdsService;
import com.telralix.nexus.plugins.healthcheck.service.HttpResult;
import com.telralix.nexus.plugins.healthcheck.service.RepositoryHealthCheckConfigurationService;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.cache.expiry.Duration;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.cache.CacheManager;
import org.sonatype.nexus.cache.NexusCache;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("prototype")
@ConditionalOnProperty(name = "nexus.malware.risk.on.disk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskOnDiskCacheHelper
    extends ComponentSupport
    implements EventAware
{
  /**
   * The same string is both the cache name and its only key, so this cache holds at most one
   * entry.
   */
  protected static final String CACHE_NAME_AND_KEY = "MALICIOUS_RISK_ON_DISK_CACHE";
  /**
   * Once the entry has lapsed after six hours, the next read fetches the count again.
   */
  protected static final Duration CACHE_EXPIRE_AFTER = new Duration(TimeUnit.HOURS, 6);

  private volatile NexusCache<String, MaliciousRiskOnDiskCountResponse> cache;

  private final RepositoryHealthCheckConfigurationService healthCheckConfig;
  private final RepositoryManager repositoryManager;
  private final EventManager eventManager;
  private final HdsService hdsService;

  @Inject
  public MaliciousRiskOnDiskCacheHelper(
      final CacheManager<String, MaliciousRiskOnDiskCountResponse> cacheManager,
      final RepositoryManager repositoryManager,
      final EventManager eventManager,
      final HdsService hdsService,
      final RepositoryHealthCheckConfigurationService healthCheckConfig)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.eventManager = checkNotNull(eventManager);
    this.hdsService = checkNotNull(hdsService);
    this.healthCheckConfig = checkNotNull(healthCheckConfig);
    cache = cacheManager.getCache(CACHE_NAME_AND_KEY, String.class, MaliciousRiskOnDiskCountResponse.class, CACHE_EXPIRE_AFTER);
  }

  /**
   * fetchAndStoreRiskOnDiskCount puts a response even when the fetch fails, so the repeated lookup
   * normally finds an entry and returns it.
   */
  public MaliciousRiskOnDiskCountResponse getRiskOnDiskCount() {
    Optional<MaliciousRiskOnDiskCountResponse> response = cache.get(CACHE_NAME_AND_KEY);

    if (response.isPresent()) {
      return response.get();
    }
    else {
      fetchAndStoreRiskOnDiskCount();
      return this.getRiskOnDiskCount();
    }
  }

  public void fetchAndStoreRiskOnDiskCount() {
    // A new response has totalCount 0 and hdsExceptionThrown false, so after a failure the cached
    // value reports zero with the flag set.
    MaliciousRiskOnDiskCountResponse response = new MaliciousRiskOnDiskCountResponse();
    try {
      // Make a request to the content endpoint
      HttpResult result = hdsService.getMaliciousContent();

      // Extract malicious content from the content endpoint
      Map<String, Long> maliciousCounts = hdsService.convertMaliciousContent(result);

      // Keys are repository names. For example, with {a: 3, b: 5, c: 7}, where a is a proxy with
      // health check on, b is hosted and c is a proxy with health check off, only a passes and
      // totalCount is 3.
      response.totalCount = maliciousCounts.entrySet()
          .stream()
          .filter(entry -> isValidForRiskOnDiskSum(entry.getKey()))
          .mapToLong(Map.Entry::getValue)
          .sum();
    }
    catch (Exception e) {
      // Only the exception message is logged, not its stack trace.
      log.error("Error fetching and caching risk on disk count {}", e.getMessage());
      response.hdsExceptionThrown = true;
    }

    cache.put(CACHE_NAME_AND_KEY, response);

    // Notify other instances of the changed risk on disk count
    this.eventManager.post(new MaliciousRiskOnDiskChangedEvent(response));
  }

  /**
   * A name counts only if it resolves to a repository whose type value is exactly "proxy" and
   * health check is enabled for that name; a name that matches no repository returns false.
   */
  private boolean isValidForRiskOnDiskSum(String repositoryName) {
    Repository repository = repositoryManager.get(repositoryName);
    if (repository != null && repository.getType().getValue().equals("proxy") && healthCheckConfig.isEnabled(repositoryName)) {
      return true;
    }

    return false;

  }

  // Listens to MaliciousRiskOnDiskChangedEvent and caches the new payload
  @Subscribe
  @AllowConcurrentEvents
  public void onMaliciousRiskOnDiskChangedEvent(final MaliciousRiskOnDiskChangedEvent event) {
    log.debug("Received MaliciousRiskOnDiskChangedEvent, updating cache");
    // @AllowConcurrentEvents allows this method to run on several threads at once; each put
    // replaces the single entry, so the last write wins.
    cache.put(CACHE_NAME_AND_KEY, event.getMaliciousRiskOnDiskCountResponse());
  }

}
