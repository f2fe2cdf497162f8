package h2;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * The app's own start-up, run once from FLApp.onCreate.
 */
public final class c_2 {

  public static final c_2 a = new c_2();

  private c_2() {}

  public void b(Context context) {
    Hawk.init(context).build();
    d2.a_2.register("PERMISSIONS", new e2.a_2());
  }
}
