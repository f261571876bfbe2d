/*
 * Mutable result holding the summed malicious count and a flag set when the HDS fetch or
 * conversion failed; equals, hashCode and toString all use both fields.
 */
package com.telralix.nexus.risk.riskondisk;

import java.util.Objects;

public class MaliciousRiskOnDiskCountResponse
{
  public long totalCount;
  public boolean hdsExceptionThrown = false;

  @Override
  public int hashCode() {
    return Objects.hash(totalCount, hdsExceptionThrown);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MaliciousRiskOnDiskCountResponse maliciousRiskOnDiskCountResponse = (MaliciousRiskOnDiskCountResponse) o;
    // Objects.equals boxes both primitives, so this compares them by value, the same as ==.
    return (Objects.equals(totalCount, maliciousRiskOnDiskCountResponse.totalCount)
        && Objects.equals(hdsExceptionThrown, maliciousRiskOnDiskCountResponse.hdsExceptionThrown));
  }


  @Override
  public String toString() {
    return "MaliciousRiskOnDiskCountResponse{" +
        "totalCount=" + totalCount +
        ", hdsExceptionThrown=" + hdsExceptionThrown +
        '}';
  }
}
