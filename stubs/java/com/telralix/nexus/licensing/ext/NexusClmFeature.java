// Stand-in for the licensing classes' CLM feature.
package com.telralix.nexus.licensing.ext;

import org.springframework.stereotype.Component;

@Component
public class NexusClmFeature
    extends AbstractNexusFeature
{
  @Override
  public String getShortName() {
    return "clm";
  }
}
