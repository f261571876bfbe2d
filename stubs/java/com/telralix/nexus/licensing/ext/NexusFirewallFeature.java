// Stand-in for the licensing classes' firewall feature.
package com.telralix.nexus.licensing.ext;

import org.springframework.stereotype.Component;

@Component
public class NexusFirewallFeature
    extends AbstractNexusFeature
{
  @Override
  public String getShortName() {
    return "firewall";
  }
}
