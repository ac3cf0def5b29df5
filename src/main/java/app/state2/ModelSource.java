/*
 * Supplies a Container, a ContainerSetup derived through a mapping function, and a reset
 * operation.
 */
package app.state2;

import container.Container;
import container.ContainerSetup;
import kotlin.jvm.functions.Function1;

public interface ModelSource {
  Container get();

  ContainerSetup map(Function1 operator);

  void reset();
}
