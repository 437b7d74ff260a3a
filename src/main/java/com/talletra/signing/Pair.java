/*
 * Two-value holder with final fields, created through of(). Only the first value has a getter, but
 * equals and hashCode use both values.
 */
package com.talletra.signing;

final class Pair<A, B> {
  private final A first;
  private final B second;

  private Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> Pair<A, B> of(A a, B b) {
    return new Pair<>(a, b);
  }

  public A getFirst() {
    return first;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Pair<?, ?> pair = (Pair<?, ?>) o;

    // Null-aware comparison: two null values are equal, and a null and a non-null value are not.
    if (first != null ? !first.equals(pair.first) : pair.first != null) return false;
    return second != null ? second.equals(pair.second) : pair.second == null;
  }

  @Override
  public int hashCode() {
    int result = first != null ? first.hashCode() : 0;
    // Combines the two hashes with the usual multiplier of 31, counting a null part as 0, so
    // Pair.of(null, null) hashes to 0.
    result = 31 * result + (second != null ? second.hashCode() : 0);
    return result;
  }
}
