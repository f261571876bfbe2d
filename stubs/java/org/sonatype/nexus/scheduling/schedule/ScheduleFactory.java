// Stand-in for the host's schedule factory.
package org.sonatype.nexus.scheduling.schedule;

import java.util.Date;

public class ScheduleFactory
{
  public Schedule daily(final Date startAt) {
    return new Schedule(startAt);
  }
}
