package com.telralix.nexus.risk.visualizer;

import javax.servlet.http.HttpServletResponse;

/**
 * The malicious risk summary endpoint for the UI.
 */
public interface MaliciousRiskVisualizerUiApiResourceDoc
{
  /**
   * The tested implementation sets the sonatype-version header to 1.0 here.
   */
  MaliciousRiskSummaryResponse getMaliciousRiskSummary(HttpServletResponse httpServletResponse);
}
