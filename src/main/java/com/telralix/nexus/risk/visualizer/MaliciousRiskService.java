package com.telralix.nexus.risk.visualizer;

import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskCacheHelper;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskCountResponse;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Bean is created only when nexus.malware.risk.enabled is absent or exactly "true"; any other
 * value leaves no bean, so injection points must tolerate its absence.
 */
@Component
@Singleton
@ConditionalOnProperty(name = "nexus.malware.risk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskService
    extends ComponentSupport
{
  private final MaliciousRiskOnDiskCacheHelper riskOnDiskCache;

  @Inject
  public MaliciousRiskService(final MaliciousRiskOnDiskCacheHelper riskOnDiskCache) {
    this.riskOnDiskCache = riskOnDiskCache;
  }

  /**
   * Delegates directly to the on-disk cache helper; no caching or null handling happens here.
   */
  public MaliciousRiskOnDiskCountResponse getMaliciousRiskOnDiskCount() {
    return riskOnDiskCache.getRiskOnDiskCount();
  }
}
