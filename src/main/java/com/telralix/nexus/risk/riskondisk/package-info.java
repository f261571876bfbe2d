/**
 * Turns the package's feature on by default under the property its components check.
 */
@FeatureFlag(name = "nexus.malware.risk.on.disk.enabled", enabledByDefault = true)
package com.telralix.nexus.risk.riskondisk;

import org.sonatype.nexus.common.app.FeatureFlag;
