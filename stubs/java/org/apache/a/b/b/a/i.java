// Facade, under the name the code uses, for Sanselan's TIFF constants
// (org.apache.sanselan.formats.tiff.constants.TiffConstants).
package org.apache.a.b.b.a;

import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public interface i {

    /**
     * The EXIF orientation tag.
     */
    TagInfo L_ = TiffConstants.EXIF_TAG_ORIENTATION;
}
