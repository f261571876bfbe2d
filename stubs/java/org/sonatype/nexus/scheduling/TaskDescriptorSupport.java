// Stand-in for the host's task descriptor: the type id and the task class that the scheduler runs.
package org.sonatype.nexus.scheduling;

import org.sonatype.nexus.formfields.FormField;

public class TaskDescriptorSupport
{
  private final String id;

  private final Class<? extends TaskSupport> type;

  public TaskDescriptorSupport(
      final String id,
      final Class<? extends TaskSupport> type,
      final String name,
      final boolean visible,
      final boolean exposed,
      final FormField[] formFields)
  {
    // Unlike Nexus, this stub drops the name, the flags and the form fields.
    this.id = id;
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public Class<? extends TaskSupport> getType() {
    return type;
  }
}
