/*
 * Body of the scheduled task. It lists every repository from RepositoryManager, keeps those that
 * pass the proxy check, and calls maybeEnableRHC with initializing true on each one in turn. A
 * failure in the service's eligibility check is caught inside the service, so that repository is
 * skipped and the loop goes on. The bean has prototype scope, so each run gets a new instance, and
 * execute returns null as its result.
 */
package com.telralix.nexus.risk.riskondisk;

import com.telralix.nexus.risk.internal.MalwareRiskUtils;

import jakarta.inject.Inject;

import java.util.stream.StreamSupport;

import org.sonatype.nexus.logging.task.TaskLogging;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.scheduling.Cancelable;
import org.sonatype.nexus.scheduling.TaskSupport;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskAutoEnableRHCTaskDescriptor.TYPE_ID;
import static org.sonatype.nexus.logging.task.TaskLogType.NEXUS_LOG_ONLY;

@Component
@Scope("prototype")
@TaskLogging(NEXUS_LOG_ONLY)
@ConditionalOnProperty(name = "nexus.malware.risk.on.disk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskOnDiskAutoEnableRHCTask
    extends TaskSupport
  implements Cancelable
{

  private final MaliciousRiskOnDiskAutoEnableRHCService maliciousRiskOnDiskAutoEnableRHCService;
  private final RepositoryManager repositoryManager;

  @Inject
  public MaliciousRiskOnDiskAutoEnableRHCTask(
      MaliciousRiskOnDiskAutoEnableRHCService maliciousRiskOnDiskAutoEnableRHCService,
      RepositoryManager repositoryManager)
  {
    this.maliciousRiskOnDiskAutoEnableRHCService = checkNotNull(maliciousRiskOnDiskAutoEnableRHCService);
    this.repositoryManager = checkNotNull(repositoryManager);
  }

  @Override
  protected Object execute() throws Exception {
    log.info("Starting {} task", TYPE_ID);

    // Filtering happens before the loop, so the logged count covers proxies only; browse() is
    // streamed sequentially because parallel is false.
    var proxyRepositories = StreamSupport
        .stream(repositoryManager.browse().spliterator(), false)
        .filter(MalwareRiskUtils::isProxyRepository)
        .toList();

    log.info("Found {} proxy repositories", proxyRepositories.size());

    for (var repo : proxyRepositories) {
      maliciousRiskOnDiskAutoEnableRHCService.maybeEnableRHC(repo, true);
    }

    log.info("Completed {} task", TYPE_ID);
    return null;
  }

  @Override
  public String getMessage() {
    // Text reported as the running task's message.
    return "Auto enabling Health Check for all proxy repositories";
  }
}
