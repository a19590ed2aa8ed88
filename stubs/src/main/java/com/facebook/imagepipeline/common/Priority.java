// Stand-in for Fresco's request Priority. The pipeline stand-in runs requests in the order they come.
package com.facebook.imagepipeline.common;

public enum Priority {
    HIGH
}
