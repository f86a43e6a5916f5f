// Stand-in for the Mintegral SDK (internal): request parameters.
package com.mintegral.msdk.base.common.net;

import java.util.HashMap;

public class l extends HashMap<String, String> {
}
