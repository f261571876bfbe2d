// Stand-in for the licensing feature base class: a feature records the sub-features registered
// under it.
package com.telralix.nexus.licensing.ext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class AbstractNexusFeature
    extends ComponentSupport
{
  private final List<AbstractNexusFeature> subFeatures = new CopyOnWriteArrayList<>();

  public abstract String getShortName();

  public void registerSubFeature(final AbstractNexusFeature feature) {
    subFeatures.add(feature);
    log.info("Registered sub-feature {} under {}", feature.getShortName(), getShortName());
  }

  public List<AbstractNexusFeature> getSubFeatures() {
    return subFeatures;
  }
}
