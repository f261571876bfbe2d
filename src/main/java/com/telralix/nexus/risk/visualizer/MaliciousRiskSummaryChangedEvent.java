/*
 * Immutable carrier for a malicious risk summary, posted after each fetch so that replicating
 * cluster nodes can store the same summary in their caches.
 */
package com.telralix.nexus.risk.visualizer;

import com.telralix.clm.dto.model.maliciousrisk.MaliciousRiskSummary;

public class MaliciousRiskSummaryChangedEvent {

  private final MaliciousRiskSummary maliciousRiskSummary;

  public MaliciousRiskSummaryChangedEvent(MaliciousRiskSummary maliciousRiskSummary) {
    this.maliciousRiskSummary = maliciousRiskSummary;
  }

  public MaliciousRiskSummary getMaliciousRiskSummary() {
    return maliciousRiskSummary;
  }
}
