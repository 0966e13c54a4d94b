/*
 * ApiError variant carrying the number of seconds to wait before retrying. Two instances are equal
 * when those seconds match, and the hash is that long's hash.
 */
package app.garage;

public final class RateLimited extends ApiError {
    public final long retryAfterSeconds;

    public RateLimited(long retryAfterSeconds) {
        this.retryAfterSeconds = retryAfterSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof RateLimited) && this.retryAfterSeconds == ((RateLimited) other).retryAfterSeconds;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.retryAfterSeconds);
    }

    @Override
    public final String toString() {
        return "RateLimited(retryAfterSeconds=" + this.retryAfterSeconds + ")";
    }
}
