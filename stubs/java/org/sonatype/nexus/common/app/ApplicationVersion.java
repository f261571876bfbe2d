// Stand-in for the host's application version, a licence check: it answers the unlicensed edition.
// Only a test's own call to setEdition gives another one.
package org.sonatype.nexus.common.app;

import org.springframework.stereotype.Component;

@Component
public class ApplicationVersion
{
  private volatile String edition = "OSS";

  public String getEdition() {
    return edition;
  }

  public void setEdition(final String edition) {
    this.edition = edition;
  }
}
