package app.vehicle;

public final class PlateColourSwatch {
    public final long color;
    public final int label;
    public final String key;

    /**
     * The arguments come in the order label, color, key, unlike the field order shown by toString.
     */
    public PlateColourSwatch(int label, long color, String key) {
        this.key = key;
        this.color = color;
        this.label = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // Colours are compared through m2.w_2.c, not with ==. Key is dereferenced directly, so
            // a null key throws NullPointerException.
            return (other instanceof PlateColourSwatch) && this.key.equals(((PlateColourSwatch) other).key) && m2.w_2.c(this.color, ((PlateColourSwatch) other).color) && this.label == ((PlateColourSwatch) other).label;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int keyHash = this.key.hashCode() * 31;
        int colorConstant = m2.w_2.l;
        int combined = o7.u_2.d(this.color, keyHash, 31);
        // Combines the same three fields equals compares, so swatches that are equal also hash
        // equally.
        return Integer.hashCode(this.label) + combined;
    }

    @Override
    public final String toString() {
        return "PlateColourSwatch(key=" + this.key + ", color=" + m2.w_2.i(this.color) + ", label=" + this.label + ")";
    }
}
