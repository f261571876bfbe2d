// Stand-in for the data service's summary: the total count of malicious components and the count
// per ecosystem.
package com.telralix.clm.dto.model.maliciousrisk;

import java.util.HashMap;
import java.util.Map;

public class MaliciousRiskSummary
{
  private long totalMaliciousRiskCount;

  private Map<String, Long> countByEcosystem = new HashMap<>();

  public long getTotalMaliciousRiskCount() {
    return totalMaliciousRiskCount;
  }

  public Map<String, Long> getCountByEcosystem() {
    return countByEcosystem;
  }
}
