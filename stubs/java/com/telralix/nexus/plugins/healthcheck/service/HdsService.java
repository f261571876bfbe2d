// Stand-in for the health-check plug-in's client of the data service (HDS): reads its answers as
// JSON documents under the base URL in the setting hds.url (default: the samples under stubs/hds).
package com.telralix.nexus.plugins.healthcheck.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.clm.dto.model.maliciousrisk.MaliciousRiskSummary;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class HdsService
{
  private final ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

  public HttpResult getMaliciousRiskSummary() throws IOException {
    return read("malicious-risk-summary.json");
  }

  public HttpResult getMaliciousContent() throws IOException {
    return read("malicious-content.json");
  }

  public HttpResult getEnabledRegistries() throws IOException {
    return read("enabled-registries.json");
  }

  public MaliciousRiskSummary convertMaliciousRiskSummary(final HttpResult result) throws IOException {
    return mapper.readValue(result.getBody(), MaliciousRiskSummary.class);
  }

  public Map<String, Long> convertMaliciousContent(final HttpResult result) throws IOException {
    return mapper.readValue(result.getBody(), new TypeReference<>() { });
  }

  public Map<String, List<String>> convertEnabledRegistries(final HttpResult result) throws IOException {
    return mapper.readValue(result.getBody(), new TypeReference<>() { });
  }

  private HttpResult read(final String document) throws IOException {
    String base = System.getProperty("hds.url", Path.of("stubs/hds").toUri().toString());
    URI uri = URI.create(base.endsWith("/") ? base : base + "/").resolve(document);
    try (InputStream in = uri.toURL().openStream()) {
      return new HttpResult(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
