/*
 * Serves malware-risk figures for display. The on-disk count comes straight from its cache helper,
 * while the format set and the summary are built from the repositories that
 * MalwareRiskUtils.isProxyRepository accepts. The summary joins the cached per-ecosystem counts
 * and error state with live counts of those proxies, so the repository figures reflect the manager
 * at the time of the call.
 */
package com.telralix.nexus.risk.visualizer;

import com.telralix.clm.dto.model.maliciousrisk.MaliciousRiskSummary;
import com.telralix.nexus.risk.internal.MalwareRiskUtils;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskCacheHelper;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskCountResponse;
import com.telralix.nexus.risk.visualizer.MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@Singleton
@ConditionalOnProperty(name = "nexus.malware.risk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskService
    extends ComponentSupport
{
  private final MaliciousRiskOnDiskCacheHelper riskOnDiskCache;

  private final MaliciousRiskSummaryCacheHelper summaryCache;

  private final RepositoryManager repositoryManager;

  @Inject
  public MaliciousRiskService(final MaliciousRiskOnDiskCacheHelper riskOnDiskCache,
                              final MaliciousRiskSummaryCacheHelper summaryCache,
                              final RepositoryManager repositoryManager) {
    this.riskOnDiskCache = riskOnDiskCache;
    this.summaryCache = summaryCache;
    this.repositoryManager = repositoryManager;
  }

  public MaliciousRiskOnDiskCountResponse getMaliciousRiskOnDiskCount() {
    return riskOnDiskCache.getRiskOnDiskCount();
  }

  /**
   * The formats of the proxy repositories.
   */
  public Set<String> getConfiguredNexusEcosystems() {
    // Collecting into a set means several proxies of one format give a single entry, and no
    // proxies gives an empty set.
    return proxyRepositories().map(Repository::getFormat).collect(Collectors.toSet());
  }

  /**
   * A new response on every call, since the resource replaces its list of ecosystems.
   */
  public MaliciousRiskSummaryResponse getMaliciousRiskSummary() {
    MaliciousRiskSummary summary = summaryCache.getMaliciousRiskSummary();
    // Taken into a list once, so the total and the quarantine count both come from the same
    // browse.
    List<Repository> proxies = proxyRepositories().toList();

    MaliciousRiskSummaryResponse response = new MaliciousRiskSummaryResponse();
    // Each map entry becomes one ecosystem count, in the map's iteration order.
    response.countByEcosystem = summary.getCountByEcosystem().entrySet().stream()
        .map(entry -> new MaliciousRiskCountByEcosystem(entry.getKey(), entry.getValue()))
        .collect(Collectors.toList());
    response.totalMaliciousRiskCount = summary.getTotalMaliciousRiskCount();
    response.totalProxyRepositoryCount = proxies.size();
    response.quarantineEnabledRepositoryCount = proxies.stream().filter(Repository::isQuarantineEnabled).count();
    // Read from the helper's field at call time, next to the summary fetched above.
    response.hdsError = summaryCache.hdsError;
    return response;
  }

  /**
   * Browses every repository sequentially and keeps only proxies, so each call sees the current
   * set.
   */
  private Stream<Repository> proxyRepositories() {
    return StreamSupport.stream(repositoryManager.browse().spliterator(), false)
        .filter(MalwareRiskUtils::isProxyRepository);
  }
}
