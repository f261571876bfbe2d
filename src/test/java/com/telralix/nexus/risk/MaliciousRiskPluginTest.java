/*
 * Drives the plug-in end to end inside the example host's Spring container. Each test writes the
 * data-service documents it needs into a temporary folder, points hds.url at it and only then
 * builds the container, so start must run before any bean lookup. Repositories are added through
 * RepositoryManager, whose creation events reach the plug-in's listeners. Results are read back
 * from the UI resources, the health-check configuration, the task scheduler and the feature beans.
 * After each test the container is closed and hds.url cleared, so no test sees another's documents
 * or beans.
 */
package com.telralix.nexus.risk;

import com.telralix.clm.dto.model.maliciousrisk.MaliciousRiskSummary;
import com.telralix.nexus.licensing.ext.NexusClmFeature;
import com.telralix.nexus.licensing.ext.NexusFirewallFeature;
import com.telralix.nexus.plugins.healthcheck.service.RepositoryHealthCheckConfigurationService;
import com.telralix.nexus.risk.internal.MaliciousRiskFeature;
import com.telralix.nexus.risk.internal.MalwareRiskUtils;
import com.telralix.nexus.risk.remediation.MalwareRemediatorTaskStore;
import com.telralix.nexus.risk.remediation.internal.MalwareRemediatorTaskData;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskAutoEnableRHCListener;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskAutoEnableRHCTask;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskCountResponse;
import com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskUiApiResource;
import com.telralix.nexus.risk.visualizer.MaliciousRiskSummaryChangedEvent;
import com.telralix.nexus.risk.visualizer.MaliciousRiskSummaryResponse;
import com.telralix.nexus.risk.visualizer.MaliciousRiskSummaryResponse.MaliciousRiskCountByEcosystem;
import com.telralix.nexus.risk.visualizer.MaliciousRiskVisualizerUiApiResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.StreamingOutput;

import example.ExampleHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.common.app.ApplicationVersion;
import org.sonatype.nexus.common.event.EventHelper;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.manager.RepositoryUpdatedEvent;
import org.sonatype.nexus.scheduling.TaskInfo;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static com.telralix.nexus.risk.riskondisk.MaliciousRiskOnDiskAutoEnableRHCTaskDescriptor.TYPE_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

/**
 * Runs the plug-in in the container that the example host creates, with the data service's
 * documents written into a temporary folder.
 */
class MaliciousRiskPluginTest
{
  /**
   * These are file names under the data-service base URL and must match the names HdsService
   * reads. A name that doesn't match makes the read fail, as in the unreadable-documents test.
   */
  private static final String SUMMARY = "malicious-risk-summary.json";

  private static final String CONTENT = "malicious-content.json";

  private static final String REGISTRIES = "enabled-registries.json";

  /**
   * The total of 165 is 60 + 50 + 30 + 20 + 5. nuget holds the highest count, so depending on
   * which repositories exist it either drops out or leads the unconfigured ecosystems.
   */
  private static final String FIVE_ECOSYSTEMS = "{\"totalMaliciousRiskCount\": 165, \"countByEcosystem\": "
      + "{\"nuget\": 60, \"npm\": 50, \"maven\": 30, \"pypi\": 20, \"go\": 5}}";

  /**
   * The maven URL has no trailing slash and the npm URL has one, so the matching tests cover both
   * directions of slash handling.
   */
  private static final String KNOWN_REGISTRIES =
      "{\"maven\": [\"https://repo.example/maven2\"], \"npm\": [\"https://npm.example/\"]}";

  private static final String MAVEN = "https://repo.example/maven2";

  /**
   * JUnit gives each test method a fresh empty folder, so documents written by one test are gone
   * in the next.
   */
  @TempDir
  Path hds;

  private AnnotationConfigApplicationContext context;

  /**
   * A mock response, so tests can verify the version header the endpoints set; its other calls do
   * nothing.
   */
  private final HttpServletResponse http = mock(HttpServletResponse.class);

  /**
   * Assumes the test called start; before that, context is null and close throws. Clearing hds.url
   * stops later tests from reading a folder that JUnit deletes.
   */
  @AfterEach
  void stop() {
    context.close();
    System.clearProperty("hds.url");
  }

  /**
   * Map keys are file names and values are their JSON. HdsService looks up hds.url on each read,
   * and setting it before the container is built also covers reads made while beans start.
   */
  private void start(final Map<String, String> documents) throws IOException {
    for (Map.Entry<String, String> document : documents.entrySet()) {
      Files.writeString(hds.resolve(document.getKey()), document.getValue());
    }
    System.setProperty("hds.url", hds.toUri().toString());
    context = ExampleHost.createContainer();
  }

  /**
   * Always creates the repository with quarantine off. RepositoryManager posts a
   * RepositoryCreatedEvent on the calling thread's Guava EventBus, so the plug-in's listener has
   * reacted before this returns.
   */
  private Repository create(final String name, final String type, final String format, final String url) {
    return bean(RepositoryManager.class).create(new Repository(name, new Type(type), format, url, false));
  }

  private <T> T bean(final Class<T> type) {
    return context.getBean(type);
  }

  private boolean healthCheckOn(final String repositoryName) {
    return bean(RepositoryHealthCheckConfigurationService.class).isEnabled(repositoryName);
  }

  private List<MaliciousRiskCountByEcosystem> summaryEcosystems() {
    return bean(MaliciousRiskVisualizerUiApiResource.class).getMaliciousRiskSummary(http).countByEcosystem;
  }

  private static MaliciousRiskCountByEcosystem count(final String ecosystem, final long count) {
    return new MaliciousRiskCountByEcosystem(ecosystem, count);
  }

  @Test
  void summaryShowsTheTopConfiguredEcosystemsAndRepositoryCounts() throws IOException {
    start(Map.of(SUMMARY, FIVE_ECOSYSTEMS));
    // Built directly because the helper can't turn quarantine on. The expected
    // quarantineEnabledRepositoryCount of 1 comes from this repository alone.
    bean(RepositoryManager.class).create(new Repository("npm-proxy", new Type("proxy"), "npm", null, true));
    create("maven-proxy", "proxy", "maven", null);
    create("pypi-proxy", "proxy", "pypi", null);
    create("go-proxy", "proxy", "go", null);
    create("nuget-hosted", "hosted", "nuget", null);

    MaliciousRiskSummaryResponse response =
        bean(MaliciousRiskVisualizerUiApiResource.class).getMaliciousRiskSummary(http);

    // nuget has the highest count, 60, but its only repository is hosted, so it is left out. Of
    // the four proxied ecosystems, go at 5 is fourth and dropped. The proxy count of 4 likewise
    // leaves out nuget-hosted.
    assertEquals(List.of(count("npm", 50), count("maven", 30), count("pypi", 20)), response.countByEcosystem);
    assertEquals(165, response.totalMaliciousRiskCount);
    assertEquals(4, response.totalProxyRepositoryCount);
    assertEquals(1, response.quarantineEnabledRepositoryCount);
    assertFalse(response.hdsError);
    verify(http).setHeader("sonatype-version", "1.0");
  }

  @Test
  void fewerThanThreeConfiguredEcosystemsAreFilledUpWithUnconfiguredOnesAfterThem() throws IOException {
    start(Map.of(SUMMARY, FIVE_ECOSYSTEMS));
    create("maven-proxy", "proxy", "maven", null);

    // Only maven has a proxy, so it comes first with 30. The two free places go to unconfigured
    // ecosystems by highest count, nuget 60 then npm 50, and pypi and go are dropped.
    assertEquals(List.of(count("maven", 30), count("nuget", 60), count("npm", 50)), summaryEcosystems());
  }

  @Test
  void riskOnDiskSumsExistingProxyRepositoriesWithHealthCheckOn() throws IOException {
    start(Map.of(REGISTRIES, KNOWN_REGISTRIES,
        CONTENT, "{\"maven-proxy\": 3, \"other-proxy\": 5, \"maven-hosted\": 7, \"deleted-proxy\": 11}"));
    create("maven-proxy", "proxy", "maven", MAVEN);
    create("other-proxy", "proxy", "maven", "https://other.example/maven2");
    create("maven-hosted", "hosted", "maven", null);

    // Only maven-proxy counts: it is a proxy whose URL is in a known registry, so its creation
    // turned health check on. other-proxy (5) has an unknown URL, maven-hosted (7) is hosted and
    // deleted-proxy (11) has no repository, so the result is 3 rather than 26.
    assertEquals(3, bean(MaliciousRiskOnDiskUiApiResource.class).getMaliciousRiskOnDiskCount(http).totalCount);
    verify(http).setHeader("sonatype-version", "1.0");
  }

  @Test
  void enabledRegistriesAreTheDataServiceMap() throws IOException {
    start(Map.of(REGISTRIES, KNOWN_REGISTRIES));

    // The npm URL keeps its trailing slash, so the answer is the document as read, without
    // normalising.
    assertEquals(Map.of("maven", List.of(MAVEN), "npm", List.of("https://npm.example/")),
        bean(MaliciousRiskOnDiskUiApiResource.class).getEnabledRegistries(http));
  }

  @Test
  void unreadableDataServiceDocumentsGiveErrorFlagsAndEmptyAnswers() throws IOException {
    // No documents are written, so every read from the data service fails.
    start(Map.of());

    MaliciousRiskSummaryResponse summary =
        bean(MaliciousRiskVisualizerUiApiResource.class).getMaliciousRiskSummary(http);
    // A failed read shows up as a flag plus empty values; the caller gets no exception.
    assertTrue(summary.hdsError);
    assertEquals(List.of(), summary.countByEcosystem);
    MaliciousRiskOnDiskCountResponse riskOnDisk =
        bean(MaliciousRiskOnDiskUiApiResource.class).getMaliciousRiskOnDiskCount(http);
    assertTrue(riskOnDisk.hdsExceptionThrown);
    assertEquals(Map.of(), bean(MaliciousRiskOnDiskUiApiResource.class).getEnabledRegistries(http));
  }

  @Test
  void malwareComponentsCsvNeedsTheProEditionAndQuotesFieldsWhereNeeded() throws IOException {
    // The edition is still the stub's default, OSS, so the request is refused.
    start(Map.of());
    assertThrows(BadRequestException.class,
        () -> bean(MaliciousRiskOnDiskUiApiResource.class).getMalwareComponentsCSV(http));

    bean(ApplicationVersion.class).setEdition("PRO");
    // Built after the edition switch; the container's own resource bean was created while the
    // edition was still OSS.
    MaliciousRiskOnDiskUiApiResource resource =
        context.getAutowireCapableBeanFactory().createBean(MaliciousRiskOnDiskUiApiResource.class);
    bean(MalwareRemediatorTaskStore.class).addResult(new MalwareRemediatorTaskData("npm-proxy", "npm", "a,b", "1.0"));
    bean(MalwareRemediatorTaskStore.class).addResult(new MalwareRemediatorTaskData("pypi-proxy", "pypi", "say \"x\"", "2"));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    ((StreamingOutput) resource.getMalwareComponentsCSV(http).getEntity()).write(body);

    // Rows end with CRLF. A field is quoted only when it holds a comma or a quote, and inner
    // quotes are doubled: say "x" becomes "say ""x""", while 1.0 stays bare.
    assertEquals("Repository,Format,Component,Version\r\n"
        + "npm-proxy,npm,\"a,b\",1.0\r\n"
        + "pypi-proxy,pypi,\"say \"\"x\"\"\",2\r\n", body.toString(StandardCharsets.UTF_8));
  }

  @Test
  void startingTheListenerReplacesTheScheduledTask() throws Exception {
    start(Map.of());
    TaskScheduler scheduler = bean(TaskScheduler.class);

    // Each start schedules the task again. The second TaskInfo differs from the first but shares
    // its configuration object, and removing it leaves none of that type, so a second start
    // replaces the task rather than adding one.
    bean(MaliciousRiskOnDiskAutoEnableRHCListener.class).start();
    TaskInfo first = scheduler.getTaskByTypeId(TYPE_ID);
    bean(MaliciousRiskOnDiskAutoEnableRHCListener.class).start();
    TaskInfo second = scheduler.getTaskByTypeId(TYPE_ID);

    assertNotSame(first, second);
    assertSame(first.getConfiguration(), second.getConfiguration());
    second.remove();
    assertNull(scheduler.getTaskByTypeId(TYPE_ID));
  }

  @Test
  void createdOrUpdatedProxyInAnEnabledRegistryGetsHealthCheck() throws IOException {
    start(Map.of(REGISTRIES, KNOWN_REGISTRIES));
    // The maven proxy's URL matches a known registry. The hosted repository with the same URL is
    // skipped because it is not a proxy, and the npm proxy's URL matches no registry.
    create("maven-proxy", "proxy", "maven", MAVEN);
    create("maven-hosted", "hosted", "maven", MAVEN);
    create("npm-proxy", "proxy", "npm", "https://elsewhere.example");
    assertFalse(healthCheckOn("npm-proxy"));

    // This is a new Repository object, while RepositoryManager still holds the old URL, so health
    // check turns on from the URL carried in the event. That URL lacks the registry's trailing
    // slash and still matches.
    bean(EventManager.class).post(new RepositoryUpdatedEvent(
        new Repository("npm-proxy", new Type("proxy"), "npm", "https://npm.example", false)));

    assertTrue(healthCheckOn("maven-proxy"));
    assertFalse(healthCheckOn("maven-hosted"));
    assertTrue(healthCheckOn("npm-proxy"));
  }

  @Test
  void healthCheckIsLeftToTheNewRepositoriesSettingAndReplicatedEventsAreIgnored() throws IOException {
    start(Map.of(REGISTRIES, KNOWN_REGISTRIES));
    // The property is read while the creation event is handled inside create, so it only needs to
    // hold around that call. The finally block clears it for later tests.
    System.setProperty("healthcheck.newRepositories", "true");
    Repository repository;
    try {
      repository = create("maven-proxy", "proxy", "maven", MAVEN);
    }
    finally {
      System.clearProperty("healthcheck.newRepositories");
    }
    // Health check stays off because the plug-in defers to the host's new-repositories setting,
    // and the stub host does not act on that setting itself.
    assertFalse(healthCheckOn("maven-proxy"));

    // A replicated update from another node is ignored, even though the repository is a proxy in a
    // known registry.
    EventHelper.asReplicating(() -> bean(EventManager.class).post(new RepositoryUpdatedEvent(repository)));
    assertFalse(healthCheckOn("maven-proxy"));
  }

  @Test
  void autoEnableTaskTurnsHealthCheckOnForProxiesInKnownRegistries() throws Exception {
    start(Map.of(REGISTRIES, KNOWN_REGISTRIES));
    // Created as if replicated, so the listener ignores them and only the task can turn health
    // check on.
    EventHelper.asReplicating(() -> {
      create("maven-proxy", "proxy", "maven", MAVEN);
      create("other-proxy", "proxy", "maven", "https://other.example/maven2");
      create("maven-hosted", "hosted", "maven", MAVEN);
    });
    assertFalse(healthCheckOn("maven-proxy"));

    // The task turns health check on only for maven-proxy: other-proxy's URL is unknown and
    // maven-hosted is not a proxy.
    bean(MaliciousRiskOnDiskAutoEnableRHCTask.class).call();

    assertTrue(healthCheckOn("maven-proxy"));
    assertFalse(healthCheckOn("other-proxy"));
    assertFalse(healthCheckOn("maven-hosted"));
  }

  @Test
  void onlyASummaryReplicatedFromAnotherNodeReplacesTheCachedOne() throws IOException {
    start(Map.of(SUMMARY, "{\"countByEcosystem\": {\"npm\": 50}}"));
    // The first summary request caches the document's single npm count.
    assertEquals(List.of(count("npm", 50)), summaryEcosystems());
    MaliciousRiskSummary fromNode = new MaliciousRiskSummary();
    fromNode.getCountByEcosystem().put("pypi", 7L);

    // A change event posted on this node leaves the cached summary as it was.
    bean(EventManager.class).post(new MaliciousRiskSummaryChangedEvent(fromNode));
    assertEquals(List.of(count("npm", 50)), summaryEcosystems());

    // The same event, arriving as replicated from another node, replaces the cache, so npm 50
    // gives way to pypi 7.
    EventHelper.asReplicating(() -> bean(EventManager.class).post(new MaliciousRiskSummaryChangedEvent(fromNode)));
    assertEquals(List.of(count("pypi", 7)), summaryEcosystems());
  }

  @Test
  void featureIsRegisteredUnderBothParentFeatures() throws IOException {
    start(Map.of());
    MaliciousRiskFeature feature = bean(MaliciousRiskFeature.class);

    // Each parent holds exactly this one sub-feature, so the feature registers once under each.
    assertEquals(List.of(feature), bean(NexusFirewallFeature.class).getSubFeatures());
    assertEquals(List.of(feature), bean(NexusClmFeature.class).getSubFeatures());
  }

  @Test
  void knownRegistriesIgnoreATrailingSlashAndRejectOtherUrls() throws IOException {
    start(Map.of(REGISTRIES, KNOWN_REGISTRIES));
    MalwareRiskUtils utils = bean(MalwareRiskUtils.class);

    // A trailing slash on either side is ignored: here the repository adds one that the maven
    // registry lacks, and the next repository omits the one the npm registry has. A different host
    // never matches.
    assertTrue(utils.isRepositoryInKnownRegistries(new Repository("a", new Type("proxy"), "maven", MAVEN + "/", false)));
    assertTrue(utils.isRepositoryInKnownRegistries(new Repository("b", new Type("proxy"), "npm", "https://npm.example", false)));
    assertFalse(utils.isRepositoryInKnownRegistries(new Repository("c", new Type("proxy"), "npm", "https://other.example", false)));
  }
}
