/*
 * Value holder for a list of model names, a year-specific flag and a note. Equality, hashing and
 * toString cover all three fields.
 */
package app.garage;

import java.util.ArrayList;

public final class CatalogModels {
    public final ArrayList<String> names;
    public final boolean yearSpecific;
    public final String note;

    public CatalogModels(ArrayList<String> names, boolean yearSpecific, String note) {
        this.names = names;
        this.yearSpecific = yearSpecific;
        this.note = note;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CatalogModels) {
                CatalogModels m = (CatalogModels) other;
                // names and note must be non-null, because both are dereferenced here and in
                // hashCode.
                if (this.names.equals(m.names) && this.yearSpecific == m.yearSpecific && this.note.equals(m.note)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds names, the flag and the note with multiplier 31. For example, an empty list, false
        // and the note "a" give (1 × 31 + 1237) × 31 + 97 = 39405.
        int hash = (this.names.hashCode() * 31 + Boolean.hashCode(this.yearSpecific)) * 31;
        return this.note.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CatalogModels(names=");
        sb.append(this.names);
        sb.append(", yearSpecific=");
        sb.append(this.yearSpecific);
        sb.append(", note=");
        sb.append(this.note);
        sb.append(")");
        return sb.toString();
    }
}
