package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class Preferences {

  private final Context context;

  public Preferences(Context context) {
    this.context = context.getApplicationContext();
  }

  /** Whether the system lets this app mock locations, as the mock location app of Developer options. */
  public boolean isMockLocationEnabled() {
    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), context.getPackageName())
        == AppOpsManager.MODE_ALLOWED;
  }
}
