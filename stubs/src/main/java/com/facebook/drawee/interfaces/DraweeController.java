// Stand-in for Fresco's DraweeController: loads one image into the hierarchy of the drawee view that
// it is set on.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public interface DraweeController {

    /** Starts showing this controller's image in the hierarchy. */
    void onAttach(GenericDraweeHierarchy hierarchy);

    /** Stops: a fetch still running shows nothing. */
    void onDetach();
}
