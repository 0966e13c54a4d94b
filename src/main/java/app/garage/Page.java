/*
 * Generic page of results: the item list together with its PageMeta. Equality, hashing and
 * toString cover both fields.
 */
package app.garage;

import java.util.ArrayList;

public final class Page<T> {
    public final ArrayList<T> items;
    public final PageMeta meta;

    public Page(ArrayList<T> arrayList, PageMeta pageMeta) {
        this.items = arrayList;
        this.meta = pageMeta;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Page) {
                Page page = (Page) other;
                if (this.items.equals(page.items) && this.meta.equals(page.meta)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The items hash times 31, plus the meta hash. Both fields must be non-null, as equals
        // also dereferences them.
        int hash = this.items.hashCode() * 31;
        return this.meta.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Page(items=" + this.items + ", meta=" + this.meta + ")";
    }
}
