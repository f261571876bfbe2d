// Stand-in for the host's event manager: one Guava EventBus on which every EventAware bean is
// registered as the container creates it.
package org.sonatype.nexus.common.event;

import com.google.common.eventbus.EventBus;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

@Component
public class EventManager
    implements BeanPostProcessor
{
  private final EventBus eventBus = new EventBus();

  public void post(final Object event) {
    eventBus.post(event);
  }

  @Override
  public Object postProcessAfterInitialization(final Object bean, final String beanName) {
    if (bean instanceof EventAware) {
      eventBus.register(bean);
    }
    return bean;
  }
}
