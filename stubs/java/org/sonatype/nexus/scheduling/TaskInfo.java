// Stand-in for the host's handle on a scheduled task; remove() cancels it.
package org.sonatype.nexus.scheduling;

import java.util.Collection;
import java.util.concurrent.Future;

public class TaskInfo
{
  private final TaskConfiguration configuration;

  private final Future<?> future;

  private final Collection<TaskInfo> scheduled;

  TaskInfo(final TaskConfiguration configuration, final Future<?> future, final Collection<TaskInfo> scheduled) {
    this.configuration = configuration;
    this.future = future;
    this.scheduled = scheduled;
  }

  public TaskConfiguration getConfiguration() {
    return configuration;
  }

  public void remove() {
    future.cancel(false);
    scheduled.remove(this);
  }
}
