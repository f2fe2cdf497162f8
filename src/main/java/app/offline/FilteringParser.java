package app.offline;

import android.net.Uri;

import androidx.media2.exoplayer.external.offline.StreamKey;
import androidx.media2.exoplayer.external.upstream.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A wrapping parser that filters the parsed manifest according to a list of {@link StreamKey
 * StreamKeys}.
 *
 * @param <T> The type of the manifest.
 */
public final class FilteringParser<T extends Filterable<T>> implements e_2.a_2<T> {

  private final e_2.a_2<? extends T> upstreamParser;
  private final List<StreamKey> streamKeys;

  public FilteringParser(
      e_2.a_2<? extends T> upstreamParser, List<StreamKey> streamKeys) {
    this.upstreamParser = upstreamParser;
    this.streamKeys = streamKeys;
  }

  @Override
  public T a(Uri uri, InputStream inputStream) throws IOException {
    // The full manifest is always parsed first; filtering is applied to the result.
    T manifest = upstreamParser.a(uri, inputStream);
    // Null or empty streamKeys return the parsed manifest unfiltered.
    return streamKeys == null || streamKeys.isEmpty() ? manifest : manifest.filter(streamKeys);
  }
}
