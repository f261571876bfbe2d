/*
 * Carries the enabled-registries map, either as fetched or as the empty fallback, to subscribers
 * that overwrite their cached copy.
 */
package com.telralix.nexus.risk.riskondisk;

import java.util.List;
import java.util.Map;

public class MaliciousRiskRegistriesChangedEvent
{
  private final Map<String, List<String>> enabledRegistries;

  public MaliciousRiskRegistriesChangedEvent(final Map<String, List<String>> enabledRegistries) {
    this.enabledRegistries = enabledRegistries;
  }

  public Map<String, List<String>> getEnabledRegistries() {
    return enabledRegistries;
  }
}
