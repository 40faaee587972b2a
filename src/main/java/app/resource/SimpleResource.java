package app.resource;

import h0.o0_2;

import h7.m_2;

import n6.u_2;

public class SimpleResource<T> implements u_2<T> {
    public final T data;

    public SimpleResource(@o0_2 T data) {
        // Stores whatever m_2.d returns for the argument; get() returns that same field every
        // time.
        this.data = m_2.d(data);
    }

    @Override
    public void a() {}

    @Override
    public final int b() {
        return 1;
    }

    @Override
    @o0_2
    public Class<T> c() {
        // This is the object's runtime class, so a subtype instance reports the subtype rather
        // than T.
        return (Class<T>) data.getClass();
    }

    @Override
    @o0_2
    public final T get() {
        return data;
    }
}
