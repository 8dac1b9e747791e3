/*
 * Holds one aggregate's index, accumulated operating hours and error flag; hours and the error
 * flag have setters while the index has none, and the index alone decides equality and hashing.
 */
package com.branonor.basic.functions.util;

import java.util.Objects;

public class Aggregate {
    int index = 0;
    long operatingHours = 0;
    boolean errorStatus = false;

    public Aggregate(int index, long operatingHours, boolean errorStatus) {
        this.index = index;
        this.operatingHours = operatingHours;
        this.errorStatus = errorStatus;
    }

    public int getIndex() {
        return index;
    }

    public long getOperatingHours() {
        return operatingHours;
    }

    public boolean getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(boolean errorStatus) {
        this.errorStatus = errorStatus;
    }

    public void setOperatingHours(long operatingHours) {
        this.operatingHours = operatingHours;
    }

    @Override
    public String toString() {
        return "Aggregate [index=" + index + ", operatingHours=" + operatingHours + ", errorStatus=" + errorStatus
                + "]";
    }

    /**
     * Two aggregates with the same index are equal even if their hours or error flags differ, so a
     * set keeps only one per index; hashCode hashes only the index to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Aggregate)) {
            return false;
        }
        Aggregate that = (Aggregate) obj;
        return this.index == that.getIndex();
    }

    @Override
    public int hashCode() {
        return Objects.hash(index);
    }

}
