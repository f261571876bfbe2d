// Stand-in for the host's marker of tasks that can be cancelled.
package org.sonatype.nexus.scheduling;

public interface Cancelable
{
}
