/*
 * Immutable value of three counts with value-based equality. equals compares all three ints,
 * hashCode folds them with multiplier 31, and toString prints each count by name.
 */
package app.scan;

/**
 * What one scan found, counted three ways: requests answered, refused and
 * left silent.
 */
public final class ModuleTally {
    public final int answered;
    public final int refused;
    public final int silent;

    public ModuleTally(int answered, int refused, int silent) {
        this.answered = answered;
        this.refused = refused;
        this.silent = silent;
    }

    @Override
    public final String toString() {
        return "ModuleTally(answered=" + this.answered + ", refused=" + this.refused + ", silent=" + this.silent + ")";
    }

    @Override
    public final int hashCode() {
        // Example: (1, 2, 3) gives (1*31 + 2)*31 + 3 = 1026, since Integer.hashCode returns the
        // int itself.
        return (
                Integer.hashCode(this.answered) * 31 + Integer.hashCode(this.refused)) * 31 + Integer.hashCode(this.silent);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof ModuleTally)) {
            return false;
        }
        ModuleTally tally = (ModuleTally) other;
        if (this.answered != tally.answered) return false;
        if (this.refused != tally.refused) return false;
        return this.silent == tally.silent;
    }
}
