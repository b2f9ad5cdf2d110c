// Stand-in for UMP's FormError: why a consent update or form failed.
package com.google.android.ump;

public class FormError {}
