package com.telralix.nexus.risk.visualizer;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.clm.dto.model.maliciousrisk.MaliciousRiskSummary;
import com.telralix.nexus.plugins.healthcheck.service.HdsService;
import com.telralix.nexus.plugins.healthcheck.service.HttpResult;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.cache.expiry.Duration;
import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.cache.CacheManager;
import org.sonatype.nexus.cache.NexusCache;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.EventHelper;
import org.sonatype.nexus.common.event.EventManager;

@Named
public class MaliciousRiskSummaryCacheHelper
    extends ComponentSupport
    implements EventAware
{
  /**
   * The same string names the cache and is the only key used in it, so the cache holds at most one
   * summary.
   */
  public static final String CACHE_NAME_AND_KEY = "MALICIOUS_RISK_SUMMARY";

  /**
   * Entries expire 24 hours after being written, and the next read then fetches the summary again.
   */
  public static final Duration CACHE_EXPIRE_AFTER = new Duration(TimeUnit.HOURS, 24);

  private volatile NexusCache<String, MaliciousRiskSummary> cache;

  private final EventManager eventManager;

  private final HdsService hdsService;
  
  /**
   * Reset at the start of every fetch and set to true only when that fetch failed with an
   * IOException. It reflects the most recent fetch on this node only.
   */
  public boolean hdsError = false;

  @Inject
  public MaliciousRiskSummaryCacheHelper(final CacheManager<String, MaliciousRiskSummary> cacheManager,
                                         final EventManager eventManager,
                                         final HdsService hdsService)
  {
    this.eventManager = Preconditions.checkNotNull(eventManager);
    this.hdsService = Preconditions.checkNotNull(hdsService);
    this.cache = cacheManager
          .getCache(CACHE_NAME_AND_KEY, String.class, MaliciousRiskSummary.class, CACHE_EXPIRE_AFTER);
  }

  /**
   * Gets malicious risk summary from cache.
   * If not present, it fetches the metadata from hds service and store it in the cache.
   * @return maliciousRiskSummary
   */
  public MaliciousRiskSummary getMaliciousRiskSummary() {
    // A miss covers both a first read and an entry that has expired.
    Optional<MaliciousRiskSummary> maliciousRiskSummary = cache.get(CACHE_NAME_AND_KEY);
    // if cache is empty, fetch and store in cache
    if (maliciousRiskSummary.isPresent()) {
      return maliciousRiskSummary.get();
    } else {
      // The fetch always stores a summary under the key, even when it fails. The repeated lookup
      // therefore normally reads the value just stored.
      fetchAndStoreMaliciousRiskSummary();
      return getMaliciousRiskSummary();
    }
  }

  /**
   * Fetches malicious risk metadata from hds service and store it in the cache.
   */
  public void fetchAndStoreMaliciousRiskSummary() {
	  // Starts as an empty summary so that a failed fetch still has an object to cache and
	  // broadcast. That empty object stays cached until it expires.
	  MaliciousRiskSummary maliciousRiskSummary = new MaliciousRiskSummary();
      this.hdsError = false;

      try {
        HttpResult result = hdsService.getMaliciousRiskSummary();
        maliciousRiskSummary = hdsService.convertMaliciousRiskSummary(result);
      } catch (IOException e) {
    	// An IOException marks hdsError, while other exceptions only log. Both paths still store
    	// the empty summary.
    	log.info("Failed to fetch data from HDS service");
        this.hdsError = true;
      } catch (Exception e) {
        log.error("Error fetching and caching malicious risk summary: {}", e.getMessage());
        log.info("An empty object is stored in cache. Summary will be fetched upon cache expiry and subsequent MaliciousRiskVisualizerUiApi request.");
      }

      // Storing the fallback on failure stops every later read from calling the service again
      // before the entry expires.
      cache.put(CACHE_NAME_AND_KEY, maliciousRiskSummary);

      // send new malicious risk summary to all nodes in cluster
      eventManager.post(new MaliciousRiskSummaryChangedEvent(maliciousRiskSummary));
  }

  /**
   * Listens and receives malicious risk summary events.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onMaliciousRiskSummaryChangedEvent(final MaliciousRiskSummaryChangedEvent event) {
    // Only events replicated from other nodes are applied. The posting node already put the value
    // before sending, so its own event needs no second put.
    if (EventHelper.isReplicating()) {
      // save the data to cache sent from other nodes in cluster
      cache.put(CACHE_NAME_AND_KEY, event.getMaliciousRiskSummary());
    }
  }
}
