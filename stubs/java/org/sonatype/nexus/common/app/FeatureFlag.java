// Stand-in for the host's feature flag annotation on a package.
package org.sonatype.nexus.common.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PACKAGE)
public @interface FeatureFlag
{
  String name();

  boolean enabledByDefault();
}
