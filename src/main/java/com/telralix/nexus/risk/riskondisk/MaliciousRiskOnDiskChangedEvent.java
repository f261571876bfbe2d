/*
 * Carries a count response from the instance that fetched it to subscribers, which copy it into
 * their own caches.
 */
package com.telralix.nexus.risk.riskondisk;

public class MaliciousRiskOnDiskChangedEvent
{
  private final MaliciousRiskOnDiskCountResponse maliciousRiskOnDiskCountResponse;

  public MaliciousRiskOnDiskChangedEvent(final MaliciousRiskOnDiskCountResponse maliciousRiskOnDiskResponse) {
    this.maliciousRiskOnDiskCountResponse = maliciousRiskOnDiskResponse;
  }

  public MaliciousRiskOnDiskCountResponse getMaliciousRiskOnDiskCountResponse() {
    return maliciousRiskOnDiskCountResponse;
  }
}
