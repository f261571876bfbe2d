/*
 * Keeps a single daily task of the auto-enable type scheduled and sends repository create and
 * update events to the service. On start, in the TASKS lifecycle phase, it looks up a task by
 * TYPE_ID. If one exists, it removes it and schedules that task's configuration again; otherwise
 * it creates a new configuration. Either way, the first run is 30 seconds after start and runs
 * repeat daily after that. For repository events it skips replication and any repository the proxy
 * check rejects, then calls maybeEnableRHC with initializing false, while the scheduled task
 * passes true.
 */
package com.telralix.nexus.risk.riskondisk;

import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.risk.internal.MalwareRiskUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Calendar;
import java.util.Date;

import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.event.EventHelper;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.RepositoryEvent;
import org.sonatype.nexus.repository.manager.RepositoryCreatedEvent;
import org.sonatype.nexus.repository.manager.RepositoryUpdatedEvent;
import org.sonatype.nexus.scheduling.TaskConfiguration;
import org.sonatype.nexus.scheduling.TaskInfo;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.sonatype.nexus.scheduling.schedule.Schedule;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskAutoEnableRHCTaskDescriptor.TYPE_ID;
import static org.sonatype.nexus.common.app.ManagedLifecycle.Phase.TASKS;

/**
 * The bean is created only when the property is true or absent, which is the same condition that
 * guards the service, task and descriptor it depends on.
 */
@Component
@Singleton
@ManagedLifecycle(phase = TASKS)
@ConditionalOnProperty(name = "nexus.malware.risk.on.disk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskOnDiskAutoEnableRHCListener
    extends StateGuardLifecycleSupport
    implements EventAware
{
  private final MaliciousRiskOnDiskAutoEnableRHCService maliciousRiskOnDiskAutoEnableRHCService;
  private final TaskScheduler taskScheduler;

  @Inject
  public MaliciousRiskOnDiskAutoEnableRHCListener(
      MaliciousRiskOnDiskAutoEnableRHCService maliciousRiskOnDiskAutoEnableRHCService,
      TaskScheduler taskScheduler)
  {
    this.maliciousRiskOnDiskAutoEnableRHCService = checkNotNull(maliciousRiskOnDiskAutoEnableRHCService);
    this.taskScheduler = checkNotNull(taskScheduler);
  }

  @Override
  protected void doStart() throws Exception {
    // Because this runs on every start, the start time of an existing task is reset on each
    // startup rather than carried over.
    scheduleTask();
  }

  @Subscribe
  public void on(final RepositoryCreatedEvent event) {
    handleRepositoryEvent(event);
  }

  @Subscribe
  public void on(final RepositoryUpdatedEvent event) {
    handleRepositoryEvent(event);
  }

  /**
   * A task found by type id is replaced, not kept as is, so its old schedule is discarded in
   * favour of a new one starting 30 seconds from now.
   */
  private void scheduleTask() {
    TaskInfo task = getTask();
    if (task != null) {
      updateScheduledTask(task);
    }
    else {
      createScheduledTask();
    }
  }

  private TaskInfo getTask() {
    return taskScheduler.getTaskByTypeId(TYPE_ID);
  }

  private Schedule createSchedule() {
    final Calendar calendar = Calendar.getInstance();
    // First run starts 30 seconds from now, then daily
    calendar.add(Calendar.SECOND, 30);
    Date startAt = calendar.getTime();
    // The schedule's first run is at startAt, and it repeats daily from there.
    return taskScheduler.getScheduleFactory().daily(startAt);
  }

  private void createScheduledTask() {
    Schedule schedule = createSchedule();
    TaskConfiguration taskConfiguration = taskScheduler.createTaskConfigurationInstance(TYPE_ID);
    taskScheduler.scheduleTask(taskConfiguration, schedule);
    // The start time in the log is read from the schedule's map under the schedule.startAt key.
    log.info("Scheduled {} task. Starting at {}.", TYPE_ID, schedule.asMap().get("schedule.startAt"));
  }

  private void updateScheduledTask(TaskInfo taskInfo) {
    // The old task is removed before its configuration is scheduled again, so only one task of
    // this type remains registered.
    taskInfo.remove();
    Schedule schedule = createSchedule();
    taskScheduler.scheduleTask(taskInfo.getConfiguration(), schedule);
    log.info("Updated {} task. Starting at {}.", TYPE_ID, schedule.asMap().get("schedule.startAt"));
  }

  private void handleRepositoryEvent(RepositoryEvent event) {

    // Ignore replication events
    if (EventHelper.isReplicating()) {
      return;
    }

    Repository repository = event.getRepository();

    // Only act on proxy repositories and ignore the rest
    if (!MalwareRiskUtils.isProxyRepository(repository)) {
      return;
    }

    // false marks this as a live repository event, as opposed to the task's startup sweep over all
    // proxies.
    this.maliciousRiskOnDiskAutoEnableRHCService.maybeEnableRHC(repository, false);
  }
}
