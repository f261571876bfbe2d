// Stand-in for the host's event helper. isReplicating() is true only while code runs through
// asReplicating, which plays the cluster's part of handing on an event from another node.
package org.sonatype.nexus.common.event;

public final class EventHelper
{
  private static final ThreadLocal<Boolean> REPLICATING = ThreadLocal.withInitial(() -> false);

  private EventHelper() {
  }

  public static boolean isReplicating() {
    return REPLICATING.get();
  }

  public static void asReplicating(final Runnable action) {
    REPLICATING.set(true);
    try {
      action.run();
    }
    finally {
      REPLICATING.set(false);
    }
  }
}
