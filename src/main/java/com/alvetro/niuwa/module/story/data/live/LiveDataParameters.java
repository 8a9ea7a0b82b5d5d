/*
 * Holds up to three parameter values that identify what an operation loads. equals and hashCode
 * compare all three slots by value, so instances built from equal arguments match as map or set
 * keys.
 */
package com.alvetro.niuwa.module.story.data.live;

public class LiveDataParameters {
    /**
     * All three slots are null, so this is equal to any other instance whose slots are all null.
     */
    public static final LiveDataParameters NO_PARAMETERS = new LiveDataParameters(null, null, null);

    protected Object one, two, three;

    public LiveDataParameters(Object one) { this.one = one; }
    LiveDataParameters(Object one, Object two) {
        this.one = one;
        this.two = two;
    }
    LiveDataParameters(Object one, Object two, Object three) {
        this.one = one;
        this.two = two;
        this.three = three;
    }

    public Object getFirst() {return one;}
    public Object getSecond() {return two;}
    public Object getThird() {return three;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveDataParameters)) return false;

        LiveDataParameters that = (LiveDataParameters) o;

        // A slot matches when both values are null or when the first value's equals accepts the
        // second.
        if (one != null ? !one.equals(that.one) : that.one != null) return false;
        if (three != null ? !three.equals(that.three) : that.three != null) return false;
        if (two != null ? !two.equals(that.two) : that.two != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = one != null ? one.hashCode() : 0;
        result = 31 * result + (two != null ? two.hashCode() : 0);
        result = 31 * result + (three != null ? three.hashCode() : 0);
        return result;
    }
}
