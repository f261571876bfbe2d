// Stand-in for the host's task scheduler. It runs each scheduled task at the schedule's start time,
// then daily, creating the task class that the descriptor of that type id names through the container.
package org.sonatype.nexus.scheduling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.scheduling.schedule.Schedule;
import org.sonatype.nexus.scheduling.schedule.ScheduleFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class TaskScheduler
    extends ComponentSupport
{
  /**
   * One daemon thread runs every task in turn here, while Nexus uses a pool.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "task-scheduler");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Tasks are kept only in memory here, unlike Nexus, which stores scheduled tasks.
   */
  private final List<TaskInfo> tasks = new CopyOnWriteArrayList<>();

  private final ScheduleFactory scheduleFactory = new ScheduleFactory();

  private final ApplicationContext context;

  public TaskScheduler(final ApplicationContext context) {
    this.context = context;
  }

  public TaskInfo getTaskByTypeId(final String typeId) {
    return tasks.stream()
        .filter(task -> task.getConfiguration().getTypeId().equals(typeId))
        .findFirst()
        .orElse(null);
  }

  public ScheduleFactory getScheduleFactory() {
    return scheduleFactory;
  }

  public TaskConfiguration createTaskConfigurationInstance(final String typeId) {
    return new TaskConfiguration(typeId);
  }

  public TaskInfo scheduleTask(final TaskConfiguration configuration, final Schedule schedule) {
    Class<? extends TaskSupport> type = context.getBeansOfType(TaskDescriptorSupport.class).values().stream()
        .filter(descriptor -> descriptor.getId().equals(configuration.getTypeId()))
        .findFirst()
        .orElseThrow()
        .getType();
    long delay = Math.max(0, schedule.getStartAt().getTime() - System.currentTimeMillis());
    ScheduledFuture<?> future = executor.scheduleAtFixedRate(
        () -> run(type), delay, TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
    TaskInfo taskInfo = new TaskInfo(configuration, future, tasks);
    tasks.add(taskInfo);
    return taskInfo;
  }

  private void run(final Class<? extends TaskSupport> type) {
    try {
      context.getBean(type).call();
    }
    catch (Exception e) {
      log.error("Task {} failed", type.getName(), e);
    }
  }
}
