// Stand-in for the host's task schedule: when the first run starts.
package org.sonatype.nexus.scheduling.schedule;

import java.util.Date;
import java.util.Map;

public class Schedule
{
  private final Date startAt;

  Schedule(final Date startAt) {
    this.startAt = startAt;
  }

  public Date getStartAt() {
    return startAt;
  }

  public Map<String, String> asMap() {
    return Map.of("schedule.startAt", startAt.toInstant().toString());
  }
}
