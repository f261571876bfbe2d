// Stand-in for the host's annotation naming the version from which a task is available.
package org.sonatype.nexus.common.upgrade;

public @interface AvailabilityVersion
{
  String from();
}
