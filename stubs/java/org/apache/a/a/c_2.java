// Facade, under the name the code uses, for Sanselan's image metadata (org.apache.sanselan.common.IImageMetadata).
package org.apache.a.a;

import org.apache.sanselan.common.IImageMetadata;

public class c_2 {

    protected final IImageMetadata metadata;

    public c_2(IImageMetadata metadata) {
        this.metadata = metadata;
    }
}
