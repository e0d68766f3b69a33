// Stands in for the repackaged okio ByteString: delegates to the served okio.
package com.estimote.coresdk.repackaged.okio_v1_3_0.okio;

/**
 * Wraps a ByteString of the plain okio library and forwards each call to it.
 */
public final class ByteString {
    private final okio.ByteString delegate;

    private ByteString(okio.ByteString delegate) {
        this.delegate = delegate;
    }

    public static ByteString of(byte... data) {
        return new ByteString(okio.ByteString.of(data));
    }

    public static ByteString of(byte[] data, int offset, int byteCount) {
        return new ByteString(okio.ByteString.of(data, offset, byteCount));
    }

    public static ByteString decodeHex(String hex) {
        return new ByteString(okio.ByteString.decodeHex(hex));
    }

    public String hex() {
        return delegate.hex();
    }

    public byte[] toByteArray() {
        return delegate.toByteArray();
    }

    @Override public boolean equals(Object o) {
        return o instanceof ByteString && delegate.equals(((ByteString) o).delegate);
    }

    @Override public int hashCode() {
        return delegate.hashCode();
    }

    @Override public String toString() {
        return delegate.toString();
    }
}
