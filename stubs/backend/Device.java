package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in part of the app's backend server (see BackendServer): one registered device, i.e. one
 * user, as the server keeps it in memory. Field comments name the request parameter that fills
 * each field.
 */
public final class Device {

    /** One day of steps ("hs" entry); seq orders changes so friends get only what is new. */
    public static final class Day {
        public int steps;
        public double distance;
        public long seq;
    }

    /** One unlocked achievement ("ua" entry). */
    public static final class Award {
        public int id;
        public String date;
        public int kind;
        public long seq;
    }

    /** One daily goal ("dg" entry). */
    public static final class Goal {
        public long id;
        public int steps;
    }

    public final long id;
    public final String token;
    public String pushToken;
    public int notifications = 1;
    public String name = "";
    public int level;
    public String avatar = "";
    public boolean isPrivate;
    public String gpId = "";
    public String facebookId;
    public String email;
    /** Registration date in millis ("idd"). */
    public long registered;
    /** Profile version: raised by every profile change ("v"). */
    public int version;
    /** Time of the last steps upload, handed to others as "hssd2". */
    public long syncDate;
    public Double lat;
    public Double lon;
    /** Days by yyyyMMdd key. */
    public final TreeMap<String, Day> days = new TreeMap<>();
    public final List<Award> awards = new ArrayList<>();
    /** Goals by yyyyMMdd key. */
    public final TreeMap<String, Goal> goals = new TreeMap<>();
    /** Friends by id, with the date the friendship was asked for. */
    public final Map<Long, Long> friends = new LinkedHashMap<>();
    /** Friend requests sent to this device, by sender id, with their request date. */
    public final Map<Long, Long> requestsIn = new LinkedHashMap<>();
    /** Everyone who ever asked this device, by an own request or the invite link it opened. */
    public final Set<Long> askedBy = new HashSet<>();
    /** Per friend, the highest change seq of theirs already handed to this device. */
    public final Map<Long, Long> delivered = new HashMap<>();

    public Device(long id, String token) {
        this.id = id;
        this.token = token;
    }

    /** Steps and distance summed over the days from..to (yyyyMMdd keys, both included). */
    public double[] total(String from, String to) {
        double[] sum = new double[2];
        for (Day day : days.subMap(from, true, to, true).values()) {
            sum[0] += day.steps;
            sum[1] += day.distance;
        }
        return sum;
    }
}
