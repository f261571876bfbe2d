/*
 * Decides for each repository whether health check should be turned on and, if so, hands the
 * repository to HealthCheckTaskManager to schedule. It enables health check only when health check
 * is not already configured for new repositories and the repository is in a known registry. An
 * exception during that check is logged and treated as "do not enable".
 */
package com.telralix.nexus.risk.riskondisk;

import com.telralix.nexus.plugins.healthcheck.service.HealthCheckTaskManager;
import com.telralix.nexus.risk.internal.MalwareRiskUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.sonatype.nexus.repository.Repository;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Singleton
@ConditionalOnProperty(name = "nexus.malware.risk.on.disk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskOnDiskAutoEnableRHCService
    extends StateGuardLifecycleSupport
    implements EventAware
{
  private final HealthCheckTaskManager healthCheckTaskManager;
  private final MalwareRiskUtils malwareRiskUtils;

  @Inject
  public MaliciousRiskOnDiskAutoEnableRHCService(
      HealthCheckTaskManager healthCheckTaskManager,
      MalwareRiskUtils malwareRiskUtils)
  {
    this.healthCheckTaskManager = checkNotNull(healthCheckTaskManager);
    this.malwareRiskUtils = malwareRiskUtils;
  }

  /**
   * initializing is passed through unchanged: the listener passes false for create and update
   * events, and the task passes true for its sweep.
   */
  public void maybeEnableRHC(
      final Repository repository,
      final boolean initializing) {
    if (!shouldEnableRHC(repository)) {
      log.info("Should not enable health check for '{}' repository.", repository.getName());
      return;
    }
    healthCheckTaskManager.maybeScheduleTask(repository, initializing);
  }

  private boolean shouldEnableRHC(Repository repository) {
    try {
      log.trace("Checking whether should enable health check for repository '{}'", repository.getName());

      boolean isHealthCheckConfiguredForNewRepos = this.healthCheckTaskManager.isConfiguredForNewRepositories();
      boolean isRepositoryRemoteUrlInKnownRegistries = this.malwareRiskUtils.isRepositoryInKnownRegistries(repository);

      log.trace("Is health check configured for new repositories?: '{}'", isHealthCheckConfiguredForNewRepos);
      log.trace("Is repository remote URL in known registries?: '{}'", isRepositoryRemoteUrlInKnownRegistries);

      // The two flags combine like this: if configured-for-new is true, the result is false
      // whatever the registry flag; if it is false and the registry flag is true, the result is
      // true; if both are false, the result is false.
      boolean shouldEnable = !isHealthCheckConfiguredForNewRepos && isRepositoryRemoteUrlInKnownRegistries;

      log.trace("Should enable health check for '{}' repository?: {}'", repository.getName(), shouldEnable);

      return shouldEnable;
    }
    catch (Exception e) {
      log.error("Error while validating health check enablement for '{}' repository.", repository.getName());
      // The exception is logged on its own line so its stack trace is recorded.
      log.error("Error: ", e);
      return false;
    }
  }
}
