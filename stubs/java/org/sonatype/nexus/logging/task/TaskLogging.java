// Stand-in for the host's annotation choosing where a task logs.
package org.sonatype.nexus.logging.task;

public @interface TaskLogging
{
  TaskLogType value();
}
