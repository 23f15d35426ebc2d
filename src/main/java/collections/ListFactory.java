package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListFactory {
  /**
   * Returns an immutable list of the given items, in order.
   */
  @SafeVarargs
  public static <T> List<T> listOf(T... items) {
    return Collections.unmodifiableList(Arrays.asList(items));
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }
}
