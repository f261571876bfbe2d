// Stand-in for the host's task log destinations.
package org.sonatype.nexus.logging.task;

public enum TaskLogType
{
  NEXUS_LOG_ONLY
}
