// Stand-in for com.google.android.gms.fitness.data.Value (Google Fit, not served): one field's
// value of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private float value;

    Value(int format) {
        this.format = format;
    }

    public int asInt() {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return Math.round(value);
    }

    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return value;
    }

    public void setInt(int value) {
        // Kept as a float, so 16777217 reads back as 16777216, unlike Fit's exact int.
        this.value = value;
    }

    public void setFloat(float value) {
        this.value = value;
    }
}
