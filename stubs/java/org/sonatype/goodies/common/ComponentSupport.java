// Stand-in for the host's component base class: gives each component its SLF4J logger.
package org.sonatype.goodies.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentSupport
{
  protected final Logger log = LoggerFactory.getLogger(getClass());
}
