// Stand-in for the host's repository type: "proxy", "hosted" or "group".
package org.sonatype.nexus.repository;

public class Type
{
  private final String value;

  public Type(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
