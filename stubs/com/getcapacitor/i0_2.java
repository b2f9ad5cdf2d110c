// Stand-in for Capacitor's plugin load exception.
package com.getcapacitor;

public class i0_2 extends Exception {

    public i0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
