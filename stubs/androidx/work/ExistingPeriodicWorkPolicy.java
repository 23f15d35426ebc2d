// Stand-in for androidx.work.ExistingPeriodicWorkPolicy (see README, stubs/): what enqueueing unique
// work does when work of that name is already scheduled.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
  /** The scheduled work is replaced by the new spec, keeping one job under the name. */
  UPDATE
}
