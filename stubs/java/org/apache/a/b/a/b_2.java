// Facade, under the name the code uses, for Sanselan's JPEG metadata
// (org.apache.sanselan.formats.jpeg.JpegImageMetadata).
package org.apache.a.b.a;

import org.apache.a.a.c_2;
import org.apache.a.b.b.f;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TagInfo;

public class b_2 extends c_2 {

    public b_2(JpegImageMetadata metadata) {
        super(metadata);
    }

    /**
     * The EXIF field with this tag, or null when the image has none.
     */
    public f a(TagInfo tag) {
        TiffField field = ((JpegImageMetadata) metadata).findEXIFValue(tag);
        return field == null ? null : new f(field);
    }
}
