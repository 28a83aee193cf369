/*
 * ExoPlayer 2 stand-in (see C): an MP4 (ISO BMFF) reader. It walks the top-level boxes, opening
 * the source at each box (so a Range-capable server sends only the headers), and reads the brand
 * from ftyp, the length from moov/mvhd and the first video size from moov/trak/tkhd.
 */
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * ExoPlayer's DefaultExtractorsFactory only creates extractors for many container formats, while
 * this one parses MP4 boxes itself and reads no media samples.
 */
public class DefaultExtractorsFactory implements ExtractorsFactory {
	@Override
	public MediaSource.Info extract(DataSource source, Uri uri) throws IOException {
		Map<String, String> metadata = new HashMap<>();
		long position = 0;
		while (true) {
			try (DataInputStream in = new DataInputStream(new DataSourceInputStream(source, uri, position))) {
				long size = in.readInt() & 0xffffffffL;
				String type = fourCc(in.readInt());
				int header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				}
				if (size < header) throw new IOException("Not an MP4 box at " + position + ": " + type);
				if ("ftyp".equals(type)) {
					metadata.put("major_brand", fourCc(in.readInt()));
				}
				else if ("moov".equals(type)) {
					byte[] box = new byte[(int) (size - header)];
					in.readFully(box);
					return readMoov(ByteBuffer.wrap(box), metadata);
				}
				position += size;
			} catch (EOFException e) {
				throw new IOException("No moov box in " + uri, e);
			}
		}
	}

	private static MediaSource.Info readMoov(ByteBuffer moov, Map<String, String> metadata) {
		long durationMs = -1;
		int width = 0;
		int height = 0;
		for (int at = 0; at + 8 <= moov.limit(); ) {
			int size = moov.getInt(at);
			String type = fourCc(moov.getInt(at + 4));
			if ("mvhd".equals(type)) {
				int version = moov.get(at + 8);
				int p = at + 12 + (version == 1 ? 16 : 8);
				long timescale = moov.getInt(p) & 0xffffffffL;
				long duration = version == 1 ? moov.getLong(p + 4) : moov.getInt(p + 4) & 0xffffffffL;
				durationMs = duration * 1000 / timescale;
			}
			else if ("trak".equals(type) && width == 0 && size > 16 && "tkhd".equals(fourCc(moov.getInt(at + 12)))) {
				int tkhd = at + 16;
				int version = moov.get(tkhd);
				int p = tkhd + 4 + (version == 1 ? 32 : 20) + 8 + 8 + 36;
				width = moov.getInt(p) >> 16;
				height = moov.getInt(p + 4) >> 16;
			}
			if (size < 8) break;
			at += size;
		}
		if (durationMs < 0) throw new IllegalStateException("moov without mvhd");
		return new MediaSource.Info(durationMs, width, height, metadata);
	}

	private static String fourCc(int value) {
		return new String(ByteBuffer.allocate(4).putInt(value).array(), StandardCharsets.ISO_8859_1);
	}
}
