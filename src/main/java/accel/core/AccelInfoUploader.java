/*
 * POSTs a user's accel-info bytes over HTTPS to a path built from the game and user IDs, asking
 * for a retry count of 3 and logging the result. upload builds the task and runs it on
 * TaskRunner's executor.
 */
package accel.core;

import log.Logger2;
import app.network.HttpClient2;
import task.TaskRunner;

public class AccelInfoUploader extends HttpRequestTask {

    private final String userId;

    AccelInfoUploader(HttpRequestTask.DefaultHttpRequest req, Params params, byte[] data) {
        super(req, params, HttpClient2.HttpMethod.POST, data);
        this.userId = params.userId;
    }

    public static void upload(HttpRequestTask.DefaultHttpRequest req,
                              Params params,
                              byte[] data) {
        new AccelInfoUploader(req, params, data)
                .execute(TaskRunner.executor());
    }

    @Override
    protected void onResult(Result result) {
        super.onResult(result);
        Logger2.info("AccelData", String.format("[Accel-Info] upload user accel-info result = %s", result));
    }

    @Override
    protected String getPath() {
        // Example: gameId "g1" and userId "u7" give /api/v1/g1/users/u7/gameAccel.
        return "/api/v1/" + Settings.gameId + "/users/" + userId + "/gameAccel";
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getRetryCount() {
        return 3;
    }
}
