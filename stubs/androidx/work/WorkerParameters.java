// Stand-in for androidx.work.WorkerParameters (androidx.work is not served here); the app's worker
// reads none of them.
package androidx.work;

public final class WorkerParameters {}
