// Stand-in for Fresco's UriUtil (com.facebook.common.util): the scheme of a URI that names an app
// resource by its id ("res:/<id>"), which the image pipeline stand-in loads.
package com.facebook.common.util;

public class UriUtil {

    public static final String LOCAL_RESOURCE_SCHEME = "res";
}
