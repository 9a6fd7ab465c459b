// Facade, under the name the code uses, for Sanselan's TIFF/EXIF field (org.apache.sanselan.formats.tiff.TiffField).
package org.apache.a.b.b;

import org.apache.a.d;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.formats.tiff.TiffField;

public class f {

    private final TiffField field;

    public f(TiffField field) {
        this.field = field;
    }

    /**
     * The value as text, e.g. "6" for an orientation.
     */
    public String a() {
        return field.getValueDescription();
    }

    /**
     * The value, e.g. an Integer for an orientation.
     */
    public Object d() throws d {
        try {
            return field.getValue();
        } catch (ImageReadException ex) {
            throw new d(ex);
        }
    }
}
