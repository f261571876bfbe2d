/*
 * Declares the UI endpoints for malicious components on disk: their count, the enabled registries
 * as ecosystem-to-URL lists, and a CSV of malware components.
 */
package com.telralix.nexus.risk.riskondisk;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

/**
 * The malicious risk on disk endpoints for the UI.
 */
public interface MaliciousRiskOnDiskUiApiResourceDoc
{
  MaliciousRiskOnDiskCountResponse getMaliciousRiskOnDiskCount(HttpServletResponse httpServletResponse);

  Map<String, List<String>> getEnabledRegistries(HttpServletResponse httpServletResponse);

  Response getMalwareComponentsCSV(HttpServletResponse httpServletResponse);
}
