/*
 * Common contract for report objects that serialize themselves into an org.json JSONObject.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

interface JsonConvertible {

    public JSONObject toJson() throws JSONException;
}
