/*
 * Fetches one ranking leaderboard and passes the raw reply to the owning ServerSync for parsing.
 * run first maps mode to a regional (2) or global (3) path and rankType 1 to 4 to a day, week,
 * month or year suffix, each with its own endpoint code. It then posts the session token and, when
 * known, the last location, and finally calls handleServerResponse with that code.
 */
package app.sync;

import android.content.Context;
import android.location.Location;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.push.HttpRequest;
import app.util.AppUtils;

public class RankingFetchTask implements Runnable {
    public final byte mode;
    public final int rankType;
    public final Context context;
    public final ServerSync owner;

    public RankingFetchTask(ServerSync owner, byte mode, int rankType, Context context) {
        this.owner = owner;
        this.mode = mode;
        this.rankType = rankType;
        this.context = context;
    }

    public void run() {
        int endpoint;
        String path;
        byte mode = this.mode;

        // Any mode other than 2 or 3 leaves the path empty and the endpoint 0, so the request goes
        // to the bare API URL.
        if (mode != 2) {
            if (mode != 3) {
                endpoint = 0;
                path = "";
            } else {
                int rankType = this.rankType;

                if (rankType != 1) {
                    if (rankType != 2) {
                        if (rankType != 3) {
                            if (rankType != 4) {
                                // A rankType outside 1 to 4 falls back to the undated global path
                                // with endpoint 0.
                                endpoint = 0;
                                path = "/ranking/getGlobalRanking2";
                            } else {
                                endpoint = 10;
                                path = "/ranking/getGlobalRanking2/year";
                            }
                        } else {
                            endpoint = 9;
                            path = "/ranking/getGlobalRanking2/month";
                        }
                    } else {
                        endpoint = 8;
                        path = "/ranking/getGlobalRanking2/week";
                        // Weekly rankings follow the user's first day of the week
                        path = new StringBuilder(path).append(MediaHelper.session.startOfWeek == 2 ? "/mon" : "/sun").toString();
                    }
                } else {
                    endpoint = 7;
                    path = "/ranking/getGlobalRanking2/day";
                }
            }
        } else {
            path = "/ranking/getRegionalRanking2";
            int rankType = this.rankType;

            if (rankType != 1) {
                if (rankType != 2) {
                    if (rankType != 3) {
                        if (rankType == 4) {
                            endpoint = 14;
                            path = path + "/year";
                        } else {
                            // Unlike the global branch, an unknown rankType here still requests
                            // the regional base path, only with endpoint 0.
                            endpoint = 0;
                        }
                    } else {
                        endpoint = 13;
                        path = path + "/month";
                    }
                } else {
                    endpoint = 12;
                    path = path + "/week";
                    // Calendar.MONDAY is 2, so a Monday-first user with mode 2 and rankType 2
                    // requests /ranking/getRegionalRanking2/week/mon with endpoint 12; any other
                    // start day gets /sun.
                    path = new StringBuilder(path).append(MediaHelper.session.startOfWeek == 2 ? "/mon" : "/sun").toString();
                }
            } else {
                endpoint = 11;
                path = path + "/day";
            }
        }

        URL url = null;
        try {
            url = new URL(ServerSync.apiUrl + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("at", MediaHelper.session.userToken);

        Location location = AppNavigator.getInstance().lastLocation;
        // Latitude and longitude go out as "l" and "ln" only when a last location is known;
        // otherwise the server gets just the token.
        if (location != null) {
            params.put("l", String.valueOf(location.getLatitude()));
            params.put("ln", String.valueOf(location.getLongitude()));
        }

        ServerSync server = this.owner;
        Context context = this.context;
        HttpRequest request = new HttpRequest(
                server.deviceIdProvider.getToken(context),
                server.deviceIdProvider.getInterval(context),
                1, 5, url, params
        );

        String response = AppUtils.postRemoteRequest(this.context, request);
        // The reply, possibly null or a sentinel string, is forwarded unparsed together with the
        // endpoint code, and no listener list is passed.
        this.owner.handleServerResponse(this.context, response, endpoint, null);
    }
}
