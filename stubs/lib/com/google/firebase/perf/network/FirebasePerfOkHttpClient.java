// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (not served by the registry). Performance monitoring
// is not recorded here: the call is executed as given.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
