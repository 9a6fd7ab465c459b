// Facade, under the name the code uses, for Sanselan's entry point (org.apache.sanselan.Sanselan): reads image
// metadata through the real Sanselan 0.97 and wraps it; JPEG metadata comes back as b_2.
package org.apache.a;

import java.io.File;
import java.io.IOException;

import org.apache.a.a.c_2;
import org.apache.a.b.a.b_2;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;

public final class e {

    private e() {
    }

    /**
     * The metadata of the image in these bytes, or null when it has none.
     */
    public static c_2 a(byte[] bytes) throws d, IOException {
        try {
            return wrap(Sanselan.getMetadata(bytes));
        } catch (ImageReadException ex) {
            throw new d(ex);
        }
    }

    /**
     * The metadata of the image in this file, or null when it has none.
     */
    public static c_2 a(File file) throws d, IOException {
        try {
            return wrap(Sanselan.getMetadata(file));
        } catch (ImageReadException ex) {
            throw new d(ex);
        }
    }

    private static c_2 wrap(IImageMetadata metadata) {
        if (metadata == null) {
            return null;
        }
        if (metadata instanceof JpegImageMetadata) {
            return new b_2((JpegImageMetadata) metadata);
        }
        return new c_2(metadata);
    }
}
