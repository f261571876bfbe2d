/*
 * Serves an authenticated GET endpoint that returns the malicious risk summary trimmed to at most
 * three ecosystems for display. It asks the service for the configured ecosystems and the full
 * summary, then sorts the per-ecosystem counts from highest to lowest. It returns either the top
 * three configured ecosystems or, when fewer than three configured ones appear in the counts, all
 * configured ones padded with the highest unconfigured ones. Totals and the error flag pass
 * through unchanged, and only countByEcosystem is overwritten on the response object from the
 * service.
 */
package com.telralix.nexus.risk.visualizer;

import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.rest.Resource;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

/**
 * A resource to handle all endpoints for rendering malicious risk metadata in the UI.
 */
@Named
@Singleton
@Path(MaliciousRiskVisualizerUiApiResource.PATH)
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class MaliciousRiskVisualizerUiApiResource
    extends ComponentSupport
    implements Resource, MaliciousRiskVisualizerUiApiResourceDoc
{
  static final String PATH = "/v1/malicious-risk/summary";
  
  /**
   * Upper bound on the number of ecosystems returned.
   */
  private static final int MAX_RESULTS = 3;

  private final MaliciousRiskService maliciousRiskService;

  @Inject
  public MaliciousRiskVisualizerUiApiResource(final MaliciousRiskService maliciousRiskService) {
    this.maliciousRiskService = Preconditions.checkNotNull(maliciousRiskService);
  }

  /**
   * A REST endpoint that returns the malicious risk summary for the UI.
   * @return maliciousRiskSummary
   */
  @GET
  @RequiresAuthentication
  @Override
  public MaliciousRiskSummaryResponse getMaliciousRiskSummary(
      @Context HttpServletResponse httpServletResponse
  )
  {
    httpServletResponse.setHeader("sonatype-version", "1.0");

    Set<String> nexusEcosystems = maliciousRiskService.getConfiguredNexusEcosystems();
    MaliciousRiskSummaryResponse response = maliciousRiskService.getMaliciousRiskSummary();
    List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> hdsMaliciousCount = getSortedMaliciousCount(response);
    // Intersection of configured names and names in the counts; its size alone picks the branch
    // below.
    Set<String> commonEcosystems = getCommonEcosystems(nexusEcosystems, hdsMaliciousCount);

    // With three or more matches only configured ecosystems are returned; e.g. configured {npm,
    // pypi, maven, nuget} with counts 50, 40, 10, 5 yields npm, pypi, maven.
    if (commonEcosystems.size() >= MAX_RESULTS) {
      response.countByEcosystem = getMaliciousCount(hdsMaliciousCount, nexusEcosystems);
    } else {
      // Otherwise configured ecosystems come first and the gap is filled from unconfigured ones;
      // e.g. configured {npm, pypi} with sorted counts npm 50, maven 40, pypi 10, nuget 5 yields
      // npm, pypi, maven.
      response.countByEcosystem = combineEcosystems(hdsMaliciousCount, nexusEcosystems);
    }

      return response;
  }

  /**
   * Sorts by count, highest first; the stream sort is stable, so equal counts keep their original
   * order. It builds a new list and leaves the response's own list untouched.
   */
  private List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> getSortedMaliciousCount(MaliciousRiskSummaryResponse response) {
    return response.countByEcosystem.stream()
            .sorted((a, b) -> Long.compare(b.count, a.count))
            .collect(Collectors.toList());
  }

  /**
   * Keeps configured ecosystems in descending count order and cuts the list at MAX_RESULTS.
   */
  private List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> getMaliciousCount(List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> hdsMaliciousCount, Set<String> nexusEcosystems) {
    return hdsMaliciousCount.stream()
            .filter(ecosystem -> nexusEcosystems.contains(ecosystem.ecosystem))
            .limit(MAX_RESULTS)
            .collect(Collectors.toList());
  }
  
  private List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> combineEcosystems(List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> hdsMaliciousCount, Set<String> nexusEcosystems) {
      // All configured ecosystems in descending count order; no limit is applied because the
      // caller takes this path only when fewer than three names match.
      List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> topEcosystems = hdsMaliciousCount.stream()
              .filter(ecosystem -> nexusEcosystems.contains(ecosystem.ecosystem))
              .collect(Collectors.toList());
      // Fills the remaining slots with the highest unconfigured ecosystems: with two matches the
      // limit is one, and with none it is three.
      List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> remainingFromHds = hdsMaliciousCount.stream()
              .filter(ecosystem -> !nexusEcosystems.contains(ecosystem.ecosystem))
              .limit(MAX_RESULTS - topEcosystems.size())
              .collect(Collectors.toList());
      // Configured entries stay ahead of the filler whatever their counts, so a low configured
      // count still precedes a higher unconfigured one.
      List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> combinedEcosystems = new LinkedList<>(topEcosystems);
      combinedEcosystems.addAll(remainingFromHds);

      return combinedEcosystems;
  }

  /**
   * Builds a set of names from the counts and keeps the configured names found in it; an empty
   * count list gives an empty set and sends the caller down the combine path.
   */
  private Set<String> getCommonEcosystems(Set<String> nexusEcosystems, List<MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem> hdsMaliciousCount) {
    Set<String> hdsEcosystems = hdsMaliciousCount.stream()
            .map(ecosystem -> ecosystem.ecosystem)
            .collect(Collectors.toSet());
    return nexusEcosystems.stream().filter(hdsEcosystems::contains).collect(Collectors.toSet());
  }
}
