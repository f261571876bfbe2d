// Stand-in for the health-check plug-in's task manager: turns health check on for a repository.
// The setting healthcheck.newRepositories (default false) says whether new repositories get it anyway.
package com.telralix.nexus.plugins.healthcheck.service;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.springframework.stereotype.Component;

@Component
public class HealthCheckTaskManager
    extends ComponentSupport
{
  private final RepositoryHealthCheckConfigurationService configurationService;

  public HealthCheckTaskManager(final RepositoryHealthCheckConfigurationService configurationService) {
    this.configurationService = configurationService;
  }

  public boolean isConfiguredForNewRepositories() {
    return Boolean.getBoolean("healthcheck.newRepositories");
  }

  public void maybeScheduleTask(final Repository repository, final boolean initializing) {
    configurationService.enable(repository.getName());
    log.info("Health check turned on for repository '{}'", repository.getName());
  }
}
