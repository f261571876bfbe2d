// Stand-in for the host's event posted when a repository is updated.
package org.sonatype.nexus.repository.manager;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.RepositoryEvent;

public class RepositoryUpdatedEvent
    extends RepositoryEvent
{
  public RepositoryUpdatedEvent(final Repository repository) {
    super(repository);
  }
}
