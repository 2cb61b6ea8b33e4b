/*
 * Keeps two parallel float arrays of one fixed size, values and weights, that add up amounts by
 * index and report their totals through ImageMath.sumValues. The arrays travel through a Parcel
 * with values first, then weights.
 */
package app.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.imaging.ImageMath;

public class Stats implements Parcelable {

    public float[] values;
    public float[] weights;

    /**
     *
     * @param in the parcel
     */
    public Stats(Parcel in) {
        values = in.createFloatArray();
        weights = in.createFloatArray();
    }

    public Stats(int arraySize) {
        values = new float[arraySize];
        weights = new float[arraySize];

    }

    public void addWeight(int index, float value) {
        // An index outside the constructor's arraySize throws ArrayIndexOutOfBoundsException, and
        // so does addValue.
        weights[index] += value;
    }

    public void addValue(int i, float value) {
        values[i] += value;
    }

    public float sumWeights() {
        return ImageMath.sumValues(weights);
    }

    public int sumValues() {
        // The cast drops the fraction, so a total of 3.7 returns 3.
        return (int) ImageMath.sumValues(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeFloatArray(values);
        p.writeFloatArray(weights);
    }

    public static final Parcelable.Creator<Stats> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Stats[size];
        }
    };
}
