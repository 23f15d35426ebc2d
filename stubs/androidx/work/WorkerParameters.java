// Stand-in for androidx.work.WorkerParameters (see README, stubs/); the app's worker reads none of
// them.
package androidx.work;

public final class WorkerParameters {}
