package com.garbenor.waiqing.vediolive.vedioplay;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.SampleSizeBox;
import com.coremedia.iso.boxes.SampleTableBox;
import com.coremedia.iso.boxes.SampleToChunkBox;
import com.coremedia.iso.boxes.SyncSampleBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;

import java.util.List;

/**
 * Reads the key frames of an MP4's video track: their numbers, start times and file offsets, and
 * the track's length.
 */
public class CareyMp4Parser {
	/**
	 * 1-based numbers of the key frames.
	 */
	public long[] syncSamples;
	/**
	 * Start time of each key frame in milliseconds.
	 */
	public long[] timeOfSyncSamples;
	/**
	 * File offset of each key frame.
	 */
	public long[] syncSamplesOffset;
	/**
	 * Length of the track, in milliseconds like the times above.
	 */
	public long lengthInMillis;

	public CareyMp4Parser(IsoFile isoFile) {
		List<TrackBox> tracks = isoFile.getMovieBox().getBoxes(TrackBox.class);
		TrackBox track = tracks.get(0);
		for (TrackBox t : tracks) {
			if ("vide".equals(t.getMediaBox().getHandlerBox().getHandlerType())) {
				track = t;
				break;
			}
		}
		MediaHeaderBox mdhd = track.getMediaBox().getMediaHeaderBox();
		long timescale = mdhd.getTimescale() > 0 ? mdhd.getTimescale() : 1000;
		lengthInMillis = mdhd.getDuration() * 1000 / timescale;

		SampleTableBox stbl = track.getSampleTableBox();
		SampleSizeBox stsz = stbl.getSampleSizeBox();
		int count = (int) stsz.getSampleCount();

		long[] times = new long[count];
		int i = 0;
		long decodeTime = 0;
		for (TimeToSampleBox.Entry e : stbl.getTimeToSampleBox().getEntries()) {
			for (long k = 0; k < e.getCount() && i < count; k++) {
				times[i++] = decodeTime * 1000 / timescale;
				decodeTime += e.getDelta();
			}
		}

		long[] offsets = new long[count];
		long[] chunkOffsets = stbl.getChunkOffsetBox().getChunkOffsets();
		List<SampleToChunkBox.Entry> s2c = stbl.getSampleToChunkBox().getEntries();
		int sample = 0;
		int entry = 0;
		for (int chunk = 1; chunk <= chunkOffsets.length && sample < count && !s2c.isEmpty(); chunk++) {
			while (entry + 1 < s2c.size() && s2c.get(entry + 1).getFirstChunk() <= chunk) {
				entry++;
			}
			long offset = chunkOffsets[chunk - 1];
			for (long k = 0; k < s2c.get(entry).getSamplesPerChunk() && sample < count; k++) {
				offsets[sample] = offset;
				offset += stsz.getSampleSize() > 0 ? stsz.getSampleSize() : stsz.getSampleSizeAtIndex(sample);
				sample++;
			}
		}

		SyncSampleBox stss = stbl.getSyncSampleBox();
		if (stss != null) {
			syncSamples = stss.getSampleNumber();
		} else {
			// Without a sync sample table every sample is a key frame.
			syncSamples = new long[count];
			for (int j = 0; j < count; j++) {
				syncSamples[j] = j + 1;
			}
		}
		timeOfSyncSamples = new long[syncSamples.length];
		syncSamplesOffset = new long[syncSamples.length];
		for (int j = 0; j < syncSamples.length; j++) {
			int index = (int) syncSamples[j] - 1;
			timeOfSyncSamples[j] = times[index];
			syncSamplesOffset[j] = offsets[index];
		}
	}
}
