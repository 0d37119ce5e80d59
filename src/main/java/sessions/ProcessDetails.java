/*
 * Immutable value holding a process's name, pid, importance and default-process flag, with
 * equality and hashing over all four fields so instances can be compared or used as keys.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

/** Describes a running process on an android device. */
public final class ProcessDetails {
  private final String processName;
  private final int pid;
  private final int importance;
  private final boolean isDefaultProcess;

  public ProcessDetails(String processName, int pid, int importance,
      boolean isDefaultProcess) {
    // A null name throws here, so processName is never null afterwards and hashCode can call it
    // directly.
    Intrinsics.checkNotNullParameter(processName, "processName");
    this.processName = processName;
    this.pid = pid;
    this.importance = importance;
    this.isDefaultProcess = isDefaultProcess;
  }

  public final int getImportance() {
    return this.importance;
  }

  public final int getPid() {
    return this.pid;
  }

  public final String getProcessName() {
    return this.processName;
  }

  public final boolean isDefaultProcess() {
    return this.isDefaultProcess;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ProcessDetails)) {
      return false;
    } else {
      ProcessDetails that = (ProcessDetails)other;
      if (!Intrinsics.areEqual(this.processName, that.processName)) {
        return false;
      } else if (this.pid != that.pid) {
        return false;
      } else if (this.importance != that.importance) {
        return false;
      } else {
        // Reached only when name, pid and importance all match, so the flag alone decides the
        // result.
        return this.isDefaultProcess != that.isDefaultProcess ?
            false : true;
      }
    }
  }

  @Override
  public int hashCode() {
    int result = this.processName.hashCode();
    // A 31-multiplier chain: with name hash h, pid 10, importance 100 and the flag set, the result
    // is ((h*31+10)*31+100)*31+1, wrapping on int overflow.
    result = ((result * 31 + this.pid) * 31 + this.importance) * 31;
    int defaultFlag = this.isDefaultProcess ? 1 : 0;

    return result + defaultFlag;
  }

  @Override
  public String toString() {
    return "ProcessDetails(processName=" + this.processName + ", pid=" + this.pid + ", importance="
        + this.importance + ", isDefaultProcess=" + this.isDefaultProcess + ')';
  }
}
