// Stand-in for the host's repository: name, type, format, remote URL and whether quarantine is on.
package org.sonatype.nexus.repository;

public class Repository
{
  private final String name;

  private final Type type;

  private final String format;

  private final String remoteUrl;

  private final boolean quarantineEnabled;

  public Repository(
      final String name,
      final Type type,
      final String format,
      final String remoteUrl,
      final boolean quarantineEnabled)
  {
    this.name = name;
    this.type = type;
    this.format = format;
    this.remoteUrl = remoteUrl;
    this.quarantineEnabled = quarantineEnabled;
  }

  public String getName() {
    return name;
  }

  public Type getType() {
    return type;
  }

  /**
   * A plain string here, unlike the host's Repository, whose getFormat returns a Format object.
   */
  public String getFormat() {
    return format;
  }

  public String getRemoteUrl() {
    return remoteUrl;
  }

  public boolean isQuarantineEnabled() {
    return quarantineEnabled;
  }
}
