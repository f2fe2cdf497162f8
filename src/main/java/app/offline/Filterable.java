package app.offline;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

/**
 * A manifest that can be narrowed down to some of its streams.
 *
 * @param <T> The type of the manifest.
 */
public interface Filterable<T> {

  /** Returns a copy of the manifest that holds only the streams the keys name. */
  T filter(List<StreamKey> streamKeys);
}
