package prilatia.net.optixapp.api;

import android.content.Context;

public class APIAuthService {

    /**
     * The signed-in user's id, stored under the "auth_userId" key that PersistenceUtil.flush
     * removes; -1 when nobody is signed in.
     */
    public static int getUserId(Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.lookstyle", Context.MODE_PRIVATE).getInt("auth_userId", -1);
    }
}
