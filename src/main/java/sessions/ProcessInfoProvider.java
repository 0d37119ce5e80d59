/*
 * Reports the processes running under the app's own uid and picks out the current one by pid.
 * getRunningProcesses asks the activity service for running processes, keeps those with the app's
 * uid and wraps each in ProcessDetails; getCurrentProcess searches that list for this pid and, if
 * it is absent, builds a fallback whose name comes from getProcessName, which tries platform APIs
 * by SDK level.
 */
package sessions;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.util.ProcessUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Collects information about the current running process. */
public final class ProcessInfoProvider {

    /**
     * Shared instance; the constructor is private.
     */
    public static final ProcessInfoProvider instance = new ProcessInfoProvider();

    private final ProcessDetails createProcessDetails(String processName, int pid, int importance,
                                                      boolean isDefaultProcess) {
        return new ProcessDetails(processName, pid, importance, isDefaultProcess);
    }

    public final List<ProcessDetails> getRunningProcesses(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        // The app's declared process name; entries with exactly this name are flagged as the
        // default process.
        String defaultProcessName = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService("activity");
        // A missing or differently typed service, or a null process list, leads to an empty list
        // and so an empty result rather than a failure.
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
            activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (runningAppProcesses == null) {
            runningAppProcesses = CollectionsKt.emptyList();
        }

        // Null entries are dropped before the uid filter, so processes running under other uids
        // never appear in the result.
        Iterable<ActivityManager.RunningAppProcessInfo> processesWithSameUid =
            CollectionsKt.filterNotNull(runningAppProcesses);
        ArrayList uidProcessesInfo = new ArrayList();
        for (ActivityManager.RunningAppProcessInfo info : processesWithSameUid) {
            if (info.uid == uid) {
                uidProcessesInfo.add(info);
            }
        }

        // Capacity matches the filtered count, since each kept entry yields exactly one
        // ProcessDetails.
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(uidProcessesInfo, 10));
        Iterator it = uidProcessesInfo.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = (ActivityManager.RunningAppProcessInfo) it.next();
            String processName = next.processName;
            Intrinsics.checkNotNullExpressionValue(processName, "runningAppProcessInfo.processName");
            result.add(new ProcessDetails(processName, next.pid, next.importance, Intrinsics.areEqual(next.processName,
                defaultProcessName)));
        }
        return result;
    }

    public final ProcessDetails getCurrentProcess(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int pid = Process.myPid();
        ProcessDetails current = null;
        Iterator<ProcessDetails> iterator = getRunningProcesses(context).iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            ProcessDetails next = iterator.next();
            // The first entry with this pid wins and the search stops there.
            if (next.getPid() == pid) {
                current = next;
                break;
            }
        }
        if (current != null) {
            return current;
        }
        // Used when this pid is not listed: importance is 0 and the default flag is false whatever
        // the name turns out to be.
        return createProcessDetails(getProcessName(), pid, 0, false);
    }

    public final String getProcessName() {
        String processName;
        // Tries Process.myProcessName on API 33+, then Application.getProcessName on API 28+ if it
        // is non-null, then ProcessUtils; a null from the last yields "", so the result is never
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            processName = Process.myProcessName();
            Intrinsics.checkNotNullExpressionValue(processName, "myProcessName()");
            return processName;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
            if (processName != null) {
                return processName;
            }
        }
        // Fallback when the platform gives no process name
        processName = ProcessUtils.getMyProcessName();
        if (processName == null) {
            processName = "";
        }
        return processName;
    }

    private ProcessInfoProvider() {
    }
}
