// Stand-in for Capacitor's JSArray: a JSONArray handed to the web layer.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {}
