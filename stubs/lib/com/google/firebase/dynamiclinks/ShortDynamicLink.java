// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not served by the registry): the link made to share.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Declares only getShortLink; the library's interface also has getPreviewLink and getWarnings.
 */
public interface ShortDynamicLink {

    Uri getShortLink();
}
