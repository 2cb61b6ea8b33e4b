package app.calendar.model;

import java.util.Comparator;

public class LatLng2 {

    public double latitude;
    public double longitude;

    /**
     * Descending by rank only; coordinates are ignored. Equal-rank points compare as 0, so a
     * stable sort keeps their input order.
     */
    public static final Comparator<LatLng2> ORDER = new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
            LatLng2 t = (LatLng2) o;
            LatLng2 t2 = (LatLng2) o2;
            if (t.rank < t2.rank) {
                return 1;
            }
            if (t.rank > t2.rank) {
                return -1;
            }

            return 0;
        }
    };
    public int rank;

    /**
     * Creates a new object with specified latitude and longitude.
     *
     * @param latitude  the latitude
     * @param longitude the longitude
     */
    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
