/*
 * Defines an injectable licensing feature with the ID "maliciousrisk" that attaches itself beneath
 * both the firewall and CLM features when constructed, and reports fixed identity strings through
 * its getters.
 */
package com.telralix.nexus.risk.internal;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.licensing.ext.NexusClmFeature;
import com.telralix.nexus.licensing.ext.NexusFirewallFeature;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Malicious Risk Feature
 */
@Named
public class MaliciousRiskFeature
    extends AbstractNexusFeature
{
  public static final String ID = "maliciousrisk";

  public static final String NAME = "Malicious Risk Plugin";

  public static final String DESCRIPTION = "Malicious Risk Plugin";

  /**
   * The short name reuses ID, so getShortName and getId both return "maliciousrisk".
   */
  public static final String SHORT_NAME = ID;

  /**
   * Registration is a side effect of injection and runs once for each instance the container
   * builds.
   */
  @Inject
  public MaliciousRiskFeature(final NexusFirewallFeature nexusFirewallFeature,
                              final NexusClmFeature nexusClmFeature)
  {
    // Feature registers itself as a sub-feature of both the firewall and CLM features
    nexusFirewallFeature.registerSubFeature(this);
    nexusClmFeature.registerSubFeature(this);
  }

  public String getId() {
    return ID;
  }

  public String getName() {
    return NAME;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getShortName() {
    return SHORT_NAME;
  }
}
