// Facade, under the name the code uses, for Sanselan's read error (org.apache.sanselan.ImageReadException).
package org.apache.a;

public class d extends Exception {

    public d(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
