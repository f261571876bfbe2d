// Stand-in for the host's marker of REST resources, which the host serves.
package org.sonatype.nexus.rest;

public interface Resource
{
}
