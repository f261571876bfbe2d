/*
 * JSON-bound response for the malicious risk summary endpoint: overall totals, an HDS error flag,
 * and per-ecosystem counts held in a nested value type. Equality and hashing cover every field, in
 * both the outer and the nested class.
 */
package com.telralix.nexus.risk.visualizer;

import java.util.List;
import java.util.Objects;

public class MaliciousRiskSummaryResponse {

  /**
   * Per-ecosystem counts; the resource sorts this list and replaces it with at most three entries
   * before the response is returned.
   */
  public List<MaliciousRiskCountByEcosystem> countByEcosystem;

  public long totalMaliciousRiskCount;

  public long totalProxyRepositoryCount;

  public long quarantineEnabledRepositoryCount;

  public boolean hdsError;

  public static class MaliciousRiskCountByEcosystem {
    public String ecosystem;

    public long count;

    public MaliciousRiskCountByEcosystem(String ecosystem, long maliciousRiskCount) {
      this.ecosystem = ecosystem;
      this.count = maliciousRiskCount;
    }

    @Override
    public int hashCode() {
      return Objects.hash(ecosystem, count);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      MaliciousRiskCountByEcosystem maliciousRiskCountByEcosystem = (MaliciousRiskCountByEcosystem) o;
      // Objects.equals boxes the two long counts, so this compares them by value.
      return Objects.equals(ecosystem, maliciousRiskCountByEcosystem.ecosystem)
          && Objects.equals(count, maliciousRiskCountByEcosystem.count);
    }
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, keeping the two consistent.
    return Objects.hash(countByEcosystem, totalMaliciousRiskCount, totalProxyRepositoryCount,
        quarantineEnabledRepositoryCount, hdsError);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    MaliciousRiskSummaryResponse maliciousRiskSummaryResponse = (MaliciousRiskSummaryResponse) o;
    // List equality is positional, so the same counts in another order make two responses unequal.
    return Objects.equals(countByEcosystem, maliciousRiskSummaryResponse.countByEcosystem)
        && Objects.equals(totalMaliciousRiskCount, maliciousRiskSummaryResponse.totalMaliciousRiskCount)
        && Objects.equals(totalProxyRepositoryCount, maliciousRiskSummaryResponse.totalProxyRepositoryCount)
        && Objects.equals(quarantineEnabledRepositoryCount, maliciousRiskSummaryResponse.quarantineEnabledRepositoryCount)
        && Objects.equals(hdsError, maliciousRiskSummaryResponse.hdsError);
  }
}
