package je.vio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseIDService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Keep this install's push token for StartActivity to send to the server
        StartActivity.FCMToken = FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
