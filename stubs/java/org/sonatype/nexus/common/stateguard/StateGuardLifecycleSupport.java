// Stand-in for the host's lifecycle base class: start() runs doStart().
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.common.ComponentSupport;

public class StateGuardLifecycleSupport
    extends ComponentSupport
{
  protected void doStart() throws Exception {
  }

  /**
   * Runs doStart() on every call, unlike the real class, which state-guards start().
   */
  public void start() throws Exception {
    doStart();
  }
}
