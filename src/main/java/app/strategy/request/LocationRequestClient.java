/*
 * Fetches a student's locations in the background through one shared LocationRequestAgent built
 * with the application context. requestLocation wraps the student id, trace id and callback in a
 * LocationTask, submits it to the thread pool and returns true at once, whatever happens later.
 * The task's run asks the agent for locations, and onJobDone turns the response into callback
 * calls.
 */
package app.strategy.request;

import c.d.j.callback.LocationCallback;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.AbsTasker;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.remoteguard.logic.agent.LocationRequestAgent;
import com.huawei.remoteguard.pdu.GetLocationResponsePdu;

import java.util.List;

public class LocationRequestClient {
    /**
     * volatile, paired with the double-checked locking in getInstance, so only one client is
     * built.
     */
    private static volatile LocationRequestClient instance;

    private LocationRequestAgent locationAgent;

    private LocationRequestClient() {
        this.locationAgent = new LocationRequestAgent(GlobalContextHelper.getAppContext());
    }

    public static LocationRequestClient getInstance() {
        if (instance == null) {
            synchronized (LocationRequestClient.class) {
                if (instance == null) {
                    instance = new LocationRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * The returned true only means the task was submitted; the outcome arrives later through the
     * callback.
     */
    public boolean requestLocation(String studentId, String traceId, LocationCallback callback) {
        LocationTask task = new LocationTask(studentId, traceId, callback);
        MyThreadPool.getInstance().submit(task, task);
        return true;
    }

    private class LocationTask extends AbsTasker<GetLocationResponsePdu> {
        String studentId;

        String traceId;

        LocationCallback callback;

        LocationTask(String studentId, String traceId, LocationCallback callback) {
            this.studentId = studentId;
            this.traceId = traceId;
            this.callback = callback;
        }

        @Override
        public GetLocationResponsePdu run() {
            return locationAgent.requestGetLocation(studentId, traceId);
        }

        /**
         * A null result, e.g. a failed request, reaches the callback as error code 3.
         */
        @Override
        public void onJobDone(GetLocationResponsePdu result) {
            // With no callback there is nowhere to report, so the result is dropped after logging.
            if (this.callback == null) {
                ParentControlLogger.logWarn("LocationRequestClient",
                        "RequestGetLocationTask -> null callback");
                return;
            }
            if (result != null) {
                // On code 0, handleError still runs first with 0, and then onLocations receives
                // the list as returned.
                if (result.getResultCode() == 0) {
                    List<ParentLocationTable> list = result.getLocations();
                    this.callback.handleError(result.getResultCode());
                    this.callback.onLocations(list);
                } else {
                    // A non-zero code is passed through to handleError unchanged, and onLocations
                    // is not called.
                    ParentControlLogger.logError("LocationRequestClient",
                            "RequestGetLocationTask -> failed: " + result.getResultCode());
                    this.callback.handleError(result.getResultCode());
                }
            } else {
                ParentControlLogger.logError("LocationRequestClient",
                        "RequestGetLocationTask -> null result");
                this.callback.handleError(3);
            }
        }
    }
}
