/*
 * Serves three GET endpoints under /v1/malicious-risk for the UI: a count of malicious risk on
 * disk, the map of enabled registries, and a CSV download of stored malware remediation results.
 * Each handler first sets a version header on the servlet response and then delegates to the
 * injected service, registries cache helper, or task store and CSV writer. The edition flag is
 * computed once in the constructor, so the CSV gate reflects the edition read at construction.
 */
package com.telralix.nexus.risk.riskondisk;

import com.telralix.nexus.risk.remediation.MalwareRemediationCsvWriter;
import com.telralix.nexus.risk.remediation.MalwareRemediatorTaskStore;
import com.telralix.nexus.risk.remediation.internal.MalwareRemediatorTaskData;
import com.telralix.nexus.risk.visualizer.MaliciousRiskService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.ApplicationVersion;
import org.sonatype.nexus.rest.Resource;

import static com.google.common.base.Preconditions.checkNotNull;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static javax.ws.rs.core.MediaType.APPLICATION_OCTET_STREAM;

@Named
@Singleton
@Path(MaliciousRiskOnDiskUiApiResource.PATH)
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class MaliciousRiskOnDiskUiApiResource
    extends ComponentSupport
    implements Resource, MaliciousRiskOnDiskUiApiResourceDoc
{

  static final String PATH = "/v1/malicious-risk";
  /**
   * Sub-paths are relative to PATH, so this resolves to /v1/malicious-risk/enabledRegistries.
   */
  static final String ENABLED_REGISTRIES_PATH = "/enabledRegistries";
  static final String MALWARE_COMPONENTS_CSV_PATH = "/malware-components-csv";

  private final MaliciousRiskService maliciousRiskService;

  private final MaliciousRiskRegistriesCacheHelper registriesCacheHelper;

  private final MalwareRemediatorTaskStore malwareRemediatorTaskStore;

  private final MalwareRemediationCsvWriter csvContentWriter;

  private final ApplicationVersion applicationVersion;

  /**
   * True only when the edition string matches PRO ignoring case, so "pro" or "Pro" also enables
   * the CSV export.
   */
  private final boolean isProEdition;

  @Inject
  public MaliciousRiskOnDiskUiApiResource(
      final MaliciousRiskService maliciousRiskService,
      final MaliciousRiskRegistriesCacheHelper registriesCacheHelper,
      final MalwareRemediatorTaskStore malwareRemediatorTaskStore,
      final ApplicationVersion applicationVersion,
      final MalwareRemediationCsvWriter csvContentWriter)
  {
    this.maliciousRiskService = checkNotNull(maliciousRiskService);
    this.registriesCacheHelper = checkNotNull(registriesCacheHelper);
    this.applicationVersion = checkNotNull(applicationVersion);
    this.malwareRemediatorTaskStore = checkNotNull(malwareRemediatorTaskStore);
    this.csvContentWriter = checkNotNull(csvContentWriter);
    // Reads through the field assigned above, so this must stay after the applicationVersion
    // assignment.
    isProEdition = this.applicationVersion.getEdition().equalsIgnoreCase("PRO");
  }

  @Override
  @GET
  @Path("/risk-on-disk")
  @RequiresAuthentication
  public MaliciousRiskOnDiskCountResponse getMaliciousRiskOnDiskCount(
      @Context final HttpServletResponse httpServletResponse)
  {
    // The header is set before delegating, so it is applied even when the service call fails.
    setSonatypeVersionHeader(httpServletResponse);

    return maliciousRiskService.getMaliciousRiskOnDiskCount();
  }

  @Override
  @GET
  @Path(ENABLED_REGISTRIES_PATH)
  @RequiresPermissions("nexus:*")
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, List<String>> getEnabledRegistries(
      @Context final HttpServletResponse httpServletResponse)
  {
    setSonatypeVersionHeader(httpServletResponse);

    return registriesCacheHelper.getEnabledRegistries();
  }

  @Override
  @GET
  @Path(MALWARE_COMPONENTS_CSV_PATH)
  @RequiresAuthentication
  @RequiresPermissions("nexus:*")
  @Produces(APPLICATION_OCTET_STREAM)
  public Response getMalwareComponentsCSV(@Context final HttpServletResponse httpServletResponse)
  {
    setSonatypeVersionHeader(httpServletResponse);

    // Non-Pro editions get a 400 before the task store is read, so no results are loaded for them.
    if (!isProEdition) {
      throw new BadRequestException("This feature is only available in the Pro edition.");
    }

    // Results are fetched when the request is handled; the lambda below only writes them later,
    // when the runtime streams the body.
    List<MalwareRemediatorTaskData> results = malwareRemediatorTaskStore.getAllResults();
    StreamingOutput streamingOutput = outputStream -> csvContentWriter.write(outputStream, results);
    // The name is fixed, so every download is offered as the same attachment name regardless of
    // content.
    String filename = "Malware-Components.csv";
    return Response.ok(streamingOutput)
        .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + filename)
        .build();
  }

  /**
   * The value is a constant 1.0 and does not depend on the injected application version.
   */
  private void setSonatypeVersionHeader(HttpServletResponse httpServletResponse) {
    httpServletResponse.setHeader("sonatype-version", "1.0");
  }
}
