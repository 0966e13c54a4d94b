/*
 * Walks an int progression from first towards last by step, using hasRemaining to mark exhaustion
 * so the last value is returned exactly once.
 */
package app.iter;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class ProgressionIterator extends IntIterator {
   public final int last;
   public boolean hasRemaining;
   public int next;
   public final int step;

   public ProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.last = last;
      boolean nonEmpty;
      if (step > 0) {
         nonEmpty = first <= last;
      } else {
         nonEmpty = first >= last;
      }

      this.hasRemaining = nonEmpty;
      int start;
      // An empty range parks next on last, so the first nextInt call takes the last-value branch
      // with hasRemaining false and throws; for example first 5, last 1, step 1.
      if (nonEmpty) {
         start = first;
      } else {
         start = last;
      }

      this.next = start;
   }

   @Override
   public final boolean hasNext() {
      return this.hasRemaining;
   }

   @Override
   public final int nextInt() {
      int value = this.next;
      if (value == this.last) {
         // The last value is handed out once, then the iterator is exhausted.
         if (!this.hasRemaining) {
            throw new NoSuchElementException();
         }

         this.hasRemaining = false;
      } else {
         // last must be reachable from first in whole steps, since only equality with last ends
         // the walk: first 1, last 7, step 3 yields 1, 4, 7.
         this.next = this.step + value;
      }

      return value;
   }
}
