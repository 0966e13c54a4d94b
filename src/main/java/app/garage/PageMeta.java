/*
 * Pagination details for a Page: current page number, page size, total count and whether more
 * pages follow. Equality, hashing and toString cover all four fields.
 */
package app.garage;

public final class PageMeta {
    public final int page;
    public final int perPage;
    public final int total;
    public final boolean hasMore;

    public PageMeta(int page, int perPage, int total, boolean hasMore) {
        this.page = page;
        this.perPage = perPage;
        this.total = total;
        this.hasMore = hasMore;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PageMeta)) return false;
        PageMeta other = (PageMeta) obj;
        if (this.page != other.page) return false;
        if (this.perPage != other.perPage) return false;
        if (this.total != other.total) return false;
        if (this.hasMore != other.hasMore) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the four fields left to right with multiplier 31. For example, page 1, perPage 20,
        // total 45 and hasMore true give ((1 × 31 + 20) × 31 + 45) × 31 + 1231 = 51637.
        int hash = Integer.hashCode(this.page) * 31;
        int hash1 = (hash + Integer.hashCode(this.perPage)) * 31;
        int hash2 = (hash1 + Integer.hashCode(this.total)) * 31;
        return Boolean.hashCode(this.hasMore) + hash2;
    }

    @Override
    public final String toString() {
        return "PageMeta(page=" + this.page + ", perPage=" + this.perPage + ", total=" + this.total + ", hasMore=" + this.hasMore + ")";
    }
}
