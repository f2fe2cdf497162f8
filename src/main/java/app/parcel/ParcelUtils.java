package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

/**
 * Static helpers only: they wrap a ParcelData in a ParcelImpl and store it in a Bundle under a
 * nested key.
 */
public class ParcelUtils {

  /**
   * Returns a ParcelData instance contained within the parcel.
   * @param <T> The ParcelData type
   * @param parcelable The parcel
   * @return The ParcelData instance contained within
   */
  @SuppressWarnings("unchecked")
  public static <T extends ParcelData> T fromParcelable(Parcelable parcelable) {
    // A null parcelable also fails this instanceof check, so null throws IllegalArgumentException
    // here rather than returning null.
    if (!(parcelable instanceof ParcelImpl))
      throw new IllegalArgumentException("Invalid parcel");
    ParcelImpl impl = (ParcelImpl) parcelable;
    // The cast is unchecked, so a mismatched T fails only later, at the caller's use site.
    return (T) impl.getVersionedParcel();
  }

  /**
   * Retrieve a ParcelData instance within the specified bundle using the key.
   * @param <T> The ParcelData type
   * @param bundle The bundle
   * @param key The key location
   * @return The ParcelData instance stored at the given key
   */
  @SuppressWarnings("unchecked")
  public static <T extends ParcelData> T fromBundle(Bundle bundle, String key) {
    try {
      Bundle inner = bundle.getParcelable(key);
      if (inner == null)
        return null;
      // The nested parcelable must be unmarshalled with this package's class loader, so it is set
      // before the inner read.
      inner.setClassLoader(ParcelUtils.class.getClassLoader());
      // "a" must match the inner key written by toBundle.
      Parcelable p = inner.getParcelable("a");
      return fromParcelable(p);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Places a ParcelData instance inside a bundle with the given key.
   * @param bundle The bundle to put the parcel into
   * @param key The key to store the object
   * @param data The data to store in the bundle
   */
  public static void toBundle(Bundle bundle, String key, ParcelData data) {
    // Null data writes nothing, and any earlier value stored at the key is left in place.
    if (data == null)
      return;
    Bundle inner = new Bundle();
    inner.putParcelable("a", ParcelUtils.toParcelable(data));
    bundle.putParcelable(key, inner);
  }

  /**
   * Transforms a {@link ParcelData} into a {@link Parcelable}
   * @param data The data to transform
   * @return The resulting parcelable
   */
  public static Parcelable toParcelable(ParcelData data) {
    return new ParcelImpl(data);
  }

  private ParcelUtils() {}
}
