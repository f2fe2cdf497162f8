/*
 * Declares a callback interface for playback analytics. Each callback receives an EventTime
 * snapshot that says when and where in the media an event happened, and onEvents receives the
 * Player together with an Events bundle. Implementers override only the callbacks they need.
 * Several callbacks appear twice, as a deprecated overload with fewer arguments and a newer form.
 * The two forms are independent, so calling one never reaches the other through these defaults.
 * EventTime is an immutable value with field-wise equality, and Events pairs a FlagSet with the
 * EventTime recorded for each of its flags.
 */
package app.analytics;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;

import android.util.SparseArray;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.common.base.Objects;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.FlagSet;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * A listener for playback analytics events.
 *
 * All events are recorded with an {@link EventTime}. Every callback has an empty default
 * implementation.
 */
public interface AnalyticsListener {

  /**
   * Deprecated overload without initializedTimestampMs. Its empty default does not forward to the
   * four-argument form, so a listener that overrides only one form sees only the calls made to
   * that form.
   */
  @Deprecated
  default void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {}

  default void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {}

  @Deprecated
  default void onSeekStarted(EventTime eventTime) {}

  default void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {}

  @Deprecated
  default void onSeekProcessed(EventTime eventTime) {}

  /**
   * Carries both the moment the decoder finished initializing and how long initialization took,
   * each as a long in milliseconds.
   */
  default void onAudioDecoderInitialized(
      EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  default void onAudioSinkError(EventTime eventTime, Exception error) {}

  default void onPlaybackStateChanged(EventTime eventTime, int state) {}

  /**
   * Deprecated single-format form. The overload that also takes a DecoderReuseEvaluation is
   * declared separately, and neither default calls the other.
   */
  @Deprecated
  default void onAudioInputFormatChanged(EventTime eventTime, Format format) {}

  default void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

  default void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {}

  @Deprecated
  default void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {}

  default void onDrmKeysLoaded(EventTime eventTime) {}

  default void onAudioCodecError(EventTime eventTime, Exception error) {}

  default void onPlaybackSuppressionReasonChanged(EventTime eventTime, int reason) {}

  default void onPlayerError(EventTime eventTime, PlaybackException error) {}

  default void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {}

  default void onVideoDecoderInitialized(
      EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  /**
   * Deprecated combined form that reports playWhenReady and playbackState in one call. Overriding
   * only this method misses calls sent only to onPlayWhenReadyChanged or onPlaybackStateChanged.
   */
  @Deprecated
  default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {}

  /**
   * Receives the IOException together with the LoadEventInfo and MediaLoadData of the same load,
   * plus the wasCanceled flag for that load.
   */
  default void onLoadError(
      EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {}

  default void onRepeatModeChanged(EventTime eventTime, int repeatMode) {}

  default void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {}

  /**
   * totalLoadTimeMs is an int while the byte count and estimate are longs. Any arithmetic that
   * mixes them should be done in long to avoid int overflow.
   */
  default void onBandwidthEstimate(
      EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}

  /**
   * Deprecated generic form keyed by trackType. onAudioEnabled and onVideoEnabled are separate
   * callbacks, so overriding only this one does not observe calls made to them.
   */
  @Deprecated
  default void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters counters) {}

  default void onAudioDecoderReleased(EventTime eventTime, String decoderName) {}

  default void onVideoDecoderReleased(EventTime eventTime, String decoderName) {}

  default void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

  default void onAudioAttributesChanged(EventTime eventTime, com.google.android.exoplayer2.audio.AudioAttributes audioAttributes) {}

  default void onMetadata(EventTime eventTime, Metadata metadata) {}

  /**
   * Deprecated list form. onMediaMetadataChanged is a separate callback with a single
   * MediaMetadata argument.
   */
  @Deprecated
  default void onStaticMetadataChanged(EventTime eventTime, List<Metadata> metadataList) {}

  default void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {}

  default void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {}

  default void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {}

  default void onDrmKeysRestored(EventTime eventTime) {}

  /**
   * Deprecated generic counterpart of onAudioDisabled and onVideoDisabled, and independent of
   * both.
   */
  @Deprecated
  default void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters counters) {}

  default void onVideoCodecError(EventTime eventTime, Exception error) {}

  /**
   * Deprecated generic counterpart of the audio and video input-format callbacks; it receives no
   * DecoderReuseEvaluation.
   */
  @Deprecated
  default void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {}

  /**
   * output is typed as Object, so an implementer must check its runtime type before casting it.
   */
  default void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {}

  default void onTimelineChanged(EventTime eventTime, int reason) {}

  default void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

  /**
   * Reports an offset summed over frameCount frames. The average per frame is the total divided by
   * the count: for example, 50,000 µs over 25 frames gives 2,000 µs. A frameCount of zero must be
   * guarded before dividing.
   */
  default void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {}

  default void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

  default void onDrmSessionManagerError(EventTime eventTime, Exception error) {}

  /**
   * Deprecated reason-only form. The overload that takes the old and new PositionInfo is separate.
   */
  @Deprecated
  default void onPositionDiscontinuity(EventTime eventTime, int reason) {}

  default void onDrmKeysRemoved(EventTime eventTime) {}

  default void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {}

  default void onDrmSessionAcquired(EventTime eventTime, int state) {}

  default void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {}

  /**
   * The only callback without an EventTime argument. The per-event times are carried inside the
   * Events argument instead.
   */
  default void onEvents(Player player, Events events) {}

  /**
   * Deprecated counterpart of onIsLoadingChanged with the same boolean, declared independently.
   */
  @Deprecated
  default void onLoadingChanged(EventTime eventTime, boolean isLoading) {}

  default void onDrmSessionReleased(EventTime eventTime) {}

  default void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {}

  /**
   * bufferSize is an int, while bufferSizeMs and elapsedSinceLastFeedMs are longs in milliseconds.
   */
  default void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}

  default void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {}

  default void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

  default void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {}

  default void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {}

  default void onAvailableCommandsChanged(EventTime eventTime, Player.Commands availableCommands) {}

  default void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {}

  /**
   * Deprecated generic form that takes trackType and has no initialization timestamp. It is
   * independent of the audio and video decoder callbacks.
   */
  @Deprecated
  default void onDecoderInitialized(
      EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {}

  /**
   * Deprecated stateless form. The overload at onDrmSessionAcquired with an int state is separate.
   */
  @Deprecated
  default void onDrmSessionAcquired(EventTime eventTime) {}

  default void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {}

  /**
   * Deprecated counterpart of the video input-format overload that takes a DecoderReuseEvaluation.
   */
  @Deprecated
  default void onVideoInputFormatChanged(EventTime eventTime, Format format) {}

  default void onVolumeChanged(EventTime eventTime, float volume) {}

  default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {}

  /**
   * The deprecated form takes raw dimensions, while the overload above takes a {@link VideoSize}.
   */
  @Deprecated
  default void onVideoSizeChanged(
      EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

  default void onPlayerReleased(EventTime eventTime) {}

  /**
   * droppedFrames is counted over elapsedMs. For example, 12 frames dropped over 3,000 ms is a
   * rate of 4 per second.
   */
  default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}

  /** An event and the time at which it occurred. */
  final class EventTime {

    /** The elapsed real-time at which the event occurred. */
    public final long realtimeMs;

    /** The timeline at the time of the event. */
    public final Timeline timeline;

    /** The window index in the {@code timeline} this event belongs to. */
    public final int windowIndex;

    /** The {@link MediaSource.MediaPeriodId} of the media period this event belongs to. */
    public final MediaSource.MediaPeriodId mediaPeriodId;

    /** The playback position at the time of the event. */
    public final long eventPlaybackPositionMs;

    /** The current timeline. */
    public final Timeline currentTimeline;

    /** The current window index in {@code currentTimeline}. */
    public final int currentWindowIndex;

    /** The {@link MediaSource.MediaPeriodId} of the current media period. */
    public final MediaSource.MediaPeriodId currentMediaPeriodId;

    /** The current playback position. */
    public final long currentPlaybackPositionMs;

    /** The total buffered duration. */
    public final long totalBufferedDurationMs;

    /**
     * @param realtimeMs See {@link #realtimeMs}.
     * @param timeline See {@link #timeline}.
     * @param windowIndex See {@link #windowIndex}.
     * @param mediaPeriodId See {@link #mediaPeriodId}.
     * @param eventPlaybackPositionMs See {@link #eventPlaybackPositionMs}.
     * @param currentTimeline See {@link #currentTimeline}.
     * @param currentWindowIndex See {@link #currentWindowIndex}.
     * @param currentMediaPeriodId See {@link #currentMediaPeriodId}.
     * @param currentPlaybackPositionMs See {@link #currentPlaybackPositionMs}.
     * @param totalBufferedDurationMs See {@link #totalBufferedDurationMs}.
     */
    public EventTime(
        long realtimeMs,
        Timeline timeline,
        int windowIndex,
        MediaSource.MediaPeriodId mediaPeriodId,
        long eventPlaybackPositionMs,
        Timeline currentTimeline,
        int currentWindowIndex,
        MediaSource.MediaPeriodId currentMediaPeriodId,
        long currentPlaybackPositionMs,
        long totalBufferedDurationMs) {
      // Every argument is stored as given, with no checks and no copies. The Timeline and
      // MediaPeriodId objects are held by reference, so their own equals decides EventTime
      // equality.
      this.realtimeMs = realtimeMs;
      this.timeline = timeline;
      this.windowIndex = windowIndex;
      this.mediaPeriodId = mediaPeriodId;
      this.eventPlaybackPositionMs = eventPlaybackPositionMs;
      this.currentTimeline = currentTimeline;
      this.currentWindowIndex = currentWindowIndex;
      this.currentMediaPeriodId = currentMediaPeriodId;
      this.currentPlaybackPositionMs = currentPlaybackPositionMs;
      this.totalBufferedDurationMs = totalBufferedDurationMs;
    }

    /**
     * Equality covers all ten fields. The four object fields go through Objects.equal, the six
     * primitive fields with ==.
     */
    @Override
    public boolean equals(Object obj) {
      // An identity match skips the field-by-field comparison.
      if (this == obj) {
        return true;
      }
      // Requires an exact class match; because EventTime is final, this agrees with instanceof. A
      // null argument yields false.
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      EventTime eventTime = (EventTime) obj;
      // Compares the cheap primitive fields first. Objects.equal treats two nulls as equal, so two
      // instances with null mediaPeriodId and otherwise equal fields are equal.
      return realtimeMs == eventTime.realtimeMs
          && windowIndex == eventTime.windowIndex
          && eventPlaybackPositionMs == eventTime.eventPlaybackPositionMs
          && currentWindowIndex == eventTime.currentWindowIndex
          && currentPlaybackPositionMs == eventTime.currentPlaybackPositionMs
          && totalBufferedDurationMs == eventTime.totalBufferedDurationMs
          && Objects.equal(timeline, eventTime.timeline)
          && Objects.equal(mediaPeriodId, eventTime.mediaPeriodId)
          && Objects.equal(currentTimeline, eventTime.currentTimeline)
          && Objects.equal(currentMediaPeriodId, eventTime.currentMediaPeriodId);
    }

    @Override
    public int hashCode() {
      // Hashes the same ten fields that equals compares, so equal instances hash alike. Guava
      // boxes the values into a varargs array and combines them as Arrays.hashCode does, which
      // accepts null elements.
      return Objects.hashCode(
          realtimeMs,
          timeline,
          windowIndex,
          mediaPeriodId,
          eventPlaybackPositionMs,
          currentTimeline,
          currentWindowIndex,
          currentMediaPeriodId,
          currentPlaybackPositionMs,
          totalBufferedDurationMs);
    }
  }

  /** A set of event flags together with the {@link EventTime} of each event. */
  final class Events {

    /**
     * Event flags in the order FlagSet.get returns them. They decide which EventTime entries the
     * constructor keeps.
     */
    private final FlagSet flags;
    /**
     * Holds exactly one non-null EventTime per flag in flags. It is rebuilt by the constructor
     * rather than taken from the caller.
     */
    private final SparseArray<EventTime> eventTimes;

    /**
     * Creates the event set.
     *
     * @param flags The {@link FlagSet} containing the set of events.
     * @param eventTimes The {@link EventTime} of each event, keyed by event flag.
     */
    public Events(FlagSet flags, SparseArray<EventTime> eventTimes) {
      this.flags = flags;
      // Sized to the flag count. Caller entries whose key is not a flag are dropped: for example,
      // flags {3, 7} with input keys {3, 5, 7} keep only 3 and 7.
      SparseArray<EventTime> castedEventTimes = new SparseArray<>(flags.size());
      for (int i = 0; i < flags.size(); i++) {
        int eventFlag = flags.get(i);
        // Assertions.checkNotNull rejects any flag whose EventTime is missing from the caller's
        // array, so a time must be supplied for every flag.
        castedEventTimes.append(eventFlag, Assertions.checkNotNull(eventTimes.get(eventFlag)));
      }
      // The caller's SparseArray is not retained, so later changes to it do not affect this
      // instance.
      this.eventTimes = castedEventTimes;
    }
  }
}
