/*
 * init reaches no BluePay service here and reports "200" to the callback at once.
 */
package com.bluepay.pay;

/*
 * Stand-in for BluePay's client: init completes at once with code "200".
 */

import android.app.Activity;

public class Client {
    public static void init(Activity activity, com.bluepay.interfaceClass.BlueInitCallback callback) {
        callback.initComplete("200", "init success");
    }
}
