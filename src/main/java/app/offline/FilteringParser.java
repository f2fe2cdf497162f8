package app.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A wrapping parser that filters the parsed manifest according to a list of {@link StreamKey
 * StreamKeys}.
 *
 * @param <T> The type of the manifest.
 */
public final class FilteringParser<T extends Filterable<T>> implements ParsingLoadable.Parser<T> {

  private final ParsingLoadable.Parser<? extends T> upstreamParser;
  private final List<StreamKey> streamKeys;

  public FilteringParser(
      ParsingLoadable.Parser<? extends T> upstreamParser, List<StreamKey> streamKeys) {
    this.upstreamParser = upstreamParser;
    this.streamKeys = streamKeys;
  }

  @Override
  public T parse(Uri uri, InputStream inputStream) throws IOException {
    // The full manifest is always parsed first; filtering is applied to the result.
    T manifest = upstreamParser.parse(uri, inputStream);
    // Null or empty streamKeys return the parsed manifest unfiltered.
    return streamKeys == null || streamKeys.isEmpty() ? manifest : manifest.filter(streamKeys);
  }
}
