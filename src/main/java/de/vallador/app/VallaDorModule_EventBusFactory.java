/*
 * Dagger factory for the event bus. get forwards to the static eventBus method, which calls the
 * module's eventBus() and rejects a null result, so each call on this factory yields a new
 * EventBus.
 */
package de.vallador.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

public final class VallaDorModule_EventBusFactory implements Factory<EventBus> {
  private final VallaDorModule module;

  public VallaDorModule_EventBusFactory(VallaDorModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return eventBus(module);
  }

  public static VallaDorModule_EventBusFactory create(VallaDorModule module) {
    return new VallaDorModule_EventBusFactory(module);
  }

  public static EventBus eventBus(VallaDorModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.eventBus());
  }
}
