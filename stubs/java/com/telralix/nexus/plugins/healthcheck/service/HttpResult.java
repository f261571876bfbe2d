// Stand-in for the health-check plug-in's answer of the data service: the document read.
package com.telralix.nexus.plugins.healthcheck.service;

public class HttpResult
{
  private final String body;

  public HttpResult(final String body) {
    this.body = body;
  }

  public String getBody() {
    return body;
  }
}
