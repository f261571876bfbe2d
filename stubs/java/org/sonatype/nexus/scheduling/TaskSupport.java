// Stand-in for the host's task base class: call() runs the task's execute().
package org.sonatype.nexus.scheduling;

import java.util.concurrent.Callable;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class TaskSupport
    extends ComponentSupport
    implements Callable<Object>
{
  protected abstract Object execute() throws Exception;

  public abstract String getMessage();

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
