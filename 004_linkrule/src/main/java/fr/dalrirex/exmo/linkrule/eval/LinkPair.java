package fr.dalrirex.exmo.linkrule.eval;

import java.util.Objects;

/**
 * An ordered pair of two ids (Integers) or two URIs (Strings); equal pairs compare equal, so
 * pairs serve as set and map keys.
 */
public final class LinkPair {

	public final Object a;
	public final Object b;

	public LinkPair(Object a, Object b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public final int hashCode() {
		// Hashes the same two fields equals compares, so equal pairs share a hash; null fields are
		// allowed.
		return Objects.hash(a, b);
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof LinkPair && Objects.equals(a, ((LinkPair) obj).a) && Objects.equals(b, ((LinkPair) obj).b);
	}
}
