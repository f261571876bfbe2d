// Stand-in for the host's repository manager: holds the repositories in memory and posts a
// RepositoryCreatedEvent for each one created, as the host does.
package org.sonatype.nexus.repository.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Repository;
import org.springframework.stereotype.Component;

@Component
public class RepositoryManager
{
  private final Map<String, Repository> repositories = new ConcurrentHashMap<>();

  private final EventManager eventManager;

  public RepositoryManager(final EventManager eventManager) {
    this.eventManager = eventManager;
  }

  public Iterable<Repository> browse() {
    return repositories.values();
  }

  public Repository get(final String name) {
    return repositories.get(name);
  }

  /**
   * Takes a Repository; the real one takes a Configuration.
   */
  public Repository create(final Repository repository) {
    repositories.put(repository.getName(), repository);
    eventManager.post(new RepositoryCreatedEvent(repository));
    return repository;
  }
}
