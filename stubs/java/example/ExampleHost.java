// Example host: a short stand-in for the repository manager that loads this plug-in. It creates the
// plug-in's classes and the stand-ins in one Spring container, starts the @ManagedLifecycle
// components, creates the repositories listed in a text file and serves the REST resources with
// Jersey on Jetty at http://localhost:<port>.
package example;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.rest.Resource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class ExampleHost
{
  private ExampleHost() {
  }

  /**
   * One container over the plug-in and the stand-ins, its environment holding the system properties.
   * The EventManager registers every EventAware bean on its event bus as the container creates it.
   */
  public static AnnotationConfigApplicationContext createContainer() {
    return new AnnotationConfigApplicationContext("com.telralix", "org.sonatype");
  }

  public static void main(final String[] args) throws Exception {
    AnnotationConfigApplicationContext context = createContainer();
    for (Object component : context.getBeansWithAnnotation(ManagedLifecycle.class).values()) {
      ((StateGuardLifecycleSupport) component).start();
    }

    // One line a repository: name, type, format, remote URL (empty for none), quarantine
    RepositoryManager repositoryManager = context.getBean(RepositoryManager.class);
    for (String line : Files.readAllLines(Path.of(System.getProperty("repositories", "stubs/repositories.txt")))) {
      String[] field = line.split(",", -1);
      if (field.length == 5) {
        repositoryManager.create(new Repository(field[0].trim(), new Type(field[1].trim()), field[2].trim(),
            field[3].isBlank() ? null : field[3].trim(), Boolean.parseBoolean(field[4].trim())));
      }
    }

    ResourceConfig config = new ResourceConfig(JacksonFeature.class);
    context.getBeansOfType(Resource.class).values().forEach(config::register);
    ServletContextHandler handler = new ServletContextHandler();
    handler.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
    Server server = new Server(new InetSocketAddress("localhost", Integer.getInteger("port", 8081)));
    server.setHandler(handler);
    server.start();
    server.join();
  }
}
