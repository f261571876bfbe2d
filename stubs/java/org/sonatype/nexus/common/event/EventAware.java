// Stand-in for the host's marker of components that receive events from the EventManager.
package org.sonatype.nexus.common.event;

public interface EventAware
{
}
