/*
 * Registers the task type under TYPE_ID and binds it to MaliciousRiskOnDiskAutoEnableRHCTask, with
 * a display name and no form fields.
 */
package com.telralix.nexus.risk.riskondisk;

import jakarta.inject.Singleton;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@AvailabilityVersion(from = "1.0")
@Component
@Singleton
@ConditionalOnProperty(name = "nexus.malware.risk.on.disk.enabled", havingValue = "true", matchIfMissing = true)
public class MaliciousRiskOnDiskAutoEnableRHCTaskDescriptor
    extends TaskDescriptorSupport
{
  /**
   * The listener uses this id both to look up and to create the task, so a task stored under a
   * different id would not be found and a second one would be created.
   */
  public static final String TYPE_ID = "malicious-risk-on-disk-auto-enable-rhc";

  public MaliciousRiskOnDiskAutoEnableRHCTaskDescriptor() {
    super(
        TYPE_ID,
        MaliciousRiskOnDiskAutoEnableRHCTask.class,
        "Malicious Risk On Disk - Auto enable Health Check for proxy repositories on startup",
        true,
        false,
        new FormField[0]
    );
  }
}
