package app.parcel;

import androidx.versionedparcelable.VersionedParcelable;

/**
 * Data that ParcelUtils can put into a Bundle and read back.
 */
public interface ParcelData extends VersionedParcelable {
}
