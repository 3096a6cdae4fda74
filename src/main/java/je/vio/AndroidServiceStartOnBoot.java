/*
 * A service that, when created, builds a FirebaseIDService and calls its onCreate directly;
 * binding returns null.
 */
package je.vio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AndroidServiceStartOnBoot extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseIDService idService = new FirebaseIDService();
        idService.onCreate();


    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
