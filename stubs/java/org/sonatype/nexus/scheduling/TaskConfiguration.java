// Stand-in for the host's task configuration: the type id of the task to run.
package org.sonatype.nexus.scheduling;

public class TaskConfiguration
{
  private final String typeId;

  public TaskConfiguration(final String typeId) {
    this.typeId = typeId;
  }

  public String getTypeId() {
    return typeId;
  }
}
