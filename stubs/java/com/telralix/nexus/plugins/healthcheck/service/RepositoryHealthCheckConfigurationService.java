// Stand-in for the health-check plug-in's configuration: the repositories with health check on.
package com.telralix.nexus.plugins.healthcheck.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class RepositoryHealthCheckConfigurationService
{
  private final Set<String> enabled = ConcurrentHashMap.newKeySet();

  public boolean isEnabled(final String repositoryName) {
    return enabled.contains(repositoryName);
  }

  void enable(final String repositoryName) {
    enabled.add(repositoryName);
  }
}
