package app.resource;

import android.content.Context;

import h0.o0_2;

import java.security.MessageDigest;

import n6.u_2;

public final class IdentityTransformation<T> implements l6.l_2<T> {

    /**
     * One shared instance serves every T; the unchecked cast in getInstance holds because the
     * class keeps no T-typed state.
     */
    public static final l6.l_2<?> instance = new IdentityTransformation<>();

    @o0_2
    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) instance;
    }

    @Override
    @o0_2
    public u_2<T> b(@o0_2 Context context, @o0_2 u_2<T> resource, int outWidth, int outHeight) {
        // Returns the same resource object, ignoring context and the requested size.
        return resource;
    }

    /**
     * Adds nothing to the digest, so every instance contributes identically.
     */
    @Override
    public void a(@o0_2 MessageDigest messageDigest) {

    }
}
