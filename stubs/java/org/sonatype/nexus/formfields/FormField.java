// Stand-in for the host's task form field.
package org.sonatype.nexus.formfields;

public interface FormField
{
}
