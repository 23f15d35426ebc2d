package work;

/**
 * What enqueueing unique work does when work of that name is already scheduled.
 */
public enum UniqueWorkPolicy {
  /** The scheduled work is replaced by the new spec, keeping one job under the name. */
  UPDATE
}
