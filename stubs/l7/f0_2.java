// Stand-in for Cordova's plugin manager. This app loads no Cordova plugins.
package l7;

public class f0_2 {}
