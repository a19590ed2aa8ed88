// Stand-in for Fresco's PooledByteBuffer: the encoded bytes of an image that the pipeline fetched.
package com.facebook.common.memory;

public class PooledByteBuffer {

    final byte[] bytes;

    public PooledByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }
}
