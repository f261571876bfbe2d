/**
 * Ties the package to the malware risk flag, on by default.
 */
@FeatureFlag(name = "nexus.malware.risk.enabled", enabledByDefault = true)
package com.telralix.nexus.risk.visualizer;

import org.sonatype.nexus.common.app.FeatureFlag;
