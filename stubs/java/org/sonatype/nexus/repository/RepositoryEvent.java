// Stand-in for the host's base of repository events.
package org.sonatype.nexus.repository;

public abstract class RepositoryEvent
{
  private final Repository repository;

  protected RepositoryEvent(final Repository repository) {
    this.repository = repository;
  }

  public Repository getRepository() {
    return repository;
  }
}
